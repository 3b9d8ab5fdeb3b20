/*
 * Shows one installer's pending orders in a searchable, paged RecyclerView with the same flow as
 * the completed view. Scrolling near the end asks the host activity for mCurrentPage + 1, and the
 * reply arrives as an Otto event that onHttpOrderSuccess handles only while the fragment is
 * resumed. Unlike the completed view, it does not branch on mType when reading the response and
 * takes only the pending list. Its hideRecyclerView leaves the progress overlay alone, so callers
 * that need the overlay gone hide it themselves.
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

public class OrdersPendingFragment extends Fragment {
    private final String TAG = "OrdersPendingFragment";
    /**
     * The adapter's data source. It is filled only by clearing and appending, and setFilterValues
     * runs after each successful append.
     */
    private final List<Orders.Order> mPendingList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private OrdersAdapter mAdapter;
    private FrameLayout mProgress;
    private TextView mNoResultText;
    private OrdersPaginationListener mListener;
    private MenuItem mListMenuItem;
    /**
     * Starts in grid mode; each tap on the list menu item flips it.
     */
    private boolean mAsGrid = true;
    private String mType;
    /**
     * Holds the last page the server confirmed. onLoadMore asks for the page after it.
     */
    private int mCurrentPage = 1;



    /**
     * Typing and submitting both filter the adapter on the current text; returning false keeps the
     * SearchView's default handling.
     */
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            mAdapter.filter(newText);
            return false;
        }
        @Override
        public boolean onQueryTextSubmit(String query) {
            mAdapter.filter(query);
            return false;
        }
    };

    /**
     * onCreateView reads the type from these arguments, so the fragment has to come from here
     * rather than from the plain constructor.
     */
    public static OrdersPendingFragment getInstance(String type) {
        OrdersPendingFragment fragment = new OrdersPendingFragment();
        Bundle b = new Bundle();
        b.putString("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Pages are requested through the host activity, so the host must implement
            // OrdersPaginationListener or attaching throws ClassCastException.
            this.mListener = (OrdersPaginationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()+ " must implement OnArticleSelectedListener");
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for the search and list-toggle menu callbacks to run.
        setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_orders, container, false);
        mNoResultText = v.findViewById(R.id.noResult);
        mProgress = v.findViewById(R.id.progress_overlay);
        mProgress.setVisibility(View.VISIBLE);
        // The type is passed on to the adapter only; this fragment's response handling does not
        // branch on it.
        mType = getArguments().getString("type");
        setUpRecyclerView(v);
        // Offline, the message is shown and the overlay is hidden as a separate step, because this
        // hideRecyclerView does not touch the overlay.
        if (!SPAPP.get().isNetworkAvailable()) {
            hideRecyclerView("No Internet Connection");
            mProgress.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order events reach this fragment only while it is resumed; anything posted while it is
        // paused is not seen.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    private void setUpRecyclerView(View v) {
        mRecyclerView = v.findViewById(R.id.recyclerView);
        mRecyclerView.setVisibility(View.GONE);
        int space = getResources().getDimensionPixelSize(R.dimen.recycler_view_spacing);
        mAdapter = new OrdersAdapter(mType, "Pending", mPendingList);
        mRecyclerView.addItemDecoration(new ListItemDecoration(space));
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(manager, 0) {
            @Override
            public void onLoadMore(int page) {
                // The listener restarts its count when a search shrinks the list, so the page
                // asked for is the one after the last confirmed one, not the listener's.
                mProgress.setVisibility(View.VISIBLE);
                mListener.onNewPage(mCurrentPage + 1);
            }
        });
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        // mListMenuItem exists only after this line runs, and setMenuItem depends on it.
        mListMenuItem =  menu.findItem(R.id.action_list);
        setMenuItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_list) {
            // Flips the mode, updates the icon, then switches the adapter's layout.
            mAsGrid = !mAsGrid;
            setMenuItem();
            mAdapter.setItemListingType(mAsGrid);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setMenuItem () {
        // The icon shows the mode the next tap switches to, not the current one.
        if (mAsGrid) mListMenuItem.setIcon(R.drawable.ic_action_list);
        else mListMenuItem.setIcon(R.drawable.ic_action_grid);
    }

    @Subscribe
    public void onHttpOrderSuccess(ApiSuccessListener<Orders> listener) {
        // Otto delivers every ApiSuccessListener here whatever its type argument, so the tag check
        // drops responses that are not orders.
        if (listener!=null && listener.tag.equalsIgnoreCase("orders")){
            mProgress.setVisibility(View.GONE);
            Orders orders = listener.response.body();
            if (orders!=null && orders.getCode()==200) {
                // The server's page number is kept for the next request: page 2 in this response
                // makes the next onLoadMore ask for page 3. A non-numeric page makes parseInt
                // throw.
                mCurrentPage = Integer.parseInt(orders.getCurrentPage());
                // Page 1 means a fresh load, so earlier rows are dropped before the new ones are
                // added.
                if (orders.getCurrentPage().equalsIgnoreCase("1")) mPendingList.clear();
                if (orders.getPending()!= null) {
                        if (mPendingList.isEmpty()) {
                            mPendingList.addAll(orders.getPending());
                        } else {
                            if (!orders.getPending().isEmpty()) {
                                // A page ending with the same order id as the current last row
                                // counts as a repeat and is skipped. Otherwise the whole page is
                                // appended: rows ending at order 20 plus a page ending at 40 gives
                                // the list both pages.
                                if (!orders.getPending().get(orders.getPending().size() - 1).getOrderId().equalsIgnoreCase(mPendingList.get(mPendingList.size() - 1).getOrderId()))
                                    mPendingList.addAll(orders.getPending());
                            }
                        }
                        // A non-empty list is shown with the message hidden; an empty one, such as
                        // a page-1 response with no pending orders, gives the message instead.
                        if (mPendingList.size() > 0) {
                            mAdapter.setFilterValues();
                            if (mRecyclerView.getVisibility()!=View.VISIBLE) mRecyclerView.setVisibility(View.VISIBLE);
                            mNoResultText.setVisibility(View.GONE);
                        }
                        else hideRecyclerView("You have no pending orders");
                } else {
                    // A missing pending list or a failed response clears nothing; the message
                    // appears only if no rows were loaded before.
                    if (mPendingList.size()==0)  hideRecyclerView("You have no pending orders");
                }
            } else {
                if (mPendingList.size()==0)  hideRecyclerView("You have no pending orders");
            }
        }
    }

    @Subscribe
    public void onHttpFailure(ApiFailureListener listener) {
        if (listener.type.equalsIgnoreCase("orders")) {
            // Unlike a missing list, a failure hides loaded rows too and shows the error.
            mProgress.setVisibility(View.GONE);
            hideRecyclerView("There is a problem");
        }
    }

    /**
     * Swaps the list for the message but leaves the progress overlay as it is.
     */
    private void hideRecyclerView(String text) {
        mRecyclerView.setVisibility(View.GONE);
        mNoResultText.setText(text);
        mNoResultText.setVisibility(View.VISIBLE);
    }
}
