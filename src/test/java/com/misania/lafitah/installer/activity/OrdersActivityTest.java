/*
 * Tests OrdersActivity against a local InstallerApiServer. It covers the tabs for each order type,
 * the count header and paging as the list scrolls, the switch to list rows, search, opening
 * details and the map view, the failure and offline messages, and the activity's static instance.
 * setUp signs in by posting the login form straight to api.php over HttpURLConnection and stores
 * the parsed User in SPAPP. open starts the screen with the orderType extra, and tab finds a
 * fragment's view by its class. loaded waits until that tab's RecyclerView is shown, and row
 * scrolls to a position and waits for its view holder.
 */
package com.misania.lafitah.installer.activity;

import static com.misania.lafitah.installer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.TestSupport;
import com.misania.lafitah.installer.api.ApiSuccessListener;
import com.misania.lafitah.installer.fragment.OrdersCompletedFragment;
import com.misania.lafitah.installer.fragment.OrdersPendingFragment;
import com.misania.lafitah.installer.fragment.OrdersRejectedFragment;
import com.misania.lafitah.installer.model.Orders;
import com.misania.lafitah.installer.model.User;
import com.misania.lafitah.installer.utils.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import apiserver.InstallerApiServer;

/**
 * The short h470dp screen makes the first page overflow, so the later rows have to be scrolled to
 * before their holders exist.
 */
@RunWith(RobolectricTestRunner.class)
// A phone whose screen a first page overfills, with room for three action items.
@Config(qualifiers = "w411dp-h470dp")
public class OrdersActivityTest {

