/*
 * Tests the login screen and the home screen against a local InstallerApiServer. open builds each
 * activity and records it, so tearDown can pause, stop and destroy it, taking it off the app's
 * Otto bus, which outlives the test. signIn opens the login screen, and submit fills the form and
 * clicks login. LoginReplies subscribes to the same bus and collects loginUser replies, which
 * shows how many login requests were actually answered. The tests cover good and bad credentials,
 * empty fields, skipping the form for a stored user, and the home screen's buttons and menu.
 */
package com.misania.lafitah.installer.activity;

import static com.misania.lafitah.installer.TestSupport.EMAIL;
import static com.misania.lafitah.installer.TestSupport.PASSWORD;
import static com.misania.lafitah.installer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.TestSupport;
import com.misania.lafitah.installer.api.ApiSuccessListener;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.InstallerApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    private InstallerApiServer mServer;
    /**
     * Every activity opened through open() is kept here for tearDown.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    /**
     * Counts the login replies on the app's bus.
     */
    public static class LoginReplies {
        final List<User> users = new ArrayList<>();

        @Subscribe
        public void onReply(ApiSuccessListener<User> event) {
            // Only replies tagged loginUser are collected; other ApiSuccessListener events on the
            // bus are ignored.
            if (event.tag.equals("loginUser")) users.add(event.response.body());
        }
    }

    @Before
    public void setUp() throws Exception {
        mServer = InstallerApiServer.start();
        TestSupport.pointAppAt(mServer);
    }

    @After
    public void tearDown() {
        // The bus outlives the test: screens leave it as Android would close them.
        for (ActivityController<?> controller : mOpened) controller.pause().stop().destroy();
        mServer.stop();
    }

    private <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        mOpened.add(controller);
        return controller.get();
    }

    private LoginActivity signIn(String email, String password) {
        return submit(open(LoginActivity.class), email, password);
    }

    private static LoginActivity submit(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.editText_login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.editText_login_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        return activity;
    }

    private static String started(Intent intent) {
        // Returns null when nothing was started and the class name otherwise, so "no screen
        // opened" can be checked with assertNull.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void goodCredentialsOpenHomeAndStoreTheUser() {
        LoginActivity activity = signIn(EMAIL, PASSWORD);
        // The login reply arrives asynchronously; a stored current user is the sign that it has
        // been handled.
        waitFor(() -> SPAPP.get().getCurrentUser() != null);

        assertEquals("1", SPAPP.get().getCurrentUser().getHeader().getUserId());
        // The user is also written to the "sharedPref" preferences under "userInfo", so its stored
        // text contains the email.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("sharedPref", 0)
                .getString("userInfo", "").contains(EMAIL));
        assertEquals(MainActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
        // The login screen finishes after starting the home screen, so back does not return to the
        // form.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersTextAndStaysOnTheForm() {
        LoginActivity activity = signIn(EMAIL, "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The toast shows the server's message text as sent.
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(SPAPP.get().getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        LoginReplies replies = new LoginReplies();
        BusProvider.getInstance().register(replies);
        LoginActivity activity = signIn("", PASSWORD);
        // An empty field is caught on the device with a toast; the second empty submission raises
        // the count to two.
        assertEquals("Please enter email and password", ShadowToast.getTextOfLatestToast());
        submit(activity, EMAIL, "");
        assertEquals(2, ShadowToast.shownToastCount());

        // The form still works, and its one request is the only one the server answered.
        submit(activity, EMAIL, PASSWORD);
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
        // A single loginUser reply shows that the two empty submissions sent no request.
        assertEquals(1, replies.users.size());
        BusProvider.getInstance().unregister(replies);
    }

    @Test
    public void aStoredUserSkipsTheForm() {
        LoginReplies replies = new LoginReplies();
        BusProvider.getInstance().register(replies);
        Map<String, String> data = new HashMap<>();
        data.put("email", EMAIL);
        data.put("password", PASSWORD);
        // The app's loginUser posts its reply to the bus, so the test captures the User through
        // LoginReplies and stores it with setUser, as a saved session would.
        SPAPP.get().loginUser(data);
        waitFor(() -> !replies.users.isEmpty());
        BusProvider.getInstance().unregister(replies);
        SPAPP.get().setUser(replies.users.get(0));

        // With a user already stored, the login screen starts the home screen and finishes without
        // inflating the form, so button_login is absent.
        LoginActivity activity = open(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
        assertNull(activity.findViewById(R.id.button_login));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachTypeButtonOpensOrdersWithItsTypeAndTheMenuItsScreens() {
        MainActivity activity = open(MainActivity.class);
        // The home layout's first child is a LinearLayout holding the type buttons in order.
        LinearLayout buttons = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Each row pairs a button label with the orderType extra the orders screen should receive.
        String[][] types = {{"Installation", "get"}, {"Removal", "remove"}, {"Re-Skin", "reskin"},
                {"Alignment", "alignment"}, {"Reinstall", "reinstall"}};
        assertEquals(types.length, buttons.getChildCount());
        for (int i = 0; i < types.length; i++) {
            Button button = (Button) buttons.getChildAt(i);
            assertEquals(types[i][0], button.getText().toString());
            button.performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(OrdersActivity.class.getName(), started(intent));
            assertEquals(types[i][1], intent.getStringExtra("orderType"));
        }

        // The menu's profile and notifications items each open their own screen.
        shadowOf(activity).clickMenuItem(R.id.action_profile);
        assertEquals(ProfileViewActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
        shadowOf(activity).clickMenuItem(R.id.action_notifications);
        assertEquals(NotificationActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
    }
}
