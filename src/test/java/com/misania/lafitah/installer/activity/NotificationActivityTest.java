/*
 * Drives NotificationActivity under Robolectric against a local InstallerApiServer that is started
 * fresh for each test. The tests check how the server's notifications are listed, what tapping an
 * unread one does, and the empty and failure cases. setUp starts the server, points the app at it
 * through TestSupport and signs user "1" in by storing a User in SPAPP, and tearDown stops the
 * server. Each test builds the screen, then reads its rows through open and text only after
 * waitFor has seen the list filled and laid out.
 */
package com.misania.lafitah.installer.activity;

import static com.misania.lafitah.installer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.TestSupport;
import com.misania.lafitah.installer.model.Orders;
import com.misania.lafitah.installer.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import apiserver.InstallerApiServer;

/**
 * The tall w400dp-h1200dp screen lets all six rows be laid out at once, so getChildAt(i) is the
 * row for adapter position i.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class NotificationActivityTest {

    private InstallerApiServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = InstallerApiServer.start();
        TestSupport.pointAppAt(mServer);
        signIn("1");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Wraps the server's record for that id under "header" with code 200 and parses it with Gson
     * into the User that SPAPP holds. User "2" is the one the third test expects to have no
     * notifications.
     */
    private void signIn(String userId) {
        SPAPP.get().setUser(new Gson().fromJson("{\"code\":200,\"header\":" + mServer.user(userId) + "}", User.class));
    }

    /**
     * Opens the screen and waits until the server's reply is listed.
     */
    private static RecyclerView open(NotificationActivity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recyclerView_notification);
        // Both counts are awaited because the adapter can be filled before layout has made the row
        // views, and getChildAt would return null until then.
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSeededNotificationsWithTypeOrderAndReadState() {
        RecyclerView list = open(Robolectric.buildActivity(NotificationActivity.class).setup().get(), 6);
        // Each entry is type, order number and read flag, where "0" is unread; the seed has three
        // unread rows: IN-101, RM-201 and AL-401.
        String[][] expected = {{"Installation Order", "IN-101", "0"}, {"Removal Order", "RM-201", "0"},
                {"Re-Skin Order", "RS-301", "1"}, {"Add-On Removal", "IN-111", "1"},
                {"Alignment Order", "AL-401", "0"}, {"Reinstall order", "RI-511", "1"}};
        for (int i = 0; i < expected.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(expected[i][0], text(row, R.id.textView_itemNotification_type));
            assertEquals("Order No - " + expected[i][1], text(row, R.id.textView_itemNotification_orderNo));
            // Unread rows are drawn selected.
            assertEquals(expected[i][2].equals("0"), row.isSelected());
        }
    }

    @Test
    public void tappingAnUnreadOneMarksItReadAndOpensItsOrder() {
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class).setup();
        NotificationActivity activity = screen.get();
        RecyclerView list = open(activity, 6);
        // Row 1 is RM-201, which starts unread.
        list.getChildAt(1).performClick();
        // The tap is handled asynchronously, so the test waits until a started activity has been
        // recorded before reading it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertFalse(list.getChildAt(1).isSelected());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("RM-201", ((Orders.Order) started.getSerializableExtra("data")).getOrderNo());
        assertEquals("Pending", started.getStringExtra("statusType"));
        assertEquals("remove", started.getStringExtra("orderType"));
        // Three unread notifications minus the one just read leaves a push count of 2.
        assertEquals(2, SPAPP.get().getPushCount());

        // The server has it read: the screen opened again shows it so.
        screen.pause();
        // A newly built screen fetches the list again, so the unselected row reflects the server's
        // state rather than the old adapter.
        assertFalse(open(Robolectric.buildActivity(NotificationActivity.class).setup().get(), 6).getChildAt(1).isSelected());
    }

    @Test
    public void noNotificationsSaysSoAndAFailureIsAToast() {
        signIn("2");
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class).setup();
        TextView empty = screen.get().findViewById(R.id.textView_notification_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Pausing the first screen before building the second keeps two screens from being resumed
        // together.
        screen.pause();

        // Points the app at port 1 on loopback, where the request is expected to fail so the error
        // toast shows.
        SPAPP.get().setUrl("http://127.0.0.1:1/");
        Robolectric.buildActivity(NotificationActivity.class).setup();
        waitFor(() -> "There is a problem".equals(ShadowToast.getTextOfLatestToast()));
    }
}
