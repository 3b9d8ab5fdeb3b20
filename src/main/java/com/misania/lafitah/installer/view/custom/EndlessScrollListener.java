/*
 * Scroll listener that asks for the next page when a LinearLayoutManager list nears its end. Each
 * onScrolled call compares the item count with the count seen before: growth means the pending
 * page has arrived, a drop means the list was reset and the page number starts again at 1. When no
 * load is pending and the visible range plus the threshold reaches the total, it increments the
 * page and calls onLoadMore, so the first request is for page 2.
 */
package com.misania.lafitah.installer.view.custom;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int mVisibleThreshold = 3;
    int mFirstVisibleItem, mVisibleItemCount, mTotalItemCount;
    private int mPreviousTotal = 0;
    private boolean mLoading = true;
    private int mCurrentPage = 1;

    private final LinearLayoutManager mLayoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    public EndlessScrollListener(LinearLayoutManager layoutManager, int visibleThreshold) {
        this.mLayoutManager = layoutManager;
        this.mVisibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        mVisibleItemCount = recyclerView.getChildCount();
        mTotalItemCount = mLayoutManager.getItemCount();
        mFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

        if (mTotalItemCount < mPreviousTotal) {
            this.mCurrentPage = 1;
            this.mPreviousTotal = mTotalItemCount;
            mLoading = mTotalItemCount == 0;
        }

        if (mLoading && (mTotalItemCount > mPreviousTotal)) {
            mLoading = false;
            mPreviousTotal = mTotalItemCount;
        }

        // Example: first visible position 5, 4 visible rows and a threshold of 3 give 12, so a
        // total of 12 or fewer items triggers a load.
        if (!mLoading && (mFirstVisibleItem + mVisibleItemCount + mVisibleThreshold) >= mTotalItemCount ) {
            // End has been reached
            mCurrentPage++;
            onLoadMore(mCurrentPage);
            mLoading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
