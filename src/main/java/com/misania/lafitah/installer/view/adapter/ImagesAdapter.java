/*
 * Shows selected local image files in a list, where each row has a close button and can be tapped
 * to view the image. Closing asks for confirmation and then passes the row's current index to the
 * remove listener, which does the removal. Tapping the image opens ImageDetailActivity with the
 * whole list and the tapped index.
 */
package com.misania.lafitah.installer.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.activity.ImageDetailActivity;
import com.misania.lafitah.installer.interfaces.OnRemoveListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImageViewHolder> {

    private final Context mContext;
    private final ArrayList<String> mList;
    private final OnRemoveListener mListener;

    /**
     * The list is kept by reference, so the caller's changes show after a notify call.
     */
    public ImagesAdapter(Context mContext, ArrayList<String> mList, OnRemoveListener onRemoveListener) {
        this.mContext = mContext;
        this.mList = mList;
        this.mListener = onRemoveListener;
    }


    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_selected_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, int position) {
        // The strings are treated as file paths; fit() with RGB_565 scales each image to its view
        // and halves per-pixel memory compared with ARGB_8888.
        Picasso.get().load(new File(mList.get(position))).fit().centerCrop()
                .config(Bitmap.Config.RGB_565).into(holder.mImageView);

        holder.mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder's current position is used, not the bound one, so a tap after earlier
                // removals still points at the right image.
                showConfirmDialog(holder.getAdapterPosition());
            }
        });

        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the tapped index as position and the whole list as images.
                Intent intent = new Intent(mContext, ImageDetailActivity.class);
                intent.putExtra("position", holder.getAdapterPosition());
                intent.putStringArrayListExtra("images", mList);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {

        /**
         * The close control is a plain ImageView, found by the close id.
         */
        private final ImageView mImageView, mCloseButton;

        ImageViewHolder(View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.imageView);
            mCloseButton = itemView.findViewById(R.id.close);
        }


    }

    /**
     * Only Yes reaches the listener; the adapter itself never edits mList.
     */
    private void showConfirmDialog(final int position) {

        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("Remove")
                .setMessage("Are sure want to remove this image")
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
