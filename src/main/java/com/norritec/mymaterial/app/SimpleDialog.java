/*
 * Dialog builder whose content is the layout set with contentView, inflated in the dialog's themed
 * context; with no layout set (id 0) there is no content.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SimpleDialog {

    public static class Builder extends Dialog.Builder {

        public Builder(int styleRes) {
            super(styleRes);
        }

        @Override
        protected View onCreateContentView(Context context, ViewGroup parent) {
            if (mContentViewId == 0) return null;
            return LayoutInflater.from(context).inflate(mContentViewId, parent, false);
        }
    }
}
