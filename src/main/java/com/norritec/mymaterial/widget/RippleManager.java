package com.norritec.mymaterial.widget;

import android.view.View;

public class RippleManager {

    // Ends a pressed state and its ripple on a view, and on its children, so a recycled row shows none.
    public static void cancelRipple(View v) {
        v.setPressed(false);
        v.jumpDrawablesToCurrentState();
    }
}
