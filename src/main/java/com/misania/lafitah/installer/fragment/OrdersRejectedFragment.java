/*
 * Shows rejected orders loaded page by page from the server, with search filtering and a list/grid
 * toggle in the action bar. The host activity must implement OrdersPaginationListener, and
 * scrolling near the end asks it for the next page. Results come back as Otto bus events, which
 * reach this fragment only between onResume and onPause. An "orders" success for the "remove" type
 * resets the shared mRejectedList on page 1 and appends later pages to it. Failures and empty
 * results replace the list with a message.
 */
package com.misania.lafitah.installer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.api.ApiFailureListener;
import com.misania.lafitah.installer.api.ApiSuccessListener;
import com.misania.lafitah.installer.interfaces.OrdersPaginationListener;
import com.misania.lafitah.installer.model.Orders;
import com.misania.lafitah.installer.utils.BusProvider;
import com.misania.lafitah.installer.view.adapter.OrdersAdapter;
import com.misania.lafitah.installer.view.custom.EndlessScrollListener;
import com.misania.lafitah.installer.view.custom.ListItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class OrdersRejectedFragment extends Fragment {

    protected String TAG = "OrdersRejectedFragment";
    private OrdersPaginationListener mListener;
    private FrameLayout mProgress;
    private RecyclerView mRecyclerView;
    private OrdersAdapter mAdapter;
    /**
     * The adapter is given this same instance in setUpRecyclerView; the success handler changes it
     * in place and never reassigns it.
     */
    private final List<Orders.Order> mRejectedList = new ArrayList<>();
    private TextView mNoResultText;
    private MenuItem mListMenuItem;
    /**
     * Starts true, so the menu first shows the list icon; the adapter gets the new value only when
     * the action_list item is pressed.
     */
    private boolean mAsGrid = true;
    /**
     * Holds the last page number the server reported; it starts at 1, so a scroll before any
     * response asks for page 2.
     */
    private int mCurrentPage = 1;
    /**
     * Read from the "type" argument in onCreateView; success events change the list only when it
     * equals "remove", ignoring case.
     */
    private String mType;

    /**
     * Stores the type under "type", which onCreateView reads back, so the fragment needs these
     * arguments.
     */
    public static OrdersRejectedFragment getInstance(String type) {
        OrdersRejectedFragment fragment = new OrdersRejectedFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OrdersPaginationListener; if it doesn't, attaching fails
            // with a ClassCastException.
            mListener = (OrdersPaginationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_orders, container, false);
        mNoResultText = rootView.findViewById(R.id.noResult);

        mProgress = rootView.findViewById(R.id.progress_overlay);
        // The overlay stays up until the first "orders" event arrives or the network check below
        // hides it.
        mProgress.setVisibility(View.VISIBLE);

        mType = getArguments().getString("type");
        // mType must be set first, because setUpRecyclerView builds the adapter with it.
        setUpRecyclerView(rootView);

        // With no network, the message takes the list's place and the overlay is removed; the list
        // is already hidden by setUpRecyclerView.
        if (!SPAPP.get().isNetworkAvailable()) {
            hideRecyclerView("No Internet Connection");
            mProgress.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so results posted while the fragment is paused are not
        // received here.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);

    }

    private void setUpRecyclerView(View rootView) {

        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        // Stays hidden until showItems finds at least one order.
        mRecyclerView.setVisibility(View.GONE);

        int spacing = getResources().getDimensionPixelSize(R.dimen.recycler_view_spacing);

        mAdapter = new OrdersAdapter(mType, "Rejected", mRejectedList);
        mRecyclerView.addItemDecoration(new ListItemDecoration(spacing));
        mRecyclerView.setAdapter(mAdapter);
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(manager, 0) {
            @Override
            public void onLoadMore(final int newPage) {
                // Asks for the page after the last confirmed one, since the scroll listener
                // restarts its count when a search shrinks the list; the progress overlay stays
                // until a success or failure event hides it.
                mProgress.setVisibility(View.VISIBLE);
                mListener.onNewPage(mCurrentPage + 1);

            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);
        // Each query typed or submitted in the search field is passed to the adapter's filter.
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        mListMenuItem = menu.findItem(R.id.action_list);
        // Needs mListMenuItem, so it must follow the lookup above.
        setMenuItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_list) {
            //if list item clicked
            mAsGrid = !mAsGrid;
            //change the menu icon
            setMenuItem();
            mAdapter.setItemListingType(mAsGrid);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Setting menu icon based on a boolean value.
    private void setMenuItem() {
        //setting icon based on mAsGrid boolean value
        if (mAsGrid) mListMenuItem.setIcon(R.drawable.ic_action_list);
        else mListMenuItem.setIcon(R.drawable.ic_action_grid);
    }


    // Listener for search input
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            //on key press do search
            mAdapter.filter(query);
            // Returning false lets the SearchView carry out its default handling as well.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            //just in case, do search
            mAdapter.filter(query);
            return false;
        }
    };


    @Subscribe
    public void onHttpOrderSuccess(ApiSuccessListener<Orders> listener) {
        if (null != listener) {
            // Events with any other tag are ignored and leave the overlay as it is.
            if (listener.tag.equalsIgnoreCase("orders")) {
                // Hidden for every "orders" event, even when mType is not "remove" and the list
                // stays unchanged.
                mProgress.setVisibility(View.GONE);
                Orders ordersData = listener.response.body();
                // Only a body whose code field is 200 is used; a missing body or any other code
                // goes to the else branch.
                if (null != ordersData && ordersData.getCode() == 200) {
                    if (mType.equalsIgnoreCase("remove")) {
                        if(null != ordersData.getRejected()) {
                            // The server's page number becomes the current page, so a later scroll
                            // asks for the page after it; a non-numeric page value throws
                            // NumberFormatException.
                            mCurrentPage = Integer.parseInt(ordersData.getCurrentPage());
                            // Page "1" means a fresh load: after pages 1 and 2 are shown, a new
                            // page 1 response replaces all of them rather than adding to them.
                            if (ordersData.getCurrentPage().equalsIgnoreCase("1"))
                                mRejectedList.clear();
                            if(mRejectedList.isEmpty()) {
                                mRejectedList.addAll(ordersData.getRejected());
                            } else {
                                // Append only when the last order differs, so a repeated page is not added twice
                                if(!(ordersData.getRejected().isEmpty())) {
                                    String currentRcvId = ordersData.getRejected()
                                            .get(ordersData.getRejected().size() - 1).getOrderId();
                                    String previousRcvId = mRejectedList
                                            .get(mRejectedList.size() - 1).getOrderId();
                                    if (!currentRcvId.equalsIgnoreCase(previousRcvId)) {
                                        mRejectedList.addAll(ordersData.getRejected());
                                    }
                                }
                            }
                            // Every path that changes the list ends here, so the adapter and the
                            // visible views are refreshed.
                            showItems();
                        } else {
                            // A missing rejected list shows the message only when nothing is
                            // loaded; orders already shown stay visible.
                            if(mRejectedList.size() == 0)
                                hideRecyclerView("You have no Rejected orders");
                        }
                    }
                } else {
                    // With no orders yet, the empty message is shown; if orders are loaded, they
                    // are hidden and the error text is shown.
                    if(mRejectedList.size() == 0)
                        hideRecyclerView("You have no Rejected orders");
                    else
                        hideRecyclerView("Something went wrong..!");
                }
            }
        }
    }


    @Subscribe
    public void onHttpFailure(ApiFailureListener listener) {
        if (listener.type.equalsIgnoreCase("orders")) {
            mProgress.setVisibility(View.GONE);
            // Any "orders" failure hides the list, including orders that were already loaded.
            hideRecyclerView("There is a problem");

        }
    }

    private void hideRecyclerView(String msg) {
        mRecyclerView.setVisibility(View.GONE);
        mNoResultText.setText(msg);
        mNoResultText.setVisibility(View.VISIBLE);
    }

    private void showItems() {
        if(mRejectedList.size()>0) {
            // Called after each change to mRejectedList, before the list is made visible.
            mAdapter.setFilterValues();
            if (mRecyclerView.getVisibility() != View.VISIBLE) {
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            mNoResultText.setVisibility(View.GONE);
        } else {
            // Reached when a successful response leaves the list empty, for example when page 1
            // returns an empty rejected list.
            hideRecyclerView("You have no rejected orders");
        }
    }
}
