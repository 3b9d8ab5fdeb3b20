/*
 * Shows alignment items in a RecyclerView, one row per item with its type, size and quantity. The
 * list passed in is kept as given, and a null list shows no rows.
 */
package com.misania.lafitah.installer.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.model.AlignmentItem;

import java.util.List;

public class RvAlignmentAdapter extends RecyclerView.Adapter<RvAlignmentAdapter.RvAlignmentHolder> {

    private final List<AlignmentItem> items;

    public RvAlignmentAdapter(List<AlignmentItem> items) {
        this.items = items;
    }

    @Override
    public RvAlignmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alignment, parent, false);
        return new RvAlignmentHolder(view);
    }

    @Override
    public void onBindViewHolder(RvAlignmentHolder holder, int position) {

        try {
            // A failure while reading or binding an item is caught here, so that row keeps
            // whatever text its recycled views already held.
            AlignmentItem item = items.get(position);

            holder.tvType.setText(item.getType());
            holder.tvSize.setText("Size: " + item.getSize());
            holder.tvQuantity.setText("Quantity: " + item.getQuantity());
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never called on it.
        return items != null ? items.size() : 0;
    }

    static class RvAlignmentHolder extends RecyclerView.ViewHolder {

        TextView tvType, tvSize, tvQuantity;

        RvAlignmentHolder(View view) {
            super(view);

            tvType = view.findViewById(R.id.textView_printType);
            tvSize = view.findViewById(R.id.textView_size);
            tvQuantity = view.findViewById(R.id.textView_quantity);
        }
    }
}
