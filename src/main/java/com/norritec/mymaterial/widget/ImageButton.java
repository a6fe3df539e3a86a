/*
 * Plain subclass of the platform ImageButton, adding only the code and layout-inflation
 * constructors.
 */
package com.norritec.mymaterial.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ImageButton extends android.widget.ImageButton {

    public ImageButton(Context context) {
        super(context);
    }

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
