/*
 * Shows existing removals as cards, each with its type, a bold-labelled comment and size, a rider
 * category and two grids of before and after image files, plus a close button that opens a
 * Delete/Edit popup menu. Delete asks for confirmation and then passes the index to the listener.
 * Edit marks the row as being edited, rebinds every row so that only this row shows its overlay
 * layer, and passes the removal and its index to the listener. The adapter never changes the list
 * itself: the listener does the removal, and the caller clears the edit mark with clearEditable.
 */
package com.misania.lafitah.installer.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.model.ExistingRemoval;
import com.misania.lafitah.installer.utils.Constants;
import com.misania.lafitah.installer.utils.LogUtils;
import com.misania.lafitah.installer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ExistingRemovalAdapter extends RecyclerView.Adapter<ExistingRemovalAdapter.ExistingRemovalHolder> {

    private final String TAG = "ExistingRemovalHolder";


    /**
     * Callbacks for the row menu; both get the adapter position the row was bound at.
     */
    public interface OnAddOnRemovalListener {
        void onAddOnRemovalEdit(ExistingRemoval addOnRemoval, int index);

        void onAddOnRemovalDelete(int index);
    }

    private final ArrayList<ExistingRemoval> removals;
    private final Context context;
    /**
     * Index of the row in edit mode, or -1 when no row is; only that row shows the overlay layer.
     */
    private int editablePosition = -1;
    private final OnAddOnRemovalListener mListener;

    public ExistingRemovalAdapter(ArrayList<ExistingRemoval> addOnRemovals, Context context, OnAddOnRemovalListener onAddOnRemovalListener) {
        this.removals = addOnRemovals;
        this.context = context;
        this.mListener = onAddOnRemovalListener;
    }

    @NonNull
    @Override
    public ExistingRemovalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_existing_removal, parent, false);
        return new ExistingRemovalAdapter.ExistingRemovalHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ExistingRemovalHolder holder, final int position) {
        try {
            // Visibility is set on every bind, both ways, because a recycled holder may still show
            // the overlay from an earlier row.
            holder.viewEditable.setVisibility(position == editablePosition ? View.VISIBLE : View.GONE);
            final ExistingRemoval removal = removals.get(position);

            holder.tvType.setText(removal.getType());

            holder.tvComments.setText(convertTextFormat("Comment: ", removal.getComment()));
            holder.tvSize.setText(convertTextFormat("Size: ", removal.getSize()));
            // Any value other than the string "1", such as "0", shows Without Rider.
            holder.tvCategory.setText(removal.getIsRider().equals("1") ? "Rider" : "Without Rider");
            // The counts come from the list sizes, so three before images give Before (3).
            holder.tvBeforeCount.setText("Before (" + removal.getBeforeExistingImages().size() + ")");
            holder.tvAfterCount.setText("After (" + removal.getAfterExistingImages().size() + ")");

            // A new GalleryImageAdapter is built on each bind with a null listener, so its close
            // buttons stay hidden and the images can only be viewed; TYPE_ITEM_FILE makes it load
            // the strings as local file paths.
            holder.adapterBeforeRemoval = new GalleryImageAdapter(removal.getBeforeExistingImages(), context, Constants.ImageAdapterType.TYPE_ITEM_FILE, null);
            // The grid has two columns. Auto-measure, together with nested scrolling turned off,
            // lets the inner grid grow to its full height inside the outer list instead of
            // scrolling by itself.
            final GridLayoutManager beforeImageLayoutManager = new GridLayoutManager(context, 2);
            beforeImageLayoutManager.setAutoMeasureEnabled(true);
            holder.rvRemovalBefore.setLayoutManager(beforeImageLayoutManager);
            holder.rvRemovalBefore.setAdapter(holder.adapterBeforeRemoval);
            holder.rvRemovalBefore.setNestedScrollingEnabled(false);

            holder.adapterAfterRemoval = new GalleryImageAdapter(removal.getAfterExistingImages(), context, Constants.ImageAdapterType.TYPE_ITEM_FILE, null);
            final GridLayoutManager afterImageLayoutManager = new GridLayoutManager(context, 2);
            afterImageLayoutManager.setAutoMeasureEnabled(true);
            holder.rvRemovalAfter.setLayoutManager(afterImageLayoutManager);
            holder.rvRemovalAfter.setAdapter(holder.adapterAfterRemoval);
            holder.rvRemovalAfter.setNestedScrollingEnabled(false);

            holder.ibClose.setOnClickListener(v -> {
                PopupWindow window = createPopupWindow(holder.itemView.getContext(), removal, position);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // The top of the popup lines up with the button's top on screen, so a button at y
                // 540 gives a popup at y 540, placed 70 pixels in from the end edge.
                window.showAtLocation(v, Gravity.TOP | Gravity.END, 70, location[1]);
            });


        } catch (
                Exception ex) {
            LogUtils.printLog(TAG, "onBindViewHolder Exception : " + ex.getMessage());

        }
    }


    @Override
    public int getItemCount() {
        return removals != null ? removals.size() : 0;
    }

    static class ExistingRemovalHolder extends RecyclerView.ViewHolder {

        private final ImageButton ibClose;
        private final TextView tvType, tvBeforeCount, tvAfterCount, tvComments, tvSize, tvCategory;
        private final RecyclerView rvRemovalBefore, rvRemovalAfter;
        private final View viewEditable;

        /**
         * Kept on the holder and replaced on every bind.
         */
        GalleryImageAdapter adapterBeforeRemoval, adapterAfterRemoval;

        ExistingRemovalHolder(View itemView) {
            super(itemView);
            ibClose = itemView.findViewById(R.id.imageButton_itemExistingRemoval_close);
            tvType = itemView.findViewById(R.id.textView_itemExistingRemoval_type);
            tvBeforeCount = itemView.findViewById(R.id.textView_itemExistingRemoval_beforeCount);
            tvAfterCount = itemView.findViewById(R.id.textView_itemExistingRemoval_afterCount);
            tvComments = itemView.findViewById(R.id.textView_itemExistingRemoval_comments);
            tvSize = itemView.findViewById(R.id.textView_itemExistingRemoval_size);
            tvCategory = itemView.findViewById(R.id.textView_itemExistingRemoval_category);
            rvRemovalBefore = itemView.findViewById(R.id.recyclerView_itemExistingRemoval_before);
            rvRemovalAfter = itemView.findViewById(R.id.recyclerView_itemExistingRemoval_after);
            viewEditable = itemView.findViewById(R.id.view_itemExistingRemoval_layer);
        }
    }

    /**
     * Call this after an edit finishes or is cancelled; the full rebind hides the overlay on the
     * row that had it.
     */
    public void clearEditable() {
        editablePosition = -1;
        notifyDataSetChanged();
    }


    /**
     * Yes passes the index on only when a listener is set; No only dismisses the dialog.
     */
    private void showConfirmDialog(final int position) {

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Remove")
                .setMessage("Are you sure you want to remove this Sign?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) mListener.onAddOnRemovalDelete(position);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();

    }

    /**
     * Returns the same list the adapter draws, not a copy, so changes made through it need a
     * notify call before they show.
     */
    public ArrayList<ExistingRemoval> getRemovals() {
        return removals;
    }


    private PopupWindow createPopupWindow(Context context, ExistingRemoval removal, int position) {
        // The background drawable gives the popup its rounded card, and with focus enabled the
        // popup can be closed by touching outside it.
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.curved_white_rect));
        popupWindow.setAnimationStyle(R.style.popup_window_animation_phone);
        ListView listViewMenu = new ListView(context);
        popupWindow.setElevation(10.0f);

        List<String> menuItems = new ArrayList<>();
        menuItems.add("Delete");
        menuItems.add("Edit");

        listViewMenu.setAdapter(new ArrayAdapter<>(context, R.layout.item_menu, menuItems));
        // The choice is matched by its displayed text, not its index, so renaming a label in
        // menuItems needs the same change in these checks.
        listViewMenu.setOnItemClickListener((parent, view, index, id) -> {
            String itemValue = ((TextView) view).getText().toString();

            if (itemValue.equalsIgnoreCase("Delete")) {
                showConfirmDialog(position);
            } else if (itemValue.equalsIgnoreCase("Edit") && mListener != null) {
                editablePosition = position;
                notifyDataSetChanged();
                mListener.onAddOnRemovalEdit(removal, position);
            }
            // The popup closes after either choice; the delete dialog is a separate window and
            // stays open.
            popupWindow.dismiss();
        });

        popupWindow.setFocusable(true);
        popupWindow.setWidth(Utils.getPixels(120, context));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listViewMenu);
        return popupWindow;
    }

    /**
     * Only the prefix is bolded, then a space and the value are appended. For example, prefix
     * Size: with value 4x8 gives Size: in bold, then two spaces, then 4x8, because the prefix
     * already ends with a space.
     */
    private SpannableStringBuilder convertTextFormat(String prefix, String value) {
        SpannableStringBuilder builder = new SpannableStringBuilder(prefix);
        try {
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" ");
            builder.append(value);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return builder;
    }

}
