/*
 * Loads the user's notifications once, on create, into a list shared with the adapter. A tap asks
 * for that notification's order and passes the row position with the request. Two bus handlers
 * take JsonObject replies by tag. "notifications" fills the list and the empty label.
 * "order_details" turns the reply into an Order, derives its status and order type, and opens
 * OrderDetailsActivity. A failure of either request dismisses the dialog and shows one general
 * message.
 */
package com.misania.lafitah.installer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.api.ApiFailureListener;
import com.misania.lafitah.installer.api.ApiSuccessListener;
import com.misania.lafitah.installer.model.NotificationItem;
import com.misania.lafitah.installer.model.Orders;
import com.misania.lafitah.installer.utils.Constants;
import com.misania.lafitah.installer.view.adapter.RvNotificationAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the signed-in user's notifications; a tap marks one read and opens its order.
 */
public class NotificationActivity extends BaseActivity implements RvNotificationAdapter.OnNotificationClickListener {

    /**
     * The order type of each notification type, "1" first; an add-on removal ("4") is asked for
     * on an installation order.
     */
    private static final String[] ORDER_TYPES = {Constants.ORDER_NEW, Constants.ORDER_REMOVAL,
            Constants.ORDER_RESKIN, Constants.ORDER_NEW, Constants.ORDER_ALIGNMENT, Constants.ORDER_REINSTALL};

    /**
     * The adapter is given this same list instance, so appending here and then calling
     * notifyDataSetChanged refreshes the rows.
     */
    private final ArrayList<NotificationItem> mNotifications = new ArrayList<>();
    private RvNotificationAdapter mAdapter;
    private TextView tvEmpty;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_notification;
    }

    @Override
    protected String getActionBarTitle() {
        return "Notifications";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvEmpty = findViewById(R.id.textView_notification_empty);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_notification);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RvNotificationAdapter(mNotifications);
        recyclerView.setAdapter(mAdapter);

        showProgress();
        Map<String, String> options = new HashMap<>();
        // Needs a signed-in user, because getCurrentUser is read without a null check.
        options.put("user_id", SPAPP.get().getCurrentUser().getHeader().getUserId());
        SPAPP.get().getNotifications(options);
    }

    @Override
    public void onNotificationClick(NotificationItem notificationItem, int position) {
        // The adapter's row update runs before the request is sent, so it takes effect even when
        // the details request later fails.
        mAdapter.updateItemView(position);
        showProgress();
        Map<String, String> options = new HashMap<>();
        options.put("user_id", SPAPP.get().getCurrentUser().getHeader().getUserId());
        options.put("order_id", notificationItem.getOrderId());
        options.put("type", notificationItem.getNotificationType());
        // The flag tells the details call that the request comes from a notification.
        options.put("is_notification", "1");
        // The position comes back on the reply, to find the notification's order type.
        SPAPP.get().orderDetails(options, position);
    }

    @Subscribe
    public void onHttpNotifications(ApiSuccessListener<JsonObject> response) {
        // Every ApiSuccessListener event reaches each handler of that type here, so the tag
        // decides which reply this handler takes.
        if (response.tag.equalsIgnoreCase("notifications")) {
            dismissProgress();
            JsonObject result = response.response.body();
            if (result.get("code").getAsInt() == 200) {
                List<NotificationItem> items = new Gson().fromJson(result.get("data"),
                        new TypeToken<List<NotificationItem>>() {
                        }.getType());
                // Items are added after whatever the list already holds; the empty label shows
                // only if the list is still empty afterwards.
                mNotifications.addAll(items);
                mAdapter.notifyDataSetChanged();
                tvEmpty.setVisibility(mNotifications.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                showToast(result.get("text").getAsString());
            }
        }
    }

    @Subscribe
    public void onHttpOrderDetailsSuccess(ApiSuccessListener<JsonObject> response) {
        if (response.tag.equalsIgnoreCase("order_details")) {
            dismissProgress();
            JsonObject result = response.response.body();
            if (result.get("code").getAsInt() != 200) {
                showToast(result.get("text").getAsString());
                return;
            }
            // The count is optional in the reply; the app's push count changes only when it is
            // present and not JSON null.
            JsonElement element = result.get("notification_count");
            if (element != null && !element.isJsonNull()) {
                SPAPP.get().updatePushCount(element.getAsInt());
            }
            // The order is the reply's root object, as in ExistingRemovalActivity.
            Orders.Order order = new Gson().fromJson(result, Orders.Order.class);
            // response.position is the row index sent from onNotificationClick, so the list must
            // keep its order between the request and the reply.
            String type = mNotifications.get(response.position).getNotificationType();
            Intent intent = new Intent(this, OrderDetailsActivity.class);
            intent.putExtra("data", order);
            // Status comes from the dates. A cancel date gives "Cancelled", whatever other dates
            // are set. Otherwise an installed or a removed date gives "Completed". With none of
            // the three it is "Pending".
            intent.putExtra("statusType", order.getCancelDate() != null ? "Cancelled"
                    : order.getInstalledDate() != null || order.getRemovedDate() != null ? "Completed" : "Pending");
            // Notification types start at 1: type "5" gives index 4, ORDER_ALIGNMENT, and "4"
            // gives ORDER_NEW. A type outside "1" to "6", or one that is not a number, throws
            // here.
            intent.putExtra("orderType", ORDER_TYPES[Integer.parseInt(type) - 1]);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onHttpFailure(ApiFailureListener response) {
        // Both requests share one message; the dialog is dismissed and nothing is retried.
        if (response.type.equals("notifications") || response.type.equals("order_details")) {
            dismissProgress();
            showToast("There is a problem");
        }
    }
}
