/*
 * Small view helpers: unique view IDs, lookup in a drawable state array, and a background setter
 * that picks the call the running platform supports.
 */
package com.norritec.mymaterial.util;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {

    /**
     * Integer division: 1000 / 60 gives 16 ms, about one frame at 60 frames per second.
     */
    public static final long FRAME_DURATION = 1000 / 60;

    @SuppressLint("NewApi")
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < 17) {
            for (;;) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // compareAndSet fails if another thread advanced the counter since the read; the
                // loop then rereads and retries, so concurrent callers never get the same value.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * A null array counts as not containing the state.
     */
    public static boolean hasState(int[] states, int state) {
        if (states != null) {
            for (int s : states) {
                if (s == state) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setBackground(View v, Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

}
