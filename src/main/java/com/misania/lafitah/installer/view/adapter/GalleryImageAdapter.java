/*
 * Shows a grid of images from a list of strings, in one of two modes chosen at construction. In
 * file mode the strings are loaded as local file paths, and when a remove listener is given, each
 * image gets a close button that asks for confirmation before passing the index to the listener.
 * In URL mode the strings are loaded directly and no remove path is set up. In both modes, tapping
 * an image opens ImageDetailActivity with the whole list and the tapped index. The adapter never
 * edits the list; removing the item and notifying are left to the listener.
 */
package com.misania.lafitah.installer.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.activity.ImageDetailActivity;
import com.misania.lafitah.installer.interfaces.OnRemoveListener;
import com.misania.lafitah.installer.utils.Constants;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GalleryImageAdapter extends RecyclerView.Adapter<GalleryImageAdapter.GalleryImageHolder> {

    private final ArrayList<String> images;
    private final Context context;
    private final Constants.ImageAdapterType adapterType;
    private final OnRemoveListener mListener;

    public GalleryImageAdapter(ArrayList<String> images, Context context, Constants.ImageAdapterType adapterType, OnRemoveListener onRemoveListener) {
        this.images = images;
        this.context = context;
        this.adapterType = adapterType;
        this.mListener = onRemoveListener;
    }

    @NonNull
    @Override
    public GalleryImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_galery_image, parent, false);
        return new GalleryImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final GalleryImageHolder holder, int position) {
        if (adapterType == Constants.ImageAdapterType.TYPE_ITEM_FILE) {
            // fit() scales the image to the ImageView's measured size, and RGB_565 uses two bytes
            // per pixel instead of four, which cuts memory for large photos.
            Picasso.get().load(new File(images.get(position))).fit().centerCrop()
                    .config(Bitmap.Config.RGB_565).into(holder.mImageView);

            // The close button is shown only when there is a listener, because the dialog's Yes
            // button calls it.
            holder.ibClose.setVisibility(mListener != null ? View.VISIBLE : View.GONE);

            holder.ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, so it stays correct after earlier
                    // items have been removed.
                    showConfirmDialog(holder.getAdapterPosition());
                }
            });

            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ImageDetailActivity.class);
                    // The extras are the tapped index under position and the whole list under
                    // images.
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putStringArrayListExtra("images", images);
                    context.startActivity(intent);
                }
            });
        } else {
            // The string is loaded as a URI string rather than wrapped in a File.
            Picasso.get().load(images.get(position)).fit().centerCrop()
                    .config(Bitmap.Config.RGB_565).into(holder.mImageView);

            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ImageDetailActivity.class);
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putStringArrayListExtra("images", images);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty grid.
        return images != null ? images.size() : 0;
    }

    static class GalleryImageHolder extends RecyclerView.ViewHolder {

        private final ImageView mImageView;
        private final ImageButton ibClose;

        GalleryImageHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.imageView);
            ibClose = itemView.findViewById(R.id.imageButton_removeFile);
        }

    }

    /**
     * Yes passes the index to the listener, which does the actual removal; No only dismisses the
     * dialog.
     */
    private void showConfirmDialog(final int position) {

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Remove")
                .setMessage("Are you sure you want to remove this image?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onRemove(position);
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


}
