/*
 * Scroll listener for a grid that asks its subclass for the next page once the last visible item
 * comes within the threshold of the end, firing once for each growth of the item count.
 */
package com.melnetor.app.toko.online.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // Items left below the last visible one when more are asked for
    private int visibleThreshold = 5;
    /**
     * Pages requested so far; the first call passes 1.
     */
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private GridLayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();

        // The list was cleared and loaded again: count the pages afresh
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = 0;
        }
        // With 20 items and item 15 the last visible, 15 + 5 >= 20 fires page 1 and records 20; no
        // further call comes until the count grows past 20.
        if (totalItemCount > previousTotalItemCount
                && lastVisibleItemPosition + visibleThreshold >= totalItemCount) {
            previousTotalItemCount = totalItemCount;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
