/*
 * Drives EndlessRecyclerViewScrollListener with a grid layout manager whose item count and last
 * visible position come from two test fields. It then checks the loads requested: one while the
 * list holds 20 items, one at 30, and a restart at page 1 when the list shrinks to 10.
 */
package com.melnetor.app.toko.online.utils;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.GridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerViewScrollListenerTest {

    private int count;
    private int last;

    @Test
    public void loadsMoreOncePerListSizeNearTheEnd() {
        // Both overrides read count and last, so each step sets the layout state without a
        // RecyclerView or adapter.
        GridLayoutManager grid = new GridLayoutManager(RuntimeEnvironment.getApplication(), 2) {
            @Override
            public int getItemCount() { return count; }

            @Override
            public int findLastVisibleItemPosition() { return last; }
        };
        List<String> loads = new ArrayList<>();
        EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener(grid) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) { loads.add(page + "@" + totalItemsCount); }
        };
        // Each pair is {item count, last visible position}. Repeated counts check that only one
        // load is asked per list size.
        int[][] steps = {{0, -1}, {20, 9}, {20, 14}, {20, 15}, {20, 19}, {30, 19}, {30, 25}, {30, 29}, {10, 9}};
        for (int[] step : steps) {
            count = step[0];
            last = step[1];
            // A null RecyclerView is passed; each call sees the count and last set just above.
            listener.onScrolled(null, 0, 10);
        }
        assertEquals("[1@20, 2@30, 1@10]", loads.toString());
    }
}
