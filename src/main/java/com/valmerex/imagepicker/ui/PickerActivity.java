/*
 * Runs a two-level image picker inside one RecyclerView. mAlbum decides whether the adapter shows
 * album rows in one column or an album's photos in a three-column grid, and showAlbum switches
 * between the two. Albums are built once in onCreate from a MediaStore query. Picks gather in
 * mPicked across all albums up to the limit from the intent. Done and Back report to the static
 * Picker.sPickListener, which is called without a null check, so it must be set before this
 * activity starts.
 */
package com.valmerex.imagepicker.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misania.lafitah.installer.R;
import com.squareup.picasso.Picasso;
import com.valmerex.imagepicker.model.AlbumEntry;
import com.valmerex.imagepicker.model.ImageEntry;
import com.valmerex.imagepicker.util.Picker;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists the device's image albums, then an album's photos. A tap picks or unpicks a photo, up to
 * the limit; Done hands the picks to Picker.sPickListener, Back from the albums cancels.
 */
public class PickerActivity extends AppCompatActivity {

    /**
     * Filled once by loadAlbums. Positions in this list are the album row positions of the
     * adapter.
     */
    private final ArrayList<AlbumEntry> mAlbums = new ArrayList<>();
    /**
     * Shared by every album, so picks made in one album survive browsing another. ImageEntry does
     * not override equals, so contains and remove compare identity, which works because the same
     * entries from mAlbums are reused on every bind.
     */
    private final ArrayList<ImageEntry> mPicked = new ArrayList<>();
    /**
     * The album whose photos are shown; null while the albums are listed.
     */
    private AlbumEntry mAlbum;
    /**
     * Read from EXTRA_LIMIT, defaulting to 1 when the intent has none.
     */
    private int mLimit;
    private GridLayoutManager mLayoutManager;
    private PickerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before the window is made.
        setTheme(getIntent().getIntExtra(Picker.EXTRA_THEME, R.style.AppTheme_NoActionBar));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mLimit = getIntent().getIntExtra(Picker.EXTRA_LIMIT, 1);
        // Loaded before the adapter is attached, so the first layout already sees every album.
        loadAlbums();

