/*
 * Shows one installer's completed orders of one type in a searchable RecyclerView that loads more
 * pages as the user scrolls. Scrolling near the end asks the host activity for the next page
 * through OrdersPaginationListener. The answer comes back as an event on the Otto bus, and
 * onHttpOrderSuccess receives it only between onResume and onPause. That handler records the
 * confirmed page in mCurrentPage and appends the orders from the part of the response that matches
 * mType to mCompletedList, which the adapter was given. It then switches between the list, the
 * progress overlay and a message text.
 */
package com.misania.lafitah.installer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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

public class OrdersCompletedFragment extends Fragment {
    protected String TAG = "OrdersCompletedFragment";
    /**
     * The adapter's data source. Because the field is final, it is never replaced, only cleared
     * and appended to, and setFilterValues runs after each append before the list is shown.
     */
    private final List<Orders.Order> mCompletedList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private OrdersAdapter mAdapter;
    private FrameLayout mProgress;
    private TextView mNoResultText;
    private OrdersPaginationListener mListener;

    /**
     * True means grid mode; it starts in grid and flips on each tap of the list menu item.
     */
    private boolean mAsGrid = true;
    private MenuItem mListMenuItem;
    private String mType;
    /**
     * Holds the last page number the server confirmed. The scroll listener asks for the page
     * after it, so the same page is not fetched twice.
     */
    private int mCurrentPage = 1;

