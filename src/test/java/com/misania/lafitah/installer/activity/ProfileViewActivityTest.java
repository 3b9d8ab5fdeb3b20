/*
 * Drives the profile screen against a local InstallerApiServer. Setup first logs in over a plain
 * HttpURLConnection, so the app's stored user matches the server's seeded record. The action_edit
 * menu item both opens the editor and submits it, and each test compares the screen with the
 * server's stored user and its uploads. takePhoto plays the camera's part: it writes a JPEG into
 * the file the capture intent names, then feeds the result back. tearDown takes the activity
 * through pause, stop and destroy, then stops the server.
 */
package com.misania.lafitah.installer.activity;

import static com.misania.lafitah.installer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.TestSupport;
import com.misania.lafitah.installer.model.User;
import com.misania.lafitah.installer.view.custom.SpinnerAutoComplete;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import apiserver.InstallerApiServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileViewActivityTest {

    private InstallerApiServer server;
    /**
     * Kept so tearDown can close the same activity instance the tests acted on.
     */
    private ActivityController<ProfileViewActivity> controller;
    private ProfileViewActivity activity;

    @Before
    public void setUp() throws IOException {
        // A server is started for each test, and pointAppAt aims the app's API calls at its URL.
        server = InstallerApiServer.start();
        TestSupport.pointAppAt(server);
        // The login form is posted directly rather than through the login screen; the JSON reply
        // is parsed into a User and stored as the current user, which the profile screen reads
        // when it opens.
        HttpURLConnection login = (HttpURLConnection) new URL(server.url() + "api.php?action=login").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write(("email=" + URLEncoder.encode(TestSupport.EMAIL, "UTF-8") + "&password=" + TestSupport.PASSWORD).getBytes());
        try (Reader in = new InputStreamReader(login.getInputStream())) {
            SPAPP.get().setUser(new Gson().fromJson(in, User.class));
        }
        controller = Robolectric.buildActivity(ProfileViewActivity.class).setup();
        activity = controller.get();
        // The profile arrives asynchronously, so setup waits for the seeded name to appear before
        // any test touches the views.
        waitFor(() -> "Sam Carter".equals(text(R.id.textView_profile_username)));
    }

    @After
    public void tearDown() {
        // The bus outlives the test: the screen leaves it as it would on a device.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void seededInstallersDetailsShow() {
        assertEquals(TestSupport.EMAIL, text(R.id.textView_profile_userEmail));
        // The address block joins street, city, state, country and postcode with newlines, then
        // the phone after "Ph : ".
        assertEquals("12 Oak Lane\nAustin\nTexas\nUnited States\n73301\nPh : 5125550142", text(R.id.textView_profile_address));
    }

    @Test
    public void changedNameCityAndPhoneAreSavedAndShown() {
        edit();
        ((TextView) activity.findViewById(R.id.editText_profile_username)).setText("Dana Reyes");
        ((TextView) activity.findViewById(R.id.editText_profile_phone)).setText("5125550199");
        // Typing "Da" narrows the city list to Dallas, which is then tapped in the drop-down.
        SpinnerAutoComplete city = activity.findViewById(R.id.autoCompleteTextView_city);
        city.setText("Da");
        // The adapter filters asynchronously; waiting for a single match means position 0 in the
        // drop-down is the intended city.
        waitFor(() -> city.getAdapter().getCount() == 1);
        city.showDropDown();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Clicking the drop-down item is what picks a city; typed text alone is refused, as the
        // next test shows.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The screen is now in edit mode, so the same menu item saves the changes.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        waitFor(() -> "Dana Reyes".equals(text(R.id.textView_profile_username)));

        JsonObject user = server.user("1");
        assertEquals("Dana Reyes", user.get("firstname").getAsString());
        assertEquals("112", user.get("city_id").getAsString());
        assertEquals("5125550199", user.get("phone").getAsString());
        // Only the city and phone lines change; the other lines keep their seeded values.
        assertEquals("12 Oak Lane\nDallas\nTexas\nUnited States\n73301\nPh : 5125550199", text(R.id.textView_profile_address));
    }

    @Test
    public void typedCityNotPickedIsRejectedAndBackLeavesEditMode() {
        edit();
        ((TextView) activity.findViewById(R.id.autoCompleteTextView_city)).setText("Dallas");
        // A city that was typed but not picked is refused with a toast, and the server keeps the
        // seeded city.
        shadowOf(activity).clickMenuItem(R.id.action_edit);

        assertEquals("Please select city", ShadowToast.getTextOfLatestToast());
        assertEquals("Austin", server.user("1").get("city").getAsString());
        // Back while editing returns to the view layout instead of leaving the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_profileView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_profileEdit).getVisibility());
    }

    @Test
    public void newCameraPhotoIsUploadedAsProfileImage() throws IOException {
        edit();
        takePhoto();
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        // The upload and the profile update both finish asynchronously, so the wait covers both a
        // non-empty profileurl and the return to the view layout.
        waitFor(() -> !server.user("1").get("profileurl").getAsString().isEmpty()
                && activity.findViewById(R.id.view_profileView).getVisibility() == View.VISIBLE);

        Map<String, byte[]> uploads = server.uploads();
        // The last key is taken as this test's upload, which presumes uploads() returns its keys
        // in the order they were stored.
        String name = uploads.keySet().toArray(new String[0])[uploads.size() - 1];
        assertEquals(server.url() + "uploads/" + name, server.user("1").get("profileurl").getAsString());
        // The app's cached user must carry the same URL the server stored, not only the server
        // record.
        assertEquals(server.url() + "uploads/" + name, SPAPP.get().getCurrentUser().getHeader().getProfileurl());
        Bitmap sent = BitmapFactory.decodeByteArray(uploads.get(name), 0, uploads.get(name).length);
        // The decoded upload is still 64 x 48, the size takePhoto wrote, so the image is sent at
        // its captured size.
        assertEquals(64, sent.getWidth());
        assertEquals(48, sent.getHeight());
    }

    @Test
    public void backDropsANewPhotoWithTheOtherEdits() throws IOException {
        // Counting first makes the final check independent of uploads the server already holds.
        int stored = server.uploads().size();
        edit();
        takePhoto();
        // Back discards the pending photo along with the other edits, so reopening and saving with
        // no changes must upload nothing.
        activity.onBackPressed();
        edit();
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        waitFor(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast())
                && activity.findViewById(R.id.view_profileView).getVisibility() == View.VISIBLE);
        assertEquals(stored, server.uploads().size());
    }

    /**
     * "Take Photo", then the camera writes a 64 x 48 JPEG to the file behind the uri.
     */
    private void takePhoto() throws IOException {
        // Both permissions are granted up front, so picking the first dialog item goes straight to
        // the capture intent instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        activity.findViewById(R.id.imageView_profileIvCamera).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Robolectric records the for-result intent instead of launching a camera, so the test
        // acts as the camera.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The uri's "external_files" root is the app's external files folder (res/xml/provider_paths.xml).
        try (OutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null), output.getPath().substring("/external_files".length())))) {
            // Writes a blank 64 x 48 JPEG at quality 90 into the file the app will read back.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // With EXTRA_OUTPUT set, the result carries no data, so the app has to read the photo from
        // the file it named.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    private void edit() {
        // Waiting for the edit layout keeps callers from setting fields before the switch has
        // happened.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        waitFor(() -> activity.findViewById(R.id.view_profileEdit).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
