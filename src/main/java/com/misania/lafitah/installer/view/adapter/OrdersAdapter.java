/*
 * Shows a list of orders in a RecyclerView, with a count header in row 0 and one card per order in
 * either a grid layout or a list layout. The caller's list is kept as the source, and a separate
 * filtered copy holds the rows actually shown; filter and setFilterValues rebuild that copy. The
 * order type and status type given at construction are fixed for the adapter's life and decide
 * which date label appears, which extra status line appears, and whether the add-on removal button
 * or the overflow menu is offered. Tapping a card opens the order details screen, and the add-on
 * actions open the removal screen, each with the order passed as an intent extra.
 */
package com.misania.lafitah.installer.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.activity.ExistingRemovalActivity;
import com.misania.lafitah.installer.activity.OrderDetailsActivity;
import com.misania.lafitah.installer.model.Orders;
import com.misania.lafitah.installer.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = OrdersAdapter.class.getSimpleName();
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ITEM_LIST = 2;
    /**
     * Rows currently visible, in the same order as mList; adapter position p maps to index p - 1
     * because position 0 is the header.
     */
    private final List<Orders.Order> mFilterList;
    /**
     * The caller's list object itself, not a copy, so orders the caller adds to it appear only
     * after filter or setFilterValues rebuilds mFilterList.
     */
    private final List<Orders.Order> mList;
    private final String mStatusType;
    private final String mOrderType;
    /**
     * Grid mode uses the card layout and GridViewHolder; list mode uses the list layout and
     * ItemViewHolder. It starts as true in the constructor.
     */
    private boolean mAsGrid;
    /**
     * Starts empty, so setFilterValues before any search shows every order.
     */
    private String mFilterText = "";
    /**
     * Set from the parent each time a holder is created, and read later by convertStatusText, so
     * that method relies on onCreateViewHolder having run first.
     */
    private Context context;

    /**
     * @param list       The data to display.
     */
    public OrdersAdapter(String orderType, String statusType, List<Orders.Order> list) {
        // mFilterList starts as a full copy of the list, which matches an empty filter.
        mList = list;
        mFilterList = new ArrayList<>();
        mFilterList.addAll(list);
        mOrderType = orderType;
        mStatusType = statusType;
        mAsGrid = true;
    }

    /**
     * Rebuilds the visible rows from the full list, keeping the active filter text, so a page that
     * arrives during a search does not bring back rows that do not match.
     */
    public void setFilterValues() {
        filter(mFilterText);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Stored here because binding code and convertStatusText need resources and have no parent
        // of their own.
        context = parent.getContext();
        // The view type comes from getItemViewType: row 0 is the header, and other rows depend on
        // mAsGrid, so a mode switch yields holders of the matching class.
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_count_header, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_orders, parent, false);
            return new GridViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_orders_list, parent, false);
            return new ItemViewHolder(v);
        }
    }

    /**
     * Builds "Status : " followed by a space and the status, with only the status coloured red;
     * for status "Done" the text is "Status :  Done" and the span runs from length - 4 to length.
     */
    private SpannableStringBuilder convertStatusText(String status) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("Status : ");
        try {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.textRed));
            // set color
            builder.append(" ");
            builder.append(status);
            // Counting back from the end by the status length makes the span cover only the
            // appended status, whatever the prefix.
            builder.setSpan(foregroundColorSpan, builder.length() - status.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        return builder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header row: shows the filtered count, not the full list size, so it changes while the
        // user searches.
        if (getItemViewType(position) == TYPE_HEADER) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Completed lists get the blue badge and every other status gets the red one, compared
            // ignoring case.
            headerViewHolder.mCountTextView.setBackgroundResource(mStatusType.equalsIgnoreCase("Completed") ? R.drawable.rect_corner_blue : R.drawable.rect_corner_red);

            // Sizes 0 and 1 give the singular label; for example 1 with status "Pending" shows "1"
            // and " Order Pending", while 3 shows " Orders Pending".
            String orderLabel = mFilterList.size() < 2 ? " Order " + mStatusType : " Orders " + mStatusType;

            headerViewHolder.mCountTextView.setText(String.valueOf(mFilterList.size()));
            headerViewHolder.tvOrderType.setText(orderLabel);

        } else {
            if (mAsGrid) {
                // Position 1 is the first order, because position 0 is the header; with three
                // filtered orders getItemCount is 4 and positions 1 to 3 map to indices 0 to 2.
                final Orders.Order order = mFilterList.get(position - 1);
                final GridViewHolder viewHolder = (GridViewHolder) holder;

                if (position % 2 == 0) {
                    viewHolder.cvOrderItem.setCardBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.colorCardGrey));
                } else {
                    viewHolder.cvOrderItem.setCardBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.colorCardGrey));
                }

                // The add-on removal button is shown only on completed lists of "reskin" or "get"
                // orders; it is set on every bind because recycled cards may still carry the
                // previous state.
                viewHolder.viewAddOnRemoval.setVisibility((mOrderType.equalsIgnoreCase("reskin") || mOrderType.equalsIgnoreCase("get")) && mStatusType.equalsIgnoreCase("Completed") ?
                        View.VISIBLE : View.GONE);

                // In grid mode the view type is always TYPE_ITEM, so the sign image loads here;
                // with no image URL the placeholder drawable is loaded so a recycled card does not
                // keep an older image.
                if (getItemViewType(position) == TYPE_ITEM) {
                    if (!TextUtils.isEmpty(order.getSignImage())) {
                        Picasso.get()
                                .load(order.getSignImage())
                                .placeholder(R.drawable.no_image)
                                .error(R.drawable.no_image)
                                .config(Bitmap.Config.RGB_565)
                                .into(viewHolder.mTemplate);
                    } else {
                        Picasso.get()
                                .load(R.drawable.no_image)
                                .config(Bitmap.Config.RGB_565)
                                .into(viewHolder.mTemplate);
                    }
                }

                viewHolder.mOrderNo.setText("Order No : " + order.getOrderNo());
                viewHolder.mQuantity.setText("Quantity \n" + order.getTotalqty());
                viewHolder.mAddress.setText(order.getLocationAddress());
                // The address view is hidden by default and is only reused below to show the
                // add-on status on completed removal orders.
                viewHolder.mAddress.setVisibility(View.GONE);

                // The date label depends on both order type and status: pending shows the
                // estimated date, cancelled the cancel date, and any other status the installed
                // date; "remove" adds its own pending, rejected and removed labels. Other order
                // types leave the previous text in place.
                if (mOrderType.equalsIgnoreCase("get")) {
                    if (mStatusType.equalsIgnoreCase("pending")) {
                        viewHolder.mDueDate.setText("Est. Installation Date : " + order.getOrderDuedate());
                    } else if (mStatusType.equalsIgnoreCase("Cancelled")) {
                        viewHolder.mDueDate.setText("Cancelled Date : " + order.getCancelDate());
                    } else {
                        viewHolder.mDueDate.setText("Installed Date : " + order.getInstalledDate());
                    }
                } else if (mOrderType.equalsIgnoreCase("remove")) {

                    if (mStatusType.equalsIgnoreCase("pending")) {
                        viewHolder.mDueDate.setText("Est. Removal Date : " + order.getRemovalDuedate());
                    } else if (mStatusType.equalsIgnoreCase("Rejected")) {
                        viewHolder.mDueDate.setText("Rejected Date : " + order.getRemovalConfirmDate());
                    } else if (mStatusType.equalsIgnoreCase("Cancelled")) {
                        viewHolder.mDueDate.setText("Cancelled Date : " + order.getCancelDate());
                    } else {
                        viewHolder.mDueDate.setText("Removed Date : " + order.getRemovedDate());

                        // The status line is shown only when the add-on status is non-empty, which
                        // turns the hidden address view into a red status line such as "Status :
                        // Done".
                        if (order.getAddOnStatus() != null && !TextUtils.isEmpty(order.getAddOnStatus())) {

                            String status = order.getAddOnStatus();

                            if (!TextUtils.isEmpty(status)) {
                                viewHolder.mAddress.setVisibility(View.VISIBLE);
                            }

                            viewHolder.mAddress.setText(convertStatusText(status));
                        }
                    }

                } else if (mOrderType.equalsIgnoreCase("reskin")) {
                    if (mStatusType.equalsIgnoreCase("pending")) {
                        viewHolder.mDueDate.setText("Est. Installation Date : " + order.getOrderDuedate());
                    } else if (mStatusType.equalsIgnoreCase("Cancelled")) {
                        viewHolder.mDueDate.setText("Cancelled Date : " + order.getCancelDate());
                    } else {
                        viewHolder.mDueDate.setText("Installed Date : " + order.getInstalledDate());
                    }
                } else if (mOrderType.equalsIgnoreCase("alignment")) {
                    if (mStatusType.equalsIgnoreCase("pending")) {
                        viewHolder.mDueDate.setText("Est. Installation Date : " + order.getOrderDuedate());
                    } else if (mStatusType.equalsIgnoreCase("Cancelled")) {
                        viewHolder.mDueDate.setText("Cancelled Date : " + order.getCancelDate());
                    } else {
                        viewHolder.mDueDate.setText("Installed Date : " + order.getInstalledDate());
                    }
                } else if (mOrderType.equalsIgnoreCase("reinstall")) {
                    if (mStatusType.equalsIgnoreCase("pending")) {
                        viewHolder.mDueDate.setText("Est. Installation Date : " + order.getOrderDuedate());
                    } else if (mStatusType.equalsIgnoreCase("Cancelled")) {
                        viewHolder.mDueDate.setText("Cancelled Date : " + order.getCancelDate());
                    } else {
                        viewHolder.mDueDate.setText("Installed Date : " + order.getInstalledDate());
                    }
                }

                // A new listener is attached on every bind so that it captures this row's order
                // and not the order of a recycled holder.
                viewHolder.mParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(viewHolder.mParent.getContext(), OrderDetailsActivity.class);
                        // Order objects are passed as intent extras, so Orders.Order must be
                        // Parcelable or Serializable for putExtra to accept them.
                        intent.putExtra("data", order);
                        intent.putExtra("statusType", mStatusType);
                        intent.putExtra("orderType", mOrderType);
                        viewHolder.mParent.getContext().startActivity(intent);
                    }
                });

                viewHolder.btnAddOnRemoval.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(viewHolder.mParent.getContext(), ExistingRemovalActivity.class);
                        intent.putExtra("data", order);
                        intent.putExtra("statusType", mStatusType);
                        intent.putExtra("orderType", mOrderType);
                        viewHolder.mParent.getContext().startActivity(intent);
                    }
                });

                // Both branches set the same two-colour HTML quantity label; in grid mode the view
                // type is TYPE_ITEM, so the plain "Quantity" text set above stays.
                if (mStatusType.equalsIgnoreCase("pending") && getItemViewType(position) == TYPE_ITEM_LIST) {
                    viewHolder.mQuantity.setText(Html.fromHtml("<font color=#383A3D>Quantity</font> <br><font color=#6A6A6A>" + order.getTotalqty() + "</font>"));
                } else if (getItemViewType(position) == TYPE_ITEM_LIST) {
                    viewHolder.mQuantity.setText(Html.fromHtml("<font color=#383A3D>Quantity</font> <br><font color=#6A6A6A>" + order.getTotalqty() + "</font>"));
                }

            } else {
                final Orders.Order order = mFilterList.get(position - 1);
                final ItemViewHolder viewHolder = (ItemViewHolder) holder;

                // In list mode the overflow menu is offered only on completed lists that are not
                // removal orders.
                viewHolder.ibMore.setVisibility(!mOrderType.equalsIgnoreCase("remove") &&
                        mStatusType.equalsIgnoreCase("Completed") ? View.VISIBLE : View.GONE);

                // In list mode the view type is TYPE_ITEM_LIST, so this check is false and list
                // rows skip the image load.
                if (getItemViewType(position) == TYPE_ITEM) {
                    if (!TextUtils.isEmpty(order.getSignImage())) {
                        Picasso.get()
                                .load(order.getSignImage())
                                .placeholder(R.drawable.no_image)
                                .error(R.drawable.no_image)
                                .config(Bitmap.Config.RGB_565)
                                .into(viewHolder.mTemplate);
                    } else {
                        Picasso.get()
                                .load(R.drawable.no_image)
                                .config(Bitmap.Config.RGB_565)
                                .into(viewHolder.mTemplate);
                    }
                }

                viewHolder.mOrderNo.setText("Order No : " + order.getOrderNo());
                viewHolder.mQuantity.setText("Quantity \n" + order.getTotalqty());
                viewHolder.mAddress.setText(order.getLocationAddress());
                viewHolder.mAddress.setVisibility(View.GONE);

                if (mOrderType.equalsIgnoreCase("get")) {
                    if (mStatusType.equalsIgnoreCase("pending")) {
                        viewHolder.mDueDate.setText("Est. Installation Date : " + order.getOrderDuedate());
                    } else if (mStatusType.equalsIgnoreCase("Cancelled")) {
                        viewHolder.mDueDate.setText("Cancelled Date : " + order.getCancelDate());
                    } else {
                        viewHolder.mDueDate.setText("Installed Date : " + order.getInstalledDate());
                    }
                } else if (mOrderType.equalsIgnoreCase("remove")) {

                    if (mStatusType.equalsIgnoreCase("pending")) {
                        viewHolder.mDueDate.setText("Est. Removal Date : " + order.getRemovalDuedate());
                    } else if (mStatusType.equalsIgnoreCase("Rejected")) {
                        viewHolder.mDueDate.setText("Rejected Date : " + order.getRemovalConfirmDate());
                    } else if (mStatusType.equalsIgnoreCase("Cancelled")) {
                        viewHolder.mDueDate.setText("Cancelled Date : " + order.getCancelDate());
                    } else {
                        viewHolder.mDueDate.setText("Removed Date : " + order.getRemovedDate());

                        if (order.getAddOnStatus() != null && !TextUtils.isEmpty(order.getAddOnStatus())) {

                            String status = order.getAddOnStatus();

                            if (!TextUtils.isEmpty(status)) {
                                viewHolder.mAddress.setVisibility(View.VISIBLE);
                            }

                            viewHolder.mAddress.setText(convertStatusText(status));
                        }

                    }
                } else if (mOrderType.equalsIgnoreCase("reskin")) {
                    if (mStatusType.equalsIgnoreCase("pending")) {
                        viewHolder.mDueDate.setText("Est. Installation Date : " + order.getOrderDuedate());
                    } else if (mStatusType.equalsIgnoreCase("Cancelled")) {
                        viewHolder.mDueDate.setText("Cancelled Date : " + order.getCancelDate());
                    } else {
                        viewHolder.mDueDate.setText("Installed Date : " + order.getInstalledDate());
                    }
                } else if (mOrderType.equalsIgnoreCase("alignment")) {
                    if (mStatusType.equalsIgnoreCase("pending")) {
                        viewHolder.mDueDate.setText("Est. Installation Date : " + order.getOrderDuedate());
                    } else if (mStatusType.equalsIgnoreCase("Cancelled")) {
                        viewHolder.mDueDate.setText("Cancelled Date : " + order.getCancelDate());
                    } else {
                        viewHolder.mDueDate.setText("Installed Date : " + order.getInstalledDate());
                    }
                } else if (mOrderType.equalsIgnoreCase("reinstall")) {
                    if (mStatusType.equalsIgnoreCase("pending")) {
                        viewHolder.mDueDate.setText("Est. Installation Date : " + order.getOrderDuedate());
                    } else if (mStatusType.equalsIgnoreCase("Cancelled")) {
                        viewHolder.mDueDate.setText("Cancelled Date : " + order.getCancelDate());
                    } else {
                        viewHolder.mDueDate.setText("Installed Date : " + order.getInstalledDate());
                    }
                }

                viewHolder.mParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(viewHolder.mParent.getContext(), OrderDetailsActivity.class);
                        intent.putExtra("data", order);
                        intent.putExtra("statusType", mStatusType);
                        intent.putExtra("orderType", mOrderType);
                        viewHolder.mParent.getContext().startActivity(intent);
                    }
                });

                // Each tap builds a new popup for this row's order, so no popup state is kept
                // between taps.
                viewHolder.ibMore.setOnClickListener(view -> {
                    PopupWindow popupWindow = createPopupWindow(holder.itemView.getContext(), order, position);
                    int[] loc_int = new int[2];
                    view.getLocationOnScreen(loc_int);
                    // Anchored to the end and top of the window, 70 px in from the end edge, at
                    // the same screen height as the tapped button.
                    popupWindow.showAtLocation(view, Gravity.END | Gravity.TOP, 70, loc_int[1]);
                });

                if (mStatusType.equalsIgnoreCase("pending") && getItemViewType(position) == TYPE_ITEM_LIST) {
                    viewHolder.mQuantity.setText(Html.fromHtml("<font color=#383A3D>Quantity</font> <br><font color=#6A6A6A>" + order.getTotalqty() + "</font>"));
                } else if (getItemViewType(position) == TYPE_ITEM_LIST) {
                    viewHolder.mQuantity.setText(Html.fromHtml("<font color=#383A3D>Quantity</font> <br><font color=#6A6A6A>" + order.getTotalqty() + "</font>"));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty filter result still shows the header with
        // count 0.
        return mFilterList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other row follows the current grid or list mode.
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            if (mAsGrid) {
                return TYPE_ITEM;
            } else {
                return TYPE_ITEM_LIST;
            }
        }
    }

    /**
     * Filters mList by a substring of the order number, ignoring case; for example "ab" matches
     * "LAB-12". The text must not be null, because its length is read directly, and it is saved so
     * setFilterValues can apply it again.
     */
    public void filter(String text) {
        mFilterText = text;
        mFilterList.clear();
        // Empty text restores the full list instead of testing every order against an empty
        // substring.
        if (text.length() == 0) {
            mFilterList.addAll(mList);
        } else {
            for (Orders.Order order : mList) {
                if (order.getOrderNo().toLowerCase().contains(text.toLowerCase())) {
                    mFilterList.add(order);
                }
            }
        }
        // A full refresh is needed because both the row count and the header count change.
        notifyDataSetChanged();
    }

    /**
     * Switching modes changes the view type of every order row, so the full refresh makes the
     * RecyclerView create holders of the other class.
     */
    public void setItemListingType(boolean asGrid) {
        mAsGrid = asGrid;
        notifyDataSetChanged();
    }

    /**
     * Holder for list-mode rows; unlike the grid holder it has an overflow menu button and no
     * add-on removal button.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mTemplate;
        private final TextView mOrderNo;
        private final TextView mQuantity;
        private final TextView mDueDate;
        private final TextView mAddress;
        private final View mParent;
        private final ImageButton ibMore;

        ItemViewHolder(View itemView) {
            super(itemView);
            mTemplate = itemView.findViewById(R.id.image);
            mOrderNo = itemView.findViewById(R.id.orderNo);
            mQuantity = itemView.findViewById(R.id.quantity);
            mDueDate = itemView.findViewById(R.id.dueDate);
            mAddress = itemView.findViewById(R.id.address);
            mParent = itemView.findViewById(R.id.parent);
            ibMore = itemView.findViewById(R.id.imageButton_itemOrderList_more);
        }
    }

    /**
     * Holder for the header row: a count badge and the label text next to it.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView mCountTextView;
        private final TextView tvOrderType;

        HeaderViewHolder(View itemView) {
            super(itemView);
            mCountTextView = itemView.findViewById(R.id.textView_itemRowCountHeader_count);
            tvOrderType = itemView.findViewById(R.id.textView_itemRowCountHeader_type);
        }
    }

    /**
     * Holder for grid-mode cards, including the card whose background is set and the add-on
     * removal button and its container.
     */
    public static class GridViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mTemplate;
        private final TextView mOrderNo;
        private final TextView mQuantity;
        private final TextView mDueDate;
        private final TextView mAddress;
        private final View mParent;
        private final CardView cvOrderItem;
        private final View viewAddOnRemoval;
        private final Button btnAddOnRemoval;

        GridViewHolder(View itemView) {
            super(itemView);
            mTemplate = itemView.findViewById(R.id.image);
            mOrderNo = itemView.findViewById(R.id.orderNo);
            mQuantity = itemView.findViewById(R.id.quantity);
            mDueDate = itemView.findViewById(R.id.dueDate);
            mAddress = itemView.findViewById(R.id.address);
            mParent = itemView.findViewById(R.id.parent);
            cvOrderItem = itemView.findViewById(R.id.cardView_rowOrder);
            viewAddOnRemoval = itemView.findViewById(R.id.view_rowOrders_addOnRemoval);
            btnAddOnRemoval = itemView.findViewById(R.id.button_rowOrders_addOnRemoval);
        }
    }

    /**
     * Builds a focusable popup with a one-entry menu; picking "Add on Removal" opens the removal
     * screen for the given order and then closes the popup.
     */
    private PopupWindow createPopupWindow(Context context, final Orders.Order order, int position) {
        final PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.curved_white_rect));
        popupWindow.setAnimationStyle(R.style.popup_window_animation_phone);
        ListView listView = new ListView(context);

        popupWindow.setElevation(10f);

        List<String> list = new ArrayList<>();
        // The menu has a single entry, and the click handler matches on this exact text, so
        // renaming it here also means changing the comparison below.
        list.add("Add on Removal");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_menu, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's view is cast to TextView, which holds as long as the item_menu
                // layout's root is a TextView, as ArrayAdapter needs when no field id is given.
                String text = ((TextView) view).getText().toString();
                if (text.equalsIgnoreCase("Add on Removal")) {
                    Intent intent = new Intent(context, ExistingRemovalActivity.class);
                    intent.putExtra("data", order);
                    intent.putExtra("orderType", mOrderType);
                    context.startActivity(intent);
                }
                popupWindow.dismiss();
            }
        });
        // Focusable, so the popup takes key events and, with the background set above, closes when
        // the user touches outside it.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(Utils.getPixels(160, context));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        return popupWindow;
    }
}