    private InstallerApiServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = InstallerApiServer.start();
        TestSupport.pointAppAt(mServer);
        HttpURLConnection c = (HttpURLConnection) new URL(mServer.url() + "api.php?action=login").openConnection();
        c.setDoOutput(true);
        // Writes a form-encoded body, and getInputStream on the next line sends the request and
        // reads the JSON reply into User.
        c.getOutputStream().write(("email=" + URLEncoder.encode(TestSupport.EMAIL, "UTF-8")
                + "&password=" + TestSupport.PASSWORD).getBytes("UTF-8"));
        SPAPP.get().setUser(new Gson().fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), User.class));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static ActivityController<OrdersActivity> open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrdersActivity.class).putExtra("orderType", type);
        return Robolectric.buildActivity(OrdersActivity.class, intent).setup();
    }

    private static View tab(OrdersActivity activity, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of that class, and throws AssertionError when
        // none has been created, so a missing tab fails loudly.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type + " missing");
    }

    /** The list of that tab, once the reply has filled it. */
    private static RecyclerView loaded(OrdersActivity activity, Class<? extends Fragment> type) {
        RecyclerView list = tab(activity, type).findViewById(R.id.recyclerView);
        // The list becoming visible is taken as the sign that the reply has filled it.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // A position off screen has no view holder until a layout pass has run after the scroll,
        // hence the wait.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void installationOrdersListPendingUnderCountHeaderAndPageOnScroll() {
        OrdersActivity activity = open("get").get();
        RecyclerView list = loaded(activity, OrdersPendingFragment.class);

        assertEquals("Installation Orders", activity.getSupportActionBar().getTitle());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        // Page 1 holds 6 items: the count header at position 0 and five orders, matching the
        // header's "5".
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("5", text(row(list, 0), R.id.textView_itemRowCountHeader_count));
        assertEquals(" Orders Pending", text(row(list, 0), R.id.textView_itemRowCountHeader_type));
        assertEquals("Order No : IN-101", text(row(list, 1), R.id.orderNo));

        // The seed has 7 pending installations: the end of page 1 asks for page 2, which is appended.
        row(list, 5);
        // Seven orders plus the header make 8 items, and the header count follows the loaded rows,
        // from 5 to 7.
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        assertEquals("Order No : IN-107", text(row(list, 7), R.id.orderNo));
        assertEquals("7", text(row(list, 0), R.id.textView_itemRowCountHeader_count));
        // The same reply filled the Completed tab.
        assertEquals(3, loaded(activity, OrdersCompletedFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void listItemSwitchesLayoutAndSearchKeepsMatchingRows() {
        OrdersActivity activity = open("reskin").get();
        RecyclerView list = loaded(activity, OrdersPendingFragment.class);
        // Rows start in the card layout.
        assertNotNull(row(list, 1).findViewById(R.id.cardView_rowOrder));

        // The list action switches rows to the layout that has a more button.
        activity.findViewById(R.id.action_list).performClick();
        waitFor(() -> row(list, 1).findViewById(R.id.imageButton_itemOrderList_more) != null);
        // List rows show no picture, and its view takes no room.
        assertEquals(0, row(list, 1).findViewById(R.id.image).getWidth());

        // lastPage records the current page of every "orders" reply, so the test can see a request
        // arrive even when it adds no rows.
        final String[] lastPage = {"1"};
        Object pageWatcher = new Object() {
            @Subscribe
            public void onReply(ApiSuccessListener<Orders> event) {
                if (event.tag.equals("orders")) lastPage[0] = event.response.body().getCurrentPage();
            }
        };
        BusProvider.getInstance().register(pageWatcher);
        // The seed has 13 pending re-skins: the end of each page asks for the next, and page 4 is empty.
        row(list, 5);
        // With five orders a page, 13 re-skins load as 5, 5 and 3: the list grows to 11 and then
        // 14 items, counting the header.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        row(list, 10);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        row(list, 13);
        // The empty page 4 leaves the count at 14, so only its reply's page number shows that it
        // arrived.
        waitFor(() -> lastPage[0].equals("4"));

        activity.findViewById(R.id.action_search).performClick();
        waitFor(() -> activity.findViewById(androidx.appcompat.R.id.search_src_text) != null);
        EditText query = activity.findViewById(androidx.appcompat.R.id.search_src_text);
        // "9" matches only RS-349 and RS-359.
        query.setText("9");
        // The two rows left, from pages 2 and 3, are the end of the list, so one more page is asked
        // for: it must neither undo the search nor bring back a page already loaded.
        waitFor(() -> !lastPage[0].equals("4"));
        BusProvider.getInstance().unregister(pageWatcher);
        String[] matches = {"RS-349", "RS-359"};
        // The two matches plus the header make 3 items.
        assertEquals(matches.length + 1, list.getAdapter().getItemCount());
        for (int i = 0; i < matches.length; i++) assertEquals("Order No : " + matches[i], text(row(list, i + 1), R.id.orderNo));
        query.setText("");
        // Clearing the search brings back all 14 items with none duplicated by the extra page
        // request.
        assertEquals(14, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingRowOpensItsDetailsAndMapItemOpensMapView() {
        OrdersActivity activity = open("get").get();
        RecyclerView list = loaded(activity, OrdersPendingFragment.class);

        // Position 2 is IN-102, because position 0 is the header and position 1 is IN-101.
        row(list, 2).findViewById(R.id.parent).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("IN-102", ((Orders.Order) details.getSerializableExtra("data")).getOrderNo());
        assertEquals("Pending", details.getStringExtra("statusType"));
        assertEquals("get", details.getStringExtra("orderType"));

        activity.findViewById(R.id.action_map).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuickViewActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("get", map.getStringExtra("orderType"));
    }

    @Test
    public void failedRequestAndNoNetworkSaySo() throws InterruptedException {
        // The server is stopped before the screen opens, so its first request fails.
        mServer.stop();
        OrdersActivity failed = open("get").get();
        View pending = tab(failed, OrdersPendingFragment.class);
        waitFor(() -> "There is a problem".equals(text(pending, R.id.noResult)));
        assertEquals(View.GONE, pending.findViewById(R.id.progress_overlay).getVisibility());
        assertEquals("There is a problem", text(tab(failed, OrdersCompletedFragment.class), R.id.noResult));

        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        OrdersActivity offline = open("get").get();
        // Nothing is sent: a request would fail here and say "There is a problem".
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Internet Connection", text(tab(offline, OrdersPendingFragment.class), R.id.noResult));
        assertEquals("No Internet Connection", text(tab(offline, OrdersCompletedFragment.class), R.id.noResult));
    }

    @Test
    public void removalOrdersShowRejectedTab() {
        ActivityController<OrdersActivity> controller = open("remove");
        OrdersActivity activity = controller.get();
        // getInstance returns the live screen and is null once the screen is destroyed, as the end
        // of the test checks.
        assertSame(activity, OrdersActivity.getInstance());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Removal orders get a third page titled Rejected; installation orders have two.
        assertEquals("Rejected", pager.getAdapter().getPageTitle(2));

        pager.setCurrentItem(2);
        RecyclerView list = loaded(activity, OrdersRejectedFragment.class);
        // The 2 items are the header and RM-221.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Order No : RM-221", text(row(list, 1), R.id.orderNo));
        assertEquals("Removal Orders", activity.getSupportActionBar().getTitle());

        controller.pause().stop().destroy();
        assertNull(OrdersActivity.getInstance());
    }
}
