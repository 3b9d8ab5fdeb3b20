/*
 * Tests OrderDetailsActivity against a local InstallerApiServer: the add-on removal list,
 * alignment items, the date label for each status and type, the photo pager, and completing an
 * order with camera photos, including a completion the server refuses. setUp starts the server,
 * grants camera and media permissions, and signs in through SPAPP.loginUser. fetch gets an order
 * through SPAPP.orderDetails, and start hands that order to the screen with status and type
 * extras. reply turns any SPAPP request into a blocking call by waiting for its tagged answer on
 * the Otto bus. Every controller goes into opened so that tearDown can close the screens before
 * the server stops, and takePhoto stands in for the camera app.
 */
package com.misania.lafitah.installer.activity;

import static com.misania.lafitah.installer.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.TestSupport;
import com.misania.lafitah.installer.api.ApiSuccessListener;
import com.misania.lafitah.installer.model.CompletedRemoval;
import com.misania.lafitah.installer.model.Orders;
import com.misania.lafitah.installer.model.User;
import com.misania.lafitah.installer.utils.BusProvider;
import com.misania.lafitah.installer.utils.FileUtils;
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
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.InstallerApiServer;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every screen that openOrders and start build, in the order they were built, so
     * tearDown can close each of them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private InstallerApiServer server;

    @Before
    public void setUp() throws Exception {
        server = InstallerApiServer.start();
        TestSupport.pointAppAt(server);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        Map<String, String> login = params("email", TestSupport.EMAIL, "password", TestSupport.PASSWORD);
        // The login reply's body is the User itself, so it is cast and stored in SPAPP directly.
        SPAPP.get().setUser((User) reply("loginUser", () -> SPAPP.get().loginUser(login)));
    }

    @After
    public void tearDown() {
        // The bus outlives the test: screens leave it as Android would close them.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void completedInstallationListsBothAddOnRemovalsAndOpensOne() {
        // A second add-on removal (Double sided, 24 x 36) asked for as ExistingRemovalActivity sends it.
        String removals = "[{\"print_type\":\"2\",\"signtemplate_id\":\"2\",\"is_rider\":\"0\",\"comments\":\"Old banner\","
                + "\"before_images\":[\"sign1.png\"],\"after_images\":[\"install1.png\"]}]";
        // The seed already has an approved removal for order 111 (R1), so this request adds a
        // pending one (R2).
        reply("addOnRemovalRequest", () -> SPAPP.get().addOnRemovalRequest(params("order_id", "111", "removals", removals)));

        OrderDetailsActivity activity = open("111", "Completed", "get");
        RecyclerView rows = activity.findViewById(R.id.recyclerView_orderDetails_removals);
        assertEquals(2, rows.getChildCount());
        // row joins the texts of the given views with single spaces, so "IN-111-R1" and "Approved"
        // become "IN-111-R1 Approved".
        assertEquals("IN-111-R1 Approved", row(rows, 0, R.id.textView_completeExistingRemoval_orderNumber, R.id.textView_completeExistingRemoval_status));
        assertEquals("IN-111-R2 Pending", row(rows, 1, R.id.textView_completeExistingRemoval_orderNumber, R.id.textView_completeExistingRemoval_status));

        rows.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompletedRemovalViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("IN-111-R2", intent.getStringExtra("orderNumber"));
        assertEquals("Pending", intent.getStringExtra("status"));
        List<String> photos = new ArrayList<>();
        // Each image is flattened to its type and URL: type 0 holds the before photo and type 1
        // the after photo, served under the server's uploads/ path.
        for (Orders.Image image : ((CompletedRemoval) intent.getSerializableExtra("removal")).getRemovalImages()) {
            photos.add(image.getType() + " " + image.getImageUrl());
        }
        assertEquals(Arrays.asList("0 " + server.url() + "uploads/sign1.png", "1 " + server.url() + "uploads/install1.png"), photos);
    }

    @Test
    public void alignmentOrderListsItsItemsAndDatesFollowStatusAndType() {
        OrderDetailsActivity activity = open("411", "Completed", "alignment");
        RecyclerView items = activity.findViewById(R.id.recyclerView_orderDetails_alignment);
        assertEquals(2, items.getChildCount());
        assertEquals("Single sided Size: 18 x 24 Quantity: 2", row(items, 0, R.id.textView_printType, R.id.textView_size, R.id.textView_quantity));
        assertEquals("Double sided Size: 24 x 36 Quantity: 1", row(items, 1, R.id.textView_printType, R.id.textView_size, R.id.textView_quantity));
        assertEquals("Installed Date : 2024-06-08", text(activity, R.id.textView_orderDetails_date));
        // Alignment orders hide the removals list.
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView_orderDetails_removals).getVisibility());

        // The label follows status and type: a pending removal shows its estimated date, and
        // rejected or cancelled orders show the date of that outcome.
        assertEquals("Est. Removal Date : 2024-06-06", text(open("201", "Pending", "remove"), R.id.textView_orderDetails_date));
        assertEquals("Rejected Date : 2024-06-14", text(open("221", "Rejected", "remove"), R.id.textView_orderDetails_date));
        assertEquals("Cancelled Date : 2024-05-30", text(open("121", "Cancelled", "get"), R.id.textView_orderDetails_date));
    }

    @Test
    public void tappingAPhotoOpensThePagerAtThatPhoto() {
        OrderDetailsActivity activity = open("111", "Completed", "get");
        RecyclerView photos = activity.findViewById(R.id.recyclerView_orderDetails_images);
        // Clicks the second photo, so the pager must open at position 1 of the two-image list.
        photos.getChildAt(1).findViewById(R.id.imageView).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(Arrays.asList(server.url() + "uploads/sign2.png", server.url() + "uploads/install1.png"),
                intent.getStringArrayListExtra("images"));
    }

    @Test
    public void pendingOrderIsCompletedWithTwoPhotos() throws IOException {
        // Opens the orders list first so the test can check that completing the order closes it as
        // well.
        OrdersActivity list = openOrders("get");
        OrderDetailsActivity activity = open("101", "Pending", "get");
        // Counts the seeded uploads so the test can show that the first tap, made with no photo,
        // sends nothing and the second sends exactly two files.
        int seeded = server.uploads().size();
        activity.findViewById(R.id.button_orderDetails_complete).performClick();
        assertEquals("Please add a photo of the completed work", ShadowToast.getTextOfLatestToast());
        assertEquals(seeded, server.uploads().size());

        // The two photos differ in colour, so their JPEG bytes differ and each upload can be
        // matched to its photo.
        List<byte[]> photos = Arrays.asList(takePhoto(activity, Color.RED), takePhoto(activity, Color.BLUE));
        activity.findViewById(R.id.button_orderDetails_complete).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Order completed successfully", ShadowToast.getTextOfLatestToast());
        // The list it was opened from still offers the order, so it is closed too.
        assertTrue(list.isFinishing());

        // Relies on uploads() keeping insertion order, so the two new names come right after the
        // seeded ones, in the order the photos were sent.
        List<String> names = new ArrayList<>(server.uploads().keySet()).subList(seeded, seeded + 2);
        assertArrayEquals(photos.get(0), server.uploads().get(names.get(0)));
        assertArrayEquals(photos.get(1), server.uploads().get(names.get(1)));
        // Fetches page 1 of installed orders again and collects the image URLs stored for order
        // 101, which must be exactly the two new uploads.
        Orders orders = (Orders) reply("orders", () -> SPAPP.get().getOrders(
                params("action", "installorder", "user_id", "1", "page_no", "1", "search", "installed"), 1));
        List<String> installed = new ArrayList<>();
        for (Orders.Order order : orders.getInstalled()) {
            if (order.getOrderId().equals("101")) {
                for (Orders.Image image : order.getInstalledImage()) installed.add(image.getImageUrl());
            }
        }
        assertEquals(Arrays.asList(server.url() + "uploads/" + names.get(0), server.url() + "uploads/" + names.get(1)), installed);
    }

    @Test
    public void refusedCompletionKeepsTheScreenAndSaysSo() throws IOException {
        // The copy is fetched while order 102 is still pending, so the screen is started with
        // stale data.
        Orders.Order stale = fetch("102");
        // Completed meanwhile from elsewhere, after this screen's copy was fetched.
        HashMap<String, String> other = new HashMap<>(params("action", "completeorder", "user_id", "1", "order_id", "102"));
        // Completes order 102 directly with one existing image, so the server refuses the screen's
        // later attempt.
        reply("completeOrder", () -> SPAPP.get().completeOrder(other, new ArrayList<>(Collections.singletonList("install1.png"))));
        OrdersActivity list = openOrders("get");
        OrderDetailsActivity activity = start(stale, "Pending", "get");

        takePhoto(activity, Color.GREEN);
        activity.findViewById(R.id.button_orderDetails_complete).performClick();
        waitFor(() -> "This order is not pending".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(list.isFinishing());
        // The photo the user picked stays selected, and the server still holds only the single
        // image from the other completion.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView_orderDetails_selected)).getAdapter().getItemCount());
        assertEquals(1, server.order("102").getAsJsonArray("installedimage").size());
    }

    /**
     * Takes a photo as the camera app would: writes a JPEG to the file behind the uri the screen hands over.
     */
    private byte[] takePhoto(OrderDetailsActivity activity, int color) throws IOException {
        activity.findViewById(R.id.button_orderDetails_addPhoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The 40 x 40 bitmap is filled with the given colour and compressed as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes into FileUtils' "Image" directory under the uri's last path segment, taken to be
        // the file the screen created for the camera.
        try (OutputStream out = new FileOutputStream(new File(FileUtils.fileDirectoryGenerator("Image"), uri.getLastPathSegment()))) {
            out.write(bytes.toByteArray());
        }
        // Delivers RESULT_OK with no data intent, so the screen has to read the file it handed out
        // rather than anything in the result.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // Returns the exact bytes written so they can be compared with what the server stores.
        return bytes.toByteArray();
    }

    private OrdersActivity openOrders(String orderType) {
        opened.add(Robolectric.buildActivity(OrdersActivity.class, new Intent(app, OrdersActivity.class).putExtra("orderType", orderType)).setup());
        return (OrdersActivity) opened.get(opened.size() - 1).get();
    }

    private OrderDetailsActivity open(String orderId, String statusType, String orderType) {
        return start(fetch(orderId), statusType, orderType);
    }

    private OrderDetailsActivity start(Orders.Order order, String statusType, String orderType) {
        Intent intent = new Intent(app, OrderDetailsActivity.class).putExtra("data", order)
                .putExtra("statusType", statusType).putExtra("orderType", orderType);
        opened.add(Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup());
        return (OrderDetailsActivity) opened.get(opened.size() - 1).get();
    }

    /**
     * The order as the app gets it from orderdetails, parsed as ExistingRemovalActivity does.
     */
    private Orders.Order fetch(String orderId) {
        // The reply body is parsed into Orders.Order with Gson, the same way the screen's own
        // callers would receive it.
        JsonElement body = (JsonElement) reply("order_details", () -> SPAPP.get().orderDetails(params("user_id", "1", "order_id", orderId), 0));
        return new Gson().fromJson(body, Orders.Order.class);
    }

    /**
     * Sends a request through SPAPP and returns the body of its reply, taken from the bus.
     */
    private static Object reply(String tag, Runnable request) {
        // A one-element array lets the anonymous subscriber hand the body back to this method.
        Object[] body = new Object[1];
        Object subscriber = new Object() {
            @Subscribe
            public void onReply(ApiSuccessListener<?> response) {
                // Only replies with the matching tag are kept, because replies to other requests,
                // such as those of open screens, pass over the same bus.
                if (response.tag.equals(tag)) body[0] = response.response.body();
            }
        };
        // The subscriber is registered before the request runs, so a fast reply cannot be missed.
        BusProvider.getInstance().register(subscriber);
        request.run();
        // A matching reply whose body is null does not end the wait.
        waitFor(() -> body[0] != null);
        BusProvider.getInstance().unregister(subscriber);
        return body[0];
    }

    private static Map<String, String> params(String... pairs) {
        Map<String, String> params = new HashMap<>();
        // Arguments are read as key, value pairs: an odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its later
        // value.
        for (int i = 0; i < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
        return params;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(RecyclerView list, int position, int... ids) {
        StringBuilder row = new StringBuilder();
        // The space is added only before the second and later texts, so the result has no leading
        // or trailing separator.
        for (int id : ids) row.append(row.length() > 0 ? " " : "").append(((TextView) list.getChildAt(position).findViewById(id)).getText());
        return row.toString();
    }
}
