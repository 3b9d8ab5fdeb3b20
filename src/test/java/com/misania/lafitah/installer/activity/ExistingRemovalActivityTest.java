/*
 * Drives ExistingRemovalActivity, the add-on removal screen, against an InstallerApiServer. setUp
 * signs in the seeded installer and looks up installed order "111", which open() passes as the
 * "data" extra unless a test supplies its own. Helpers act as the user: photo() answers the photo
 * dialog and acts as the camera by writing a distinct JPEG into the file the camera intent names,
 * add() fills and adds one removal row, and submit() presses submit and waits for
 * OrderDetailsActivity to be started. The tests compare the server's new uploads and last add-on
 * removals with mPhotos, in the order the photos were taken.
 */
package com.misania.lafitah.installer.activity;

import static com.misania.lafitah.installer.TestSupport.EMAIL;
import static com.misania.lafitah.installer.TestSupport.PASSWORD;
import static com.misania.lafitah.installer.TestSupport.pointAppAt;
import static com.misania.lafitah.installer.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.api.ApiSuccessListener;
import com.misania.lafitah.installer.model.Orders;
import com.misania.lafitah.installer.model.User;
import com.misania.lafitah.installer.utils.BusProvider;
import com.misania.lafitah.installer.utils.FileUtils;
import com.misania.lafitah.installer.view.adapter.OrdersAdapter;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.InstallerApiServer;

@RunWith(RobolectricTestRunner.class)
public class ExistingRemovalActivityTest {

