/*
 * Plain subclass of the platform EditText, adding only the code and layout-inflation constructors.
 */
package com.norritec.mymaterial.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
