/*
 * Drives the image picker under Robolectric. Three photos are put into the emulated media store, a
 * picker is opened from a bare host activity, and its albums and photos are tapped through the
 * RecyclerView. The PickListener writes picked paths and cancel calls into the test's fields, and
 * each test checks them after Done or back. Two more tests check that the existing-removal and
 * profile screens start the picker with their own pick limits. The profile test first logs in
 * against the in-memory API server that each test starts.
 */
package com.valmerex.imagepicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.TestSupport;
import com.misania.lafitah.installer.activity.ExistingRemovalActivity;
import com.misania.lafitah.installer.activity.ProfileViewActivity;
import com.misania.lafitah.installer.model.Orders;
import com.misania.lafitah.installer.model.User;
import com.valmerex.imagepicker.model.ImageEntry;
import com.valmerex.imagepicker.util.Picker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.InstallerApiServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {

    /**
     * JUnit makes a new instance for each test, so these start empty and zero. Within one test
     * they add up across every open call, which is why the third test expects two cancels.
     */
    private final List<String> mPaths = new ArrayList<>();
    /**
     * Paths from the store's DATA column for a.jpg, b.jpg and c.jpg. These are compared with
     * ImageEntry.path.
     */
    private String mA, mB, mC;
    private int mCancels;
    private InstallerApiServer mServer;

    @Before
    public void setUp() throws Exception {
        // A fresh server is started before each test and stopped in tearDown, so users, orders and
        // uploads changed by one test never reach the next.
        mServer = InstallerApiServer.start();
        TestSupport.pointAppAt(mServer);
        // Robolectric's media store files them by folder, as a device does: DCIM holds a (older)
        // and c (newer), Pictures holds b.
        mA = addImage("DCIM", "a.jpg", 100);
        mB = addImage("Pictures", "b.jpg", 200);
        mC = addImage("DCIM", "c.jpg", 300);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void pickingTwoPhotosOfOneAlbumHandsTheirPaths() {
        PickerActivity activity = open(2);
        assertEquals(2, list(activity).getAdapter().getItemCount());
        // Album 0 is expected to be DCIM, with its photo count in the label.
        assertEquals("DCIM (2)", ((TextView) item(activity, 0).findViewById(R.id.picker_name)).getText().toString());
        // Tapping an album replaces the album list with that album's photos, here the two in DCIM.
        tap(activity, 0);
        assertEquals(2, list(activity).getAdapter().getItemCount());
        tap(activity, 0);
        tap(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.picker_done);

        // In DCIM, c (the newer photo) sits at 0 and a at 1, so the paths come back as c then a,
        // and Done finishes the picker.
        assertEquals(Arrays.asList(mC, mA), mPaths);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aThirdPickIsRefusedUntilOneIsUnpicked() {
        PickerActivity activity = open(2);
        // Opens DCIM and picks c and a, which reaches the limit of 2. Back then returns to the
        // albums with both still picked.
        tap(activity, 0);
        tap(activity, 0);
        tap(activity, 1);
        activity.onBackPressed();
        // In Pictures the tap on b is refused with a toast, and b's check mark stays hidden.
        tap(activity, 1);
        tap(activity, 0);
        assertEquals("You can pick up to 2 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, item(activity, 0).findViewById(R.id.picker_check).getVisibility());

        activity.onBackPressed();
        // Reopens DCIM and taps c a second time, which unpicks it and frees a slot for b.
        tap(activity, 0);
        tap(activity, 0);
        activity.onBackPressed();
        tap(activity, 1);
        tap(activity, 0);
        assertEquals(View.VISIBLE, item(activity, 0).findViewById(R.id.picker_check).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.picker_done);

        // Unpicking c left a and b, in that order, and no cancel was reported along the way.
        assertEquals(Arrays.asList(mA, mB), mPaths);
        assertEquals(0, mCancels);
    }

    @Test
    public void backFromTheAlbumsOrDoneWithNoPickCancels() {
        PickerActivity activity = open(2);
        // The first back leaves the album for the album list, titled Albums, without finishing.
        // Only a back from the list cancels.
        tap(activity, 0);
        activity.onBackPressed();
        assertEquals("Albums", activity.getSupportActionBar().getTitle());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(1, mCancels);
        assertTrue(activity.isFinishing());

        // The listener fields carry over from the first picker, so Done with nothing picked counts
        // as the second cancel, not an empty success.
        activity = open(1);
        shadowOf(activity).clickMenuItem(R.id.picker_done);
        assertEquals(2, mCancels);
        assertTrue(mPaths.isEmpty());
    }

    @Test
    public void existingRemovalsChooseFromGalleryOpensThePicker() {
        // Robolectric grants no runtime permission by default, so read access to images is granted
        // before the screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExistingRemovalActivity.class)
                .putExtra("data", new Gson().fromJson("{\"order_id\":\"1\"}", Orders.Order.class)).putExtra("orderType", "get");
        ExistingRemovalActivity activity = Robolectric.buildActivity(ExistingRemovalActivity.class, intent).setup().get();
        // The before-photo button opens a dialog, and chooseFromGallery clicks its second row.
        activity.findViewById(R.id.button_existingRemoval_before).performClick();
        chooseFromGallery();

        // Robolectric records a started activity rather than launching it, so the intent is read
        // back and checked for its class and a limit of 2.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra(Picker.EXTRA_LIMIT, 0));
    }

    @Test
    public void profilesChooseFromGalleryOpensThePicker() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // Logs in over HTTP with TestSupport's credentials and stores the parsed reply as the
        // current user before the profile screen is built.
        String login = new OkHttpClient().newCall(new Request.Builder().url(mServer.url() + "api.php?action=login")
                .post(new FormBody.Builder().add("email", TestSupport.EMAIL).add("password", TestSupport.PASSWORD).build())
                .build()).execute().body().string();
        SPAPP.get().setUser(new Gson().fromJson(login, User.class));
        ProfileViewActivity activity = Robolectric.buildActivity(ProfileViewActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.textView_profile_username);
        // Waits until the username is shown, so edit is tapped only on a loaded profile.
        TestSupport.waitFor(() -> name.getText().length() > 0);
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        // The camera icon is clicked only once the edit view is visible.
        TestSupport.waitFor(() -> activity.findViewById(R.id.view_profileEdit).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.imageView_profileIvCamera).performClick();
        chooseFromGallery();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), started.getComponent().getClassName());
        // The profile picture allows a single pick.
        assertEquals(1, started.getIntExtra(Picker.EXTRA_LIMIT, 0));
    }

    /**
     * Inserts one image row into Robolectric's media store and returns the file path the store
     * gave it, read back from the DATA column.
     */
    private static String addImage(String folder, String name, long dateAdded) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder + "/");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Cleared so that the update writes DATE_ADDED alone and leaves the folder and name as
        // inserted.
        values.clear();
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        resolver.update(uri, values, null, null);
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * Opens a picker with the given limit from a bare host activity and returns it created,
     * started and resumed. Camera capture and videos are turned off, and the listener records into
     * mPaths and mCancels.
     */
    private PickerActivity open(int limit) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Picker.Builder(host, new Picker.PickListener() {
            @Override
            public void onPickedSuccessfully(ArrayList<ImageEntry> images) {
                for (ImageEntry image : images) mPaths.add(image.path);
            }

            @Override
            public void onCancel() {
                mCancels++;
            }
        }, R.style.AppTheme_NoActionBar).setLimit(limit).disableCaptureImageFromCamera()
                .setPhotosEnabled(true).setVideosEnabled(false).build().startActivity();
        // The host's startActivity only records the intent, so the picker is built by hand from
        // that intent.
        return Robolectric.buildActivity(PickerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView list(PickerActivity activity) {
        return activity.findViewById(R.id.picker_recyclerView);
    }

    private static View item(PickerActivity activity, int position) {
        // Runs pending main-looper work first so the rows are laid out.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and the next
        // call would then throw.
        shadowOf(Looper.getMainLooper()).idle();
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(PickerActivity activity, int position) {
        item(activity, position).performClick();
    }

    /**
     * Takes the latest dialog to be an AlertDialog of image sources and clicks its row at position
     * 1, the second entry.
     */
    private static void chooseFromGallery() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
    }
}
