/*
 * Holder for a loading footer row, which looks up its label, progress bar and image by id once
 * when it is created. Adapters set the public fields directly, as the notification adapter's
 * footer binding does.
 */
package com.misania.lafitah.installer.view.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misania.lafitah.installer.R;

public class ProgressViewHolder extends RecyclerView.ViewHolder {

    public TextView loadText;
    public ProgressBar loadProgress;
    public ImageView mLoadButton;

    public ProgressViewHolder(View itemView) {
        super(itemView);
        loadText = itemView.findViewById(R.id.loadText);
        loadProgress = itemView.findViewById(R.id.loadProgress);
        mLoadButton = itemView.findViewById(R.id.loadIv);
    }

}
