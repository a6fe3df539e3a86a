/*
 * List view that keeps its own scroll and recycler listeners on the superclass and forwards events
 * to the ones callers set, which the overridden setters only store. Every constructor runs init,
 * which installs the recycler hook that cancels ripples on recycled rows, then setListeners, which
 * installs the scroll hook. The scroll hook also turns position changes into ListViewListener
 * callbacks: onUpScrolling when the first visible item returns to 0, and onDownScrolling once each
 * time the end of the list comes into view.
 */
package com.norritec.mymaterial.widget;

import android.content.Context;
import android.support.v7.widget.ListViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.norritec.mymaterial.listener.ListViewListener;

public class ListView extends ListViewCompat {

    private AbsListView.RecyclerListener mRecyclerListener;
    private OnScrollListener onScrollListener;
    private ListViewListener listviewListener;

    public ListView(Context context) {
        super(context);
        init(context, null, 0, 0);
        setListeners();
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
        setListeners();
    }

    public ListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
        setListeners();
    }

    public ListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, defStyleRes);
        setListeners();
    }

    private void setListeners() {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {

            // onSrollDown latches after onDownScrolling so it is not repeated;
            // oldFirstVisibleItemUp and oldTotalItem record where, and at what item count, it
            // fired, so the latch can be released.
            private int oldTotalItem = 0;
            private int oldFirstVisibleItem = 0;
            private int oldFirstVisibleItemUp = 0;
            private boolean onSrollDown = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (listviewListener != null) {
                    onDetectedListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }

            private void onDetectedListScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0) {
                    if(firstVisibleItem != oldFirstVisibleItem) {
                        if (firstVisibleItem < oldFirstVisibleItem) {
                            // Fires only when moving back up lands on the very first item, and
                            // frees the down latch.
                            if (firstVisibleItem < 1) {
                                listviewListener.onUpScrolling();
                                onSrollDown = false;
                            }
                        } else {
                            // One item of margin: with 20 items and 8 visible, first item 12 gives
                            // 12 + 8 + 1 = 21 > 20, so the end counts as reached.
                            int itmLoaded = firstVisibleItem  + visibleItemCount + 1;
                            if (itmLoaded > totalItemCount) {
                                if (listviewListener != null) {
                                    if (!onSrollDown) {
                                        listviewListener.onDownScrolling();
                                        onSrollDown = true;
                                        oldFirstVisibleItemUp = firstVisibleItem;
                                        oldTotalItem = totalItemCount;
                                    }
                                }
                            }
                        }
                    }

                    oldFirstVisibleItem = firstVisibleItem;
                    // Release the latch when the list scrolls back above where onDownScrolling
                    // fired, or when items were added since (e.g. 20 grew to 30), so reaching the
                    // new end fires again.
                    if (firstVisibleItem < oldFirstVisibleItemUp) {
                        oldFirstVisibleItemUp = firstVisibleItem;
                        onSrollDown = false;
                    }

                    if (oldTotalItem < totalItemCount) {
                        onSrollDown = false;
                    }

                    // Catches the end even when the first visible item has not changed, as in a
                    // list that fits on screen: 5 items, first 0, 5 visible gives 0 + 5 >= 5 on
                    // the first callback. While latched, it only tracks the first visible item.
                    if ((firstVisibleItem+visibleItemCount) >= totalItemCount) {
                        if (listviewListener != null) {
                            if (!onSrollDown) {
                                listviewListener.onDownScrolling();
                                onSrollDown = true;
                                oldFirstVisibleItemUp = firstVisibleItem;
                                oldTotalItem = totalItemCount;
                            } else {
                                oldFirstVisibleItemUp = firstVisibleItem;
                            }
                        }
                    }
                }
            }
        });
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only this internal listener is handed to the superclass; the caller's listener, if any,
        // runs after the ripple is cancelled.
        super.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // Special handling for recycled view.
                RippleManager.cancelRipple(view);
                if (mRecyclerListener != null) mRecyclerListener.onMovedToScrapHeap(view);
            }
        });
    }

    @Override
    public void setRecyclerListener(RecyclerListener recyclerListener) {
        mRecyclerListener = recyclerListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setListViewScrollListener(ListViewListener listviewListener) {
        this.listviewListener = listviewListener;
    }

}
