/*
 * Exercises the four-tab map overview of orders against a local InstallerApiServer, after setUp
 * logs in over HTTP. Tab 0 holds pending orders and tab 2 rejected ones. open builds
 * QuickViewActivity for one order type, waits until every tab's progress overlay is hidden, then
 * runs the main looper one more second so late map callbacks complete. Helpers find tabs by the
 * pager's fragment tags and treat the map fragment's view as a group of marker image views. They
 * also compare marker pixels with drawable resources to tell a green marker from a red one.
 */
package com.misania.lafitah.installer.activity;

import static com.misania.lafitah.installer.TestSupport.EMAIL;
import static com.misania.lafitah.installer.TestSupport.PASSWORD;
import static com.misania.lafitah.installer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.TestSupport;
import com.misania.lafitah.installer.fragment.QuickCancelledFragment;
import com.misania.lafitah.installer.fragment.QuickCompletedFragment;
import com.misania.lafitah.installer.fragment.QuickPendingFragment;
import com.misania.lafitah.installer.fragment.QuickRejectedFragment;
import com.misania.lafitah.installer.model.Orders;
import com.misania.lafitah.installer.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import apiserver.InstallerApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickViewActivityTest {

    private InstallerApiServer mServer;
    private QuickViewActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = InstallerApiServer.start();
        TestSupport.pointAppAt(mServer);
        HttpURLConnection login = (HttpURLConnection) new URL(mServer.url() + "api.php?action=login").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write(("email=" + URLEncoder.encode(EMAIL, "UTF-8") + "&password=" + PASSWORD).getBytes());
        // Stores the server's login reply as the current user, so the tabs request that user's
        // orders.
        SPAPP.get().setUser(new Gson().fromJson(new InputStreamReader(login.getInputStream()), User.class));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void everyTabIsResumedAndPendingShowsCountAndFirstPageMarkers() {
        open("get");
        // All four tabs report resumed, not only the visible one, so each has made its own
        // request.
        for (int i = 0; i < 4; i++) assertTrue(tab(i).isResumed());
        assertEquals("You have 7 orders", result(tab(0)));
        // Pending has 7 orders but shows 5 markers, so the first page holds 5 and load_more brings
        // the other 2.
        assertEquals(5, markers(tab(0)).getChildCount());
        assertEquals("You have 2 orders", result(tab(1)));
        assertEquals("You have 1 orders", result(tab(3)));
    }

    @Test
    public void markerShowsItsOrderTurnsGreenAndPanelOpensDetails() {
        open("get");
        Fragment pending = tab(0);
        markers(pending).getChildAt(0).performClick();
        assertEquals("Order No : IN-101", text(pending, R.id.orderNo));
        assertEquals("Quantity : 3", text(pending, R.id.quantity));
        assertEquals("Est. Installation Date : 2024-06-18", text(pending, R.id.dueDate));
        assertTrue(shows(markers(pending).getChildAt(0), R.drawable.ic_green_marker_icon));

        // Picking a second marker turns the first back to red while the new one goes green.
        markers(pending).getChildAt(1).performClick();
        assertTrue(shows(markers(pending).getChildAt(0), R.drawable.ic_red_marker_icon));
        assertTrue(shows(markers(pending).getChildAt(1), R.drawable.ic_green_marker_icon));
        // The panel opens details for the marker picked last, IN-102, and passes the tab's status
        // and the activity's order type with it.
        pending.getView().findViewById(R.id.contentLayout).performClick();
        Intent details = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("IN-102", ((Orders.Order) details.getSerializableExtra("data")).getOrderNo());
        assertEquals("Pending", details.getStringExtra("statusType"));
        assertEquals("get", details.getStringExtra("orderType"));
    }

    @Test
    public void loadMoreAddsTheNextPageWhilePagesRemain() {
        open("get");
        Fragment pending = tab(0);
        View loadMore = pending.getView().findViewById(R.id.load_more);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        // 5 + 2 = 7 markers once the second page arrives, and load_more hides because no page
        // remains.
        waitFor(() -> markers(pending).getChildCount() == 7);
        assertEquals(View.GONE, loadMore.getVisibility());
        // The seventh marker shows IN-107, so the second page's markers are appended after the
        // first page's.
        markers(pending).getChildAt(6).performClick();
        assertEquals("Order No : IN-107", text(pending, R.id.orderNo));
    }

    @Test
    public void typeWithoutPendingOrdersSaysSo() {
        open("reinstall");
        // This type has no pending orders: the message replaces the count, no markers are drawn
        // and load_more stays hidden.
        assertEquals("You have no pending orders", text(tab(0), R.id.textView_quickViewFrag_noResult));
        assertEquals(0, markers(tab(0)).getChildCount());
        assertEquals(View.GONE, tab(0).getView().findViewById(R.id.load_more).getVisibility());
    }

    @Test
    public void rejectedTabShowsRejectedRemovalsAndOpensThemAsRejected() {
        open("remove");
        Fragment rejected = tab(2);
        assertEquals("You have 1 orders", result(rejected));
        markers(rejected).getChildAt(0).performClick();
        rejected.getView().findViewById(R.id.contentLayout).performClick();
        Intent details = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("RM-221", ((Orders.Order) details.getSerializableExtra("data")).getOrderNo());
        assertEquals("Rejected", details.getStringExtra("statusType"));
        assertEquals("remove", details.getStringExtra("orderType"));
    }

    @Test
    public void aTabMadeAnewKeepsEachMarkerOnItsOrder() {
        open("remove");
        for (int i = 0; i < 4; i++) {
            Fragment tab = tab(i);
            markers(tab).getChildAt(0).performClick();
            // The view is made anew, as when the tab comes back from the back stack: page 1 again.
            mActivity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
            mActivity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
            // The rebuilt view loads page 1 again; waiting for its overlay, then a second of
            // looper time, lets the reply and the map callback land.
            waitFor(() -> tab.getView().findViewById(R.id.progress_overlay).getVisibility() == View.GONE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(1, markers(tab).getChildCount());
            markers(tab).getChildAt(0).performClick();
            // The single marker must still resolve to a removal order from the new load.
            assertTrue(text(tab, R.id.orderNo).startsWith("Order No : RM-"));
        }
    }

    @Test
    public void aNextPageThatCameBackEmptyAddsNoMarkers() throws Exception {
        open("get");
        Fragment pending = tab(0);
        // Two orders are completed meanwhile, so the five left fit on page 1 and page 2 is empty.
        for (String orderId : new String[]{"101", "102"}) {
            // Each post completes one order through the same api.php endpoint and must return code
            // 200.
            post("user_id=1&order_id=" + orderId + "&media_file%5B%5D=install1.png");
        }
        pending.getView().findViewById(R.id.load_more).performClick();
        waitFor(() -> pending.getView().findViewById(R.id.progress_overlay).getVisibility() == View.GONE);
        // Page 2 came back empty, so the count stays at 5, load_more hides and marker 4 still
        // shows IN-105.
        assertEquals(5, markers(pending).getChildCount());
        assertEquals(View.GONE, pending.getView().findViewById(R.id.load_more).getVisibility());
        markers(pending).getChildAt(4).performClick();
        assertEquals("Order No : IN-105", text(pending, R.id.orderNo));
    }

    @Test
    public void loadMoreWithoutANetworkSaysSoInsteadOfWaiting() {
        open("get");
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        for (int i = 0; i < 4; i++) {
            tab(i).getView().findViewById(R.id.load_more).performClick();
            // No waitFor is used here: the overlay must already be hidden and the message shown as
            // soon as the tap returns.
            assertEquals(View.GONE, tab(i).getView().findViewById(R.id.progress_overlay).getVisibility());
            assertEquals("No Internet Connection", text(tab(i), R.id.textView_quickViewFrag_noResult));
        }
    }

    @Test
    public void mapTypeButtonsWaitForTheMap() {
        // A bare FragmentActivity hosts each tab on its own, outside QuickViewActivity's pager.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        for (Fragment tab : new Fragment[]{QuickPendingFragment.getInstance("get"), QuickCompletedFragment.getInstance("get"),
                QuickRejectedFragment.getInstance("get"), QuickCancelledFragment.getInstance("get")}) {
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tab).commitNow();
            // The map is handed over later, on the main looper; the buttons are tapped before that.
            tab.getView().findViewById(R.id.map_satellite).performClick();
            tab.getView().findViewById(R.id.map_normal).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Once idling hands over the map, the button tapped last before it arrived is the one
            // shown as selected.
            assertTrue(tab.getView().findViewById(R.id.map_normal).isSelected());
        }
    }

    /** Sends a form to api.php as the server's other clients do. */
    private void post(String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.url() + "api.php").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes());
        // The reply is parsed as JSON and must carry code 200.
        assertEquals(200, new Gson().fromJson(new InputStreamReader(connection.getInputStream()), JsonObject.class).get("code").getAsInt());
    }

    /**
     * Opens the map view of type and waits until every tab has its reply, and a second more for a
     * reply that came before its map.
     */
    private void open(String type) {
        // The orderType extra chooses which kind of orders every tab requests.
        mActivity = Robolectric.buildActivity(QuickViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuickViewActivity.class).putExtra("orderType", type)).setup().get();
        waitFor(() -> {
            for (int i = 0; i < 4; i++) {
                // A tab whose overlay still shows is still loading.
                if (tab(i).getView().findViewById(R.id.progress_overlay).getVisibility() != View.GONE) return false;
            }
            return true;
        });
        // A reply can arrive before its map is ready; an extra second of looper time lets deferred
        // marker drawing run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Fragment tab(int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so a
        // tab can be found without going through the adapter.
        return mActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    /** The markers are the image views in the map fragment's map area. */
    private static ViewGroup markers(Fragment tab) {
        // The map fragment's root view is cast to ViewGroup; its children are the marker views in
        // the order they were added.
        return (ViewGroup) tab.getChildFragmentManager().findFragmentById(R.id.map).getView();
    }

    private static String text(Fragment tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    private static String result(Fragment tab) {
        // Joining the three labels gives one sentence such as "You have 7 orders", whichever label
        // holds which part.
        return text(tab, R.id.textView_quickViewFrag_noResult) + text(tab, R.id.textView_quickViewFrag_orderCount)
                + text(tab, R.id.textView_quickViewFrag_type);
    }

    /** True when the marker's bitmap shows drawable's colour where its icon sits (bottom left). */
    private static boolean shows(View marker, int drawable) {
        Bitmap icon = BitmapFactory.decodeResource(marker.getResources(), drawable);
        Bitmap shown = ((BitmapDrawable) ((ImageView) marker).getDrawable()).getBitmap();
        // Samples the icon's centre column at half an icon height above the marker bitmap's
        // bottom, then compares that pixel with the resource's centre pixel; for a 20 x 30 icon,
        // that is x 10, y = height - 15.
        return shown.getPixel(icon.getWidth() / 2, shown.getHeight() - icon.getHeight() / 2)
                == icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }
}
