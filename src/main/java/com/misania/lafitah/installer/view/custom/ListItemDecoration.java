package com.misania.lafitah.installer.view.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts half of the spacing around every item, so neighbours end up one spacing apart.
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {
    private final int mHalfSpace;

    public ListItemDecoration(int space) {
        // An odd space loses a pixel: 9 gives 4 per side and 8 between neighbours.
        mHalfSpace = space / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The list's outer edges get only half a spacing.
        outRect.set(mHalfSpace, mHalfSpace, mHalfSpace, mHalfSpace);
    }
}