    /**
     * Typing and submitting both filter the adapter on the current text; returning false leaves
     * the SearchView's default handling in place.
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
     * The type is read back from these arguments in onCreateView, so the fragment has to be built
     * here; one made with the plain constructor has no arguments bundle and fails when getString
     * is called on it.
     */
    public static OrdersCompletedFragment getInstance(String type) {
        OrdersCompletedFragment fragment = new OrdersCompletedFragment();
        Bundle b = new Bundle();
        b.putString("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OrdersPaginationListener, because onLoadMore calls it
        // for every new page; any other host makes attaching throw ClassCastException.
        try {
            this.mListener = (OrdersPaginationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()+ " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_orders, container, false);
        mNoResultText = v.findViewById(R.id.noResult);
        mProgress = v.findViewById(R.id.progress_overlay);
        // The overlay stays up until the first orders event or failure arrives, while
        // setUpRecyclerView keeps the list hidden until then.
        mProgress.setVisibility(View.VISIBLE);
        mType = getArguments().getString("type");
        setUpRecyclerView(v);
        // Offline, the message replaces the spinner at once, since hideRecyclerView also hides the
        // progress overlay.
        if (!SPAPP.get().isNetworkAvailable()) {
            hideRecyclerView("No Internet Connection");
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing only while resumed means order responses posted while the fragment is paused
        // never reach it.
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
        mAdapter = new OrdersAdapter(mType, "Completed", mCompletedList);
        mRecyclerView.addItemDecoration(new ListItemDecoration(space));
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(manager, 0) {
            @Override
            public void onLoadMore(int page) {
                // EndlessScrollListener restarts its page count when a search shrinks the list,
                // so the request is for the page after the last confirmed page.
                mProgress.setVisibility(View.VISIBLE);
                mListener.onNewPage(mCurrentPage + 1);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // The search field and the list/grid toggle both come from menu_search; mListMenuItem is
        // set only here, so setMenuItem cannot run before the menu exists.
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        mListMenuItem =  menu.findItem(R.id.action_list);
        setMenuItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_list) {
            // Flips the mode, then updates the icon and tells the adapter to lay items out in the
            // new mode.
            mAsGrid = !mAsGrid;
            setMenuItem();
            mAdapter.setItemListingType(mAsGrid);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setMenuItem () {
        // The icon shows the mode the next tap switches to: a list icon while in grid mode, a grid
        // icon while in list mode.
        if (mAsGrid) mListMenuItem.setIcon(R.drawable.ic_action_list);
        else mListMenuItem.setIcon(R.drawable.ic_action_grid);
    }

    @Subscribe
    public void onHttpOrderSuccess(ApiSuccessListener<Orders> listener) {
        // Otto routes every ApiSuccessListener here whatever its type argument, so the tag check
        // keeps only orders responses; any other subscriber filtering on the same tag gets the
        // same response.
        if (listener!=null && listener.tag.equalsIgnoreCase("orders")){
            mProgress.setVisibility(View.GONE);
            Orders orders = listener.response.body();
            if (orders!=null && orders.getCode() == 200) {
                // The server's page number becomes the base for the next request: a response for
                // page 3 makes the next onLoadMore ask for page 4. A page value that is not a
                // number makes parseInt throw NumberFormatException.
                mCurrentPage = Integer.parseInt(orders.getCurrentPage());
                // A first page replaces what is shown rather than adding to it, so reloading from
                // page 1 does not duplicate rows.
                if (orders.getCurrentPage().equalsIgnoreCase("1")) mCompletedList.clear();
                // mType picks which part of the response to show: get reads the installed orders,
                // remove the removed ones, and reskin, alignment and reinstall the installed ones.
                // Any other type adds nothing and leaves the views as they were, apart from the
                // hidden overlay.
                if (mType.equalsIgnoreCase("get")) {
                        if (orders.getInstalled()!=null) {

                            if (mCompletedList.isEmpty()) {
                                mCompletedList.addAll(orders.getInstalled());
                            }  else {
                                if (!orders.getInstalled().isEmpty()) {
                                    // A page whose last order id equals the last id already shown
                                    // counts as a repeat and is dropped. For example, with rows
                                    // ending at order 41, a response ending at 41 adds nothing,
                                    // while one ending at 60 is appended whole.
                                    if (!orders.getInstalled().get(orders.getInstalled().size() - 1).getOrderId().equalsIgnoreCase(mCompletedList.get(mCompletedList.size() - 1).getOrderId()))
                                        mCompletedList.addAll(orders.getInstalled());
                                }
                            }
                        Log.d("marker",mCompletedList.size()+ "size");
                        showItems();
                    } else if (mCompletedList.size() == 0) hideRecyclerView("You have no completed orders");
                } else if (mType.equalsIgnoreCase("remove")) {
                    if (orders.getRemoved()!=null) {
                        if (mCompletedList.isEmpty()) {
                            mCompletedList.addAll(orders.getRemoved());
                        }  else {
                            if (!orders.getRemoved().isEmpty()) {
                                if (!orders.getRemoved().get(orders.getRemoved().size() - 1).getOrderId().equalsIgnoreCase(
                                        mCompletedList.get(mCompletedList.size() - 1).getOrderId()))
                                    mCompletedList.addAll(orders.getRemoved());
                            }
                        }
                        Log.d("marker",mCompletedList.size()+ "size");
                        showItems();
                    } else if (mCompletedList.size() == 0) hideRecyclerView("You have no completed orders");
                } else if (mType.equalsIgnoreCase("reskin")) {
                    // Reskin, alignment and reinstall append the installed orders without the
                    // repeat check used for get and remove.
                    if (orders.getInstalled()!= null) {
                        mCompletedList.addAll(orders.getInstalled());
                        showItems();
                    } else if (mCompletedList.size() == 0) hideRecyclerView("You have no completed orders");
                } else if (mType.equalsIgnoreCase("alignment")) {
                    if (orders.getInstalled()!= null) {
                        mCompletedList.addAll(orders.getInstalled());
                        showItems();
                    } else if (mCompletedList.size() == 0) hideRecyclerView("You have no completed orders");
                } else if (mType.equalsIgnoreCase("reinstall")) {
                    if (orders.getInstalled()!= null) {
                        mCompletedList.addAll(orders.getInstalled());
                        showItems();
                    } else if (mCompletedList.size() == 0) hideRecyclerView("You have no completed orders");
                }
            } else {
                // A missing body or a non-200 code shows the empty message only when nothing is
                // loaded yet; rows from earlier pages stay visible.
                if (mCompletedList.size() == 0)  hideRecyclerView("You have no completed orders");
            }
        }
    }

    @Subscribe
    public void onHttpFailure(ApiFailureListener listener) {
        // Any orders failure replaces the list, loaded rows included, with the error message, and
        // also hides the overlay.
        if (listener.type.equalsIgnoreCase("orders")) {
            hideRecyclerView("There is a problem");
        }
    }

    /**
     * Serves both the empty and the error states; besides swapping the list for the message, it
     * hides the progress overlay, so callers need not.
     */
    private void hideRecyclerView(String text) {
        mRecyclerView.setVisibility(View.GONE);
        mNoResultText.setText(text);
        mNoResultText.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }

    private void showItems() {
        // An empty list after a good response counts as no orders. For example, a page-1 get
        // response with an empty installed list clears the rows and lands in the else branch.
        if (mCompletedList.size() > 0) {
            mAdapter.setFilterValues();
            if (mRecyclerView.getVisibility()!=View.VISIBLE)  mRecyclerView.setVisibility(View.VISIBLE);
            mNoResultText.setVisibility(View.GONE);
        } else {
            hideRecyclerView("You have no completed orders");
        }
    }

}
