/*
 * Renders notification rows in a RecyclerView, with an optional footer row after them.
 * getItemCount and getItemViewType together fix the layout: the footer can only take the last
 * position, so every other position maps straight to an index in notificationItems.
 * onCreateViewHolder stores the parent's Context, which bindItemView then uses for colours and
 * drawables and as the click listener. updateItemView marks one row read and rebinds it, while
 * setLoading adds or removes the footer and refreshes every row.
 */
package com.misania.lafitah.installer.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.model.NotificationItem;
import com.misania.lafitah.installer.utils.Utils;
import com.misania.lafitah.installer.view.holder.ProgressViewHolder;

import java.util.List;

/**
 * Shows notification rows, and while setLoading(true) holds, a TYPE_PROGRESSBAR footer after them.
 */
public class RvNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = "RvNotificationAdapter";
    /**
     * View-type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so the two values must stay distinct.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PROGRESSBAR = 1;

    /**
     * Holds the caller's list by reference, so the caller's changes appear after a notify call; a
     * null list is counted as empty by getItemCount.
     */
    private final List<NotificationItem> notificationItems;
    /**
     * Set on each onCreateViewHolder call; bindItemView reads it, which works because RecyclerView
     * creates a holder before it binds one.
     */
    private Context context;
    private OnNotificationClickListener listener;
    /**
     * While true, getItemCount adds one row for the footer.
     */
    private boolean mLoading = false;

    public RvNotificationAdapter(List<NotificationItem> notificationItems) {
        this.notificationItems = notificationItems;
    }

    /**
     * The hosting Context must implement this interface, because onCreateViewHolder casts the
     * parent's context to it.
     */
    public interface OnNotificationClickListener {
        void onNotificationClick(NotificationItem notificationItem, int position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        listener = (OnNotificationClickListener) context;

        switch (viewType) {
            case TYPE_ITEM:
                View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
                return new RvNotificationHolder(mView);
            case TYPE_PROGRESSBAR:
                View progressView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new ProgressViewHolder(progressView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own view type, so each cast below matches the holder class
        // built for that type in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                bindItemView((RvNotificationHolder) holder, position);
                break;
            case TYPE_PROGRESSBAR:
                bindFooterView((ProgressViewHolder) holder);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 items while loading gives 11 rows, with the footer at position 10; a null
        // list while loading gives 1 row, which is just the footer.
        return (notificationItems != null ? notificationItems.size() : 0) + (mLoading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position can be the footer, so any lower position is a valid index into
        // notificationItems.
        return mLoading && position == getItemCount() - 1 ? TYPE_PROGRESSBAR : TYPE_ITEM;
    }

    private void bindItemView(@NonNull final RvNotificationHolder holder, final int position) {

        final NotificationItem item = notificationItems.get(position);
        // The stored date is a string of seconds, parsed as a long and multiplied by 1000 to get
        // milliseconds, so "120" becomes 120000; a string that isn't a number makes parseLong
        // throw NumberFormatException.
        String timeStamp = Utils.simpleDateTime(Long.parseLong(item.getNotificationDate()) * 1000);
        holder.tvTimeStamp.setText(timeStamp);
        holder.tvOrderNo.setText("Order No - " + item.getOrderNo());
        holder.tvMessage.setText(item.getMessage());

        // Unread items ("0") are drawn in the selected state so a state-based background can set
        // them apart; any other value, such as the "1" written by updateItemView, clears that
        // state.
        holder.itemView.setSelected(item.getIsRead().equals("0"));

        // The listener receives the item and the position captured when this row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNotificationClick(item, position);
                }
            }
        });


        // Codes "1" to "6" each set the label, text colour, icon and background, and "2" and "4"
        // share the removal styling; with any other code these views keep whatever a recycled
        // holder last showed.
        switch (item.getNotificationType()) {
            case "1":
                holder.tvType.setText("Installation Order");
                holder.tvType.setTextColor(context.getResources().getColor(R.color.colorInstallation));
                holder.ivType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_installation_type));
                holder.viewType.setBackgroundResource(R.drawable.type_installation_bg);
                break;
            case "2":
                holder.tvType.setText("Removal Order");
                holder.tvType.setTextColor(context.getResources().getColor(R.color.colorRemoval));
                holder.ivType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_removal_type));
                holder.viewType.setBackgroundResource(R.drawable.type_removal_bg);
                break;
            case "3":
                holder.tvType.setText("Re-Skin Order");
                holder.tvType.setTextColor(context.getResources().getColor(R.color.colorReSkin));
                holder.ivType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_re_skin_type));
                holder.viewType.setBackgroundResource(R.drawable.type_reskin_bg);
                break;
            case "4":
                holder.tvType.setText("Add-On Removal");
                holder.tvType.setTextColor(context.getResources().getColor(R.color.colorRemoval));
                holder.ivType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_removal_type));
                holder.viewType.setBackgroundResource(R.drawable.type_removal_bg);
                break;
            case "5":
                holder.tvType.setText("Alignment Order");
                holder.tvType.setTextColor(context.getResources().getColor(R.color.colorAlignment));
                holder.ivType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_alignment_type));
                holder.viewType.setBackgroundResource(R.drawable.type_alignment_bg);
                break;
            case "6":
                holder.tvType.setText("Reinstall order");
                holder.tvType.setTextColor(context.getResources().getColor(R.color.colorReinstall));
                holder.ivType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_reinstall_type));
                holder.viewType.setBackgroundResource(R.drawable.type_reinstall_bg);
                break;
        }

        // Marking the TextView selected lets marquee scrolling run if the layout gives it a
        // marquee ellipsize.
        holder.tvOrderNo.setSelected(true);
    }

    /**
     * Position is an index into notificationItems, which is also the adapter position because the
     * footer can only sit after the items; only that one row is rebound.
     */
    public void updateItemView(int position){
        NotificationItem item = notificationItems.get(position);
        item.setIsRead("1");
        notificationItems.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Shows the loading text and spinner while mLoading is true, and clears both otherwise.
     */
    private void bindFooterView(@NonNull ProgressViewHolder holder) {
        if (mLoading) {
            holder.loadText.setText(R.string.loading);
            holder.loadProgress.setVisibility(View.VISIBLE);
        } else {
            holder.loadText.setText("");
            holder.loadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * notifyDataSetChanged is needed because the row count changes by one and the last position's
     * view type changes.
     */
    public void setLoading(boolean loading) {
        this.mLoading = loading;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views by id once per inflated layout, so rebinding a recycled row does no
     * lookups.
     */
    private static class RvNotificationHolder extends RecyclerView.ViewHolder {

        ViewGroup viewType;
        ImageView ivType;
        TextView tvType, tvOrderNo, tvMessage, tvTimeStamp;

        RvNotificationHolder(@NonNull View itemView) {
            super(itemView);

            tvOrderNo = itemView.findViewById(R.id.textView_itemNotification_orderNo);
            tvMessage = itemView.findViewById(R.id.textView_itemNotification_message);
            tvTimeStamp = itemView.findViewById(R.id.textView_itemNotification_timeStamp);
            tvType = itemView.findViewById(R.id.textView_itemNotification_type);
            ivType = itemView.findViewById(R.id.imageView_itemNotification_type);
            viewType = itemView.findViewById(R.id.view_itemNotification_type);
        }
    }

}
