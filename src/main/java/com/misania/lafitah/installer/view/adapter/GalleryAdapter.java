/*
 * Shows image URLs grouped by key as a list of sections, each titled with its key and holding a
 * three-column grid of that key's images. The keys are copied once in the constructor and sorted
 * in reverse natural order, so keys added to the map later do not appear; the map itself is read
 * on every bind.
 */
package com.misania.lafitah.installer.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    String TAG = "GalleryAdapter";
    private final List<String> indexes;
    private final Map<String, ArrayList<String>> imageMap;
    private final Context context;

    public GalleryAdapter(Context context, Map<String, ArrayList<String>> imageMap) {
        this.context = context;
        this.imageMap = imageMap;
        this.indexes = new ArrayList<>(imageMap.keySet());
        // Sorts strings in descending order, so keys A, C, B show as C, B, A.
        Collections.sort(indexes, Collections.reverseOrder());
    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_galery, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        // The title is trimmed only for display; the map lookup below still uses the untrimmed
        // key.
        holder.tvTitle.setText(indexes.get(position).trim());
        // TYPE_ITEM_URL makes the inner adapter load each string as a URL, and the null listener
        // means the images can only be viewed.
        GalleryImageAdapter galleryImageAdapter = new GalleryImageAdapter(imageMap.get(indexes.get(position)), context, Constants.ImageAdapterType.TYPE_ITEM_URL, null);
        // Auto-measure, with nested scrolling turned off, lets each grid take its full height
        // inside the outer list.
        LinearLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setAutoMeasureEnabled(true);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setAdapter(galleryImageAdapter);
        holder.recyclerView.setNestedScrollingEnabled(false);
        holder.recyclerView.setHasFixedSize(true);
    }

    @Override
    public int getItemCount() {
        return indexes != null ? indexes.size() : 0;
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder {

        private final RecyclerView recyclerView;
        private final TextView tvTitle;

        GalleryViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerView_itemGallery);
            tvTitle = itemView.findViewById(R.id.textView_itemGallery);
        }
    }


}
