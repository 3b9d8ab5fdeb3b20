/*
 * Shows a list of AddOnRemoval records in a RecyclerView, one row per record with its order number
 * and status, and reports the record of a tapped row to an optional click listener. The list is
 * kept by reference, not copied, so a caller that changes it must also call a notify method before
 * the rows update.
 */
package com.misania.lafitah.installer.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.model.AddOnRemoval;

import java.util.List;

public class CompletedExistingRemovalAdapter extends RecyclerView.Adapter<CompletedExistingRemovalAdapter.ExistingRemovalHolder> {


    /**
     * Receives the record of the tapped row; passing null as the listener makes taps do nothing.
     */
    public interface CompletedExistingRemovalClickListener {
        public void onCompletedRemovalClicked(AddOnRemoval addOnRemoval);
    }

    private List<AddOnRemoval> removals;
    private Context context;
    private CompletedExistingRemovalClickListener listener;

    public CompletedExistingRemovalAdapter(Context context, List<AddOnRemoval> addOnRemovals, CompletedExistingRemovalClickListener listener) {
        this.removals = addOnRemovals;
        this.context = context;
        this.listener = listener;
    }


    @NonNull
    @Override
    public ExistingRemovalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with the parent only for its layout parameters and is not attached,
        // because RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_completed_existing_removal, parent, false);
        return new CompletedExistingRemovalAdapter.ExistingRemovalHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ExistingRemovalHolder holder, final int position) {
        try {
            holder.tvOrderNumber.setText(removals.get(position).getOrderNo());
            holder.tvRemovalStatus.setText(removals.get(position).getAddonStatus());


            holder.itemView.setOnClickListener(view -> {
                if (listener != null) {
                    // The record is looked up in the list at tap time, using the position the row
                    // was bound with.
                    listener.onCompletedRemovalClicked(removals.get(position));
                }
            });
        } catch (final Exception e) {
            e.getLocalizedMessage();
        }
    }


    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        return removals != null ? removals.size() : 0;
    }

    static class ExistingRemovalHolder extends RecyclerView.ViewHolder {

        TextView tvOrderNumber, tvRemovalStatus;

        ExistingRemovalHolder(View itemView) {
            super(itemView);
            tvOrderNumber = itemView.findViewById(R.id.textView_completeExistingRemoval_orderNumber);
            tvRemovalStatus = itemView.findViewById(R.id.textView_completeExistingRemoval_status);
        }
    }


}