    private InstallerApiServer mServer;
    private Orders.Order mOrder;
    /**
     * Holds the latest bus reply. onReply sets it only while this test object is registered, which
     * happens only in setUp.
     */
    private ApiSuccessListener<?> mReply;
    /**
     * Every screen a test opens, so tearDown can pause each one.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    /**
     * JPEG bytes of each photo in the order taken. Index i is compared with the i-th new upload on
     * the server.
     */
    private final List<byte[]> mPhotos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mServer = InstallerApiServer.start();
        pointAppAt(mServer);
        // Grants the camera and image permissions up front, so the screen's permission checks pass
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // The test object listens only for setUp's own two replies and unregisters at the end, so
        // replies to the screens' requests cannot overwrite mReply.
        BusProvider.getInstance().register(this);
        SPAPP.get().loginUser(map("email", EMAIL, "password", PASSWORD));
        // The login reply's body is stored as the signed-in user, which the screen's requests rely
        // on.
        SPAPP.get().setUser((User) await().response.body());
        // The completed installations as the orders list gets them.
        SPAPP.get().getOrders(map("action", "installorder", "user_id", "1", "page_no", "1", "search", "installed"), 1);
        for (Orders.Order order : ((Orders) await().response.body()).getInstalled()) {
            // If no installed order has id "111", mOrder stays null, and open() then passes null
            // as data.
            if (order.getOrderId().equals("111")) mOrder = order;
        }
        BusProvider.getInstance().unregister(this);
    }

    @After
    public void tearDown() {
        // Paused screens leave the app-wide bus, so they see no later test's replies.
        for (ActivityController<?> controller : mControllers) controller.pause();
        mServer.stop();
    }

    @Subscribe
    public void onReply(ApiSuccessListener<?> reply) {
        // Each reply replaces the last one. await() clears the field first, so it cannot return a
        // stale reply.
        mReply = reply;
    }

    @Test
    public void twoRemovalsWithPhotosReachTheServerInOrderAndTheDetailsOpen() {
        // Both extras are meant to reach the details screen; statusType is checked after submit.
        ExistingRemovalActivity activity = open(new Intent().putExtra("statusType", "Completed").putExtra("orderType", "get"));
        add(activity, "Sign by the gate");
        ((AppCompatSpinner) activity.findViewById(R.id.spinner_existingRemoval_templateSize)).setSelection(1);
        ((AppCompatSpinner) activity.findViewById(R.id.spinner_existingRemoval_type)).setSelection(1);
        // With the rider option, the second row is sent with is_rider '1'.
        activity.findViewById(R.id.radioButton_withRider).performClick();
        add(activity, "Rider on the corner");
        // New uploads are found by their position after this count, which relies on uploads()
        // keeping insertion order.
        int seeded = mServer.uploads().size();

        Intent details = submit(activity);

        // The four new names are the before and after photos of row one, then of row two, matching
        // mPhotos in order.
        List<String> names = new ArrayList<>(mServer.uploads().keySet()).subList(seeded, seeded + 4);
        for (int i = 0; i < 4; i++) assertArrayEquals(mPhotos.get(i), mServer.uploads().get(names.get(i)));
        // The first row went in with both spinners at their first entries, which gives print_type
        // and signtemplate_id '1'. The second went in after setSelection(1), which gives '2'.
        assertEquals(new Gson().fromJson("[{is_rider:'0',before_images:['" + names.get(0) + "'],after_images:['" + names.get(1)
                + "'],comments:'Sign by the gate',print_type:'1',signtemplate_id:'1'},{is_rider:'1',before_images:['" + names.get(2)
                + "'],after_images:['" + names.get(3) + "'],comments:'Rider on the corner',print_type:'2',signtemplate_id:'2'}]",
                JsonArray.class), mServer.lastAddOnRemovals());
        assertEquals("Completed", details.getStringExtra("statusType"));
        // The order handed to the details screen has two more removals than the one the test
        // started with.
        assertEquals(mOrder.getAddOnRemovals().size() + 2, ((Orders.Order) details.getSerializableExtra("data")).getAddOnRemovals().size());
    }

    @Test
    public void aSubmitThatFailedAfterThePhotosWentUpSendsThemAgain() {
        // The connection drops once both photos are up, so the submit itself fails.
        Object dropAfterUploads = new Object() {
            // Counts the mediaUpload replies seen. At the second one, the app's url is switched to
            // port 1 on loopback, where nothing listens, so the submit that follows fails.
            int uploads;

            @Subscribe
            public void onUpload(ApiSuccessListener<?> reply) {
                if (reply.tag.equals("mediaUpload") && ++uploads == 2) SPAPP.get().setUrl("http://127.0.0.1:1/");
            }
        };
        BusProvider.getInstance().register(dropAfterUploads);
        ExistingRemovalActivity activity = open(new Intent().putExtra("orderType", "get"));
        add(activity, "Sign by the gate");
        activity.findViewById(R.id.button_addOnRemoval_submit).performClick();
        // Waits until the failed submit shows the API error toast; the screen stays open.
        waitFor(() -> activity.getString(R.string.error_api_call).equals(ShadowToast.getTextOfLatestToast()));
        BusProvider.getInstance().unregister(dropAfterUploads);
        // Points the app back at the real server and retries on the same screen with the same
        // rows.
        SPAPP.get().setUrl(mServer.url());
        int seeded = mServer.uploads().size();

        submit(activity);

        // Two new uploads appear after the retry, so the photos are uploaded again rather than
        // taken from the failed attempt.
        List<String> names = new ArrayList<>(mServer.uploads().keySet()).subList(seeded, seeded + 2);
        for (int i = 0; i < 2; i++) assertArrayEquals(mPhotos.get(i), mServer.uploads().get(names.get(i)));
        // The retried submit must reference the newly uploaded name.
        assertEquals(names.get(0), mServer.lastAddOnRemovals().get(0).getAsJsonObject().getAsJsonArray("before_images").get(0).getAsString());
    }

    @Test
    public void addChecksTheCommentAndBothPhotos() {
        ExistingRemovalActivity activity = open(new Intent());
        activity.findViewById(R.id.button_existingRemoval_add).performClick();
        // The checks run in order, first comment, then before photo, then after photo, so each
        // press shows the next missing item. The double spaces match the app's messages.
        assertEquals("Please enter your comment", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editText_existingRemoval_comment)).setText("Bent post");
        activity.findViewById(R.id.button_existingRemoval_add).performClick();
        assertEquals("Please attach Before  removal image", ShadowToast.getTextOfLatestToast());
        photo(activity, R.id.button_existingRemoval_before);
        activity.findViewById(R.id.button_existingRemoval_add).performClick();
        assertEquals("Please attach After  removal image", ShadowToast.getTextOfLatestToast());
        // Failed validation adds no row.
        assertEquals(0, rows(activity).getAdapter().getItemCount());
    }

    @Test
    public void anOrderWithoutPrintTypesAndSizesAddsNothing() {
        JsonObject order = mServer.order("111");
        order.remove("printtype");
        // With print types and sizes removed, the screen has nothing to fill its spinners with.
        // The order goes in as data, so open() does not substitute mOrder.
        order.remove("sizes");
        ExistingRemovalActivity activity = open(new Intent().putExtra("data", new Gson().fromJson(order, Orders.Order.class)));
        add(activity, "Faded sign");
        assertEquals("Please select type and size", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(activity).getAdapter().getItemCount());
    }

    @Test
    public void editChangesAListedRemovalAndDeleteDropsIt() {
        ExistingRemovalActivity activity = open(new Intent());
        add(activity, "Old text");
        // Edit loads the row back into the form.
        menu(activity, "Edit");
        EditText comment = activity.findViewById(R.id.editText_existingRemoval_comment);
        assertEquals("Old text", comment.getText().toString());
        comment.setText("New text");
        ((AppCompatSpinner) activity.findViewById(R.id.spinner_existingRemoval_templateSize)).setSelection(1);
        // Adding after Edit replaces the edited row, so the count stays at 1.
        activity.findViewById(R.id.button_existingRemoval_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(activity).getAdapter().getItemCount());
        assertEquals("Comment:  New text", rowText(activity, R.id.textView_itemExistingRemoval_comments));
        // The second size entry, index 1, is shown as 24 x 36.
        assertEquals("Size:  24 x 36", rowText(activity, R.id.textView_itemExistingRemoval_size));

        menu(activity, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(activity).getAdapter().getItemCount());
    }

    @Test
    public void theListRowPopupOpensARemovalThatSubmits() {
        // A plain host activity holds the list, so the popup it shows and the intent it starts can
        // be read from the host's shadow.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        OrdersAdapter adapter = new OrdersAdapter("get", "Completed", new ArrayList<>(Arrays.asList(mOrder)));
        adapter.setItemListingType(false);
        RecyclerView list = new RecyclerView(host.get());
        list.setLayoutManager(new LinearLayoutManager(host.get()));
        list.setAdapter(adapter);
        host.get().setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // The order's row sits at adapter position 1; its more button opens the popup.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageButton_itemOrderList_more).performClick();
        click("Add on Removal");
        // The intent the popup item started. open() points it at the screen class and keeps its
        // extras, including its own data.
        Intent opened = shadowOf(host.get()).getNextStartedActivity();

        ExistingRemovalActivity activity = open(opened);
        add(activity, "Faded sign");
        Intent details = submit(activity);

        // orderType "get", passed in through the adapter, must reach the details screen.
        assertEquals("get", details.getStringExtra("orderType"));
        assertEquals(1, mServer.lastAddOnRemovals().size());
    }

    private ExistingRemovalActivity open(Intent intent) {
        // setClass replaces any component already set on the intent.
        intent.setClass(RuntimeEnvironment.getApplication(), ExistingRemovalActivity.class);
        if (!intent.hasExtra("data")) intent.putExtra("data", mOrder);
        // setup() takes the screen through create, start and resume, so its views and listeners
        // are ready.
        ActivityController<ExistingRemovalActivity> controller = Robolectric.buildActivity(ExistingRemovalActivity.class, intent).setup();
        mControllers.add(controller);
        return controller.get();
    }

    /**
     * Takes a before and an after photo, types the comment and presses Add.
     */
    private void add(ExistingRemovalActivity activity, String comment) {
        photo(activity, R.id.button_existingRemoval_before);
        photo(activity, R.id.button_existingRemoval_after);
        ((EditText) activity.findViewById(R.id.editText_existingRemoval_comment)).setText(comment);
        activity.findViewById(R.id.button_existingRemoval_add).performClick();
        // Runs posted work so the new row is bound before anything reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * "Take Photo", then the camera writes a JPEG of its own colour to the file behind the uri.
     */
    private void photo(ExistingRemovalActivity activity, int button) {
        activity.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The blue value steps by 40 with each photo, so photo n is 0xff000000 plus 40n and every
        // photo encodes to different bytes.
        bitmap.eraseColor(0xff000000 + mPhotos.size() * 40);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file goes in the app's Image folder under the uri's last segment, which is where the
        // screen reads the camera output.
        try (OutputStream out = new FileOutputStream(new File(FileUtils.fileDirectoryGenerator("Image"), uri.getLastPathSegment()))) {
            out.write(bytes.toByteArray());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        mPhotos.add(bytes.toByteArray());
        // RESULT_OK with no data, as a camera reports when it has written to EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private Intent submit(ExistingRemovalActivity activity) {
        activity.findViewById(R.id.button_addOnRemoval_submit).performClick();
        // The screen finishes only after a successful submit, so a failing submit ends in
        // waitFor's timeout.
        waitFor(activity::isFinishing);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        return details;
    }

    private void menu(ExistingRemovalActivity activity, String item) {
        // The close button of the first row opens that row's popup menu.
        rows(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageButton_itemExistingRemoval_close).performClick();
        click(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the item of that text in the latest popup menu.
     */
    private static void click(String item) {
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView view = (TextView) menu.getAdapter().getView(i, null, menu);
            // The loop does not stop at a match, so every item with that text is clicked.
            if (view.getText().toString().equals(item)) menu.performItemClick(view, i, i);
        }
    }

    private static RecyclerView rows(ExistingRemovalActivity activity) {
        return activity.findViewById(R.id.recyclerView_existingRemoval);
    }

    private static String rowText(ExistingRemovalActivity activity, int id) {
        return ((TextView) rows(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString();
    }

    private ApiSuccessListener<?> await() {
        // Cleared before waiting, so only a reply that arrives after this call ends the wait.
        mReply = null;
        waitFor(() -> mReply != null);
        return mReply;
    }

    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<>();
        // Reads the arguments as key, value pairs. map("email", EMAIL, "password", PASSWORD) gives
        // two entries.
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }
}