        RecyclerView recyclerView = findViewById(R.id.picker_recyclerView);
        // Starts with one column; showAlbum resets the span count to 1 or 3 on every switch.
        mLayoutManager = new GridLayoutManager(this, 1);
        mAdapter = new PickerAdapter();
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        // Opens on the album list. getSupportActionBar is non-null here because
        // setSupportActionBar ran above.
        showAlbum(null);
    }

    /**
     * Groups the device's images by their folder (bucket) into albums, each sorted newest first.
     */
    private void loadAlbums() {
        // The column order fixes the cursor indexes read below: 0 is the id, 1 the file path, 2
        // the bucket name and 3 the date added.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        // A null cursor leaves mAlbums empty, and the list then shows no albums.
        if (cursor == null) return;
        // Keeps albums in the order their first image came from the cursor. albums.size() at
        // insertion gives each album a 0-based id in that order: the first bucket seen gets 0, the
        // next 1.
        Map<String, AlbumEntry> albums = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            // Images are grouped by bucket display name alone; a null name forms an album key of
            // its own.
            String name = cursor.getString(2);
            AlbumEntry album = albums.get(name);
            if (album == null) {
                album = new AlbumEntry(albums.size(), name);
                albums.put(name, album);
            }
            album.addPhoto(new ImageEntry(cursor.getInt(0), cursor.getString(1), cursor.getLong(3)));
        }
        cursor.close();
        for (AlbumEntry album : albums.values()) {
            album.sortImagesByTimeDesc();
            mAlbums.add(album);
        }
    }

    /**
     * Shows the photos of album in a grid, or the albums as a list when album is null.
     */
    private void showAlbum(AlbumEntry album) {
        mAlbum = album;
        // One column for album rows and three for photo cells; getItemViewType switches layouts at
        // the same time.
        mLayoutManager.setSpanCount(album == null ? 1 : 3);
        getSupportActionBar().setTitle(album == null ? "Albums" : album.name);
        // A full refresh is needed because both the item count and the view type change.
        mAdapter.notifyDataSetChanged();
    }

    private void onItemClick(int position) {
        // On the album list a tap only opens that album; picking happens only on photos.
        if (mAlbum == null) {
            showAlbum(mAlbums.get(position));
            return;
        }
        ImageEntry image = mAlbum.imageList.get(position);
        // A tap on a picked photo always unpicks it, even at the limit. A new pick is refused with
        // a toast once mPicked.size() reaches mLimit, such as the fourth tap with a limit of 3.
        if (mPicked.contains(image)) {
            mPicked.remove(image);
        } else if (mPicked.size() < mLimit) {
            mPicked.add(image);
        } else {
            Toast.makeText(this, "You can pick up to " + mLimit + " photos", Toast.LENGTH_SHORT).show();
        }
        // Rebinds only this cell, so its check mark follows mPicked.
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.picker_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.picker_done) {
            // The callers read the first image, so Done with nothing picked cancels.
            if (mPicked.isEmpty()) {
                Picker.sPickListener.onCancel();
            } else {
                Picker.sPickListener.onPickedSuccessfully(mPicked);
            }
            // Closes in both cases, after the listener has been told.
            finish();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // The up arrow acts exactly like Back, so from a photo grid it returns to the album
            // list instead of closing.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * From an album's photos Back returns to the albums, keeping the picks; from the albums it
     * cancels.
     */
    @Override
    public void onBackPressed() {
        if (mAlbum != null) {
            showAlbum(null);
        } else {
            // The listener hears onCancel even when photos were picked; only Done hands picks
            // back.
            Picker.sPickListener.onCancel();
            super.onBackPressed();
        }
    }

    private class PickerAdapter extends RecyclerView.Adapter<PickerHolder> {

        @Override
        public int getItemViewType(int position) {
            // The layout id itself serves as the view type, so onCreateViewHolder can inflate
            // viewType directly.
            return mAlbum == null ? R.layout.picker_item_album : R.layout.picker_item_photo;
        }

        @NonNull
        @Override
        public PickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PickerHolder(LayoutInflater.from(PickerActivity.this).inflate(viewType, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final PickerHolder holder, int position) {
            ImageEntry image;
            if (mAlbum == null) {
                AlbumEntry album = mAlbums.get(position);
                // An album row shows its cover image and the name with the image count, such as
                // "Camera (42)".
                image = album.coverImage;
                holder.mName.setText(album.name + " (" + album.imageList.size() + ")");
            } else {
                image = mAlbum.imageList.get(position);
                // The check is set on every bind, so a recycled cell never keeps a stale mark.
                holder.mCheck.setVisibility(mPicked.contains(image) ? View.VISIBLE : View.GONE);
            }
            // RGB_565 uses half the memory of ARGB_8888 per thumbnail and drops alpha. fit() waits
            // until the image view has been measured.
            Picasso.get().load(new File(image.path)).fit().centerCrop()
                    .config(Bitmap.Config.RGB_565).into(holder.mImage);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the holder's position at click time, not the bound one, so it stays
                    // right after items move or change.
                    onItemClick(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Must agree with getItemViewType: album count on the list, photo count inside an
            // album.
            return mAlbum == null ? mAlbums.size() : mAlbum.imageList.size();
        }
    }

    static class PickerHolder extends RecyclerView.ViewHolder {

        /**
         * Each holder looks up all three views, but binding touches mName only for album rows and
         * mCheck only for photos. Each layout therefore needs only the views its branch uses.
         */
        private final ImageView mImage, mCheck;
        private final TextView mName;

        PickerHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.picker_image);
            mCheck = itemView.findViewById(R.id.picker_check);
            mName = itemView.findViewById(R.id.picker_name);
        }
    }
}
