/*
 * Describes one row for ListViewAdapter: an optional icon, a value, a title, a detail line and a
 * progress flag. Items are created only through the nested Builder. The item keeps a reference to
 * that builder and reads its fields on every getter call, so changing a builder after build also
 * changes any item built from it. The int overloads on the Builder turn resource ids into
 * drawables or strings using the builder's context.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

public class ListViewItem {
    private Builder mBuilder;

    private ListViewItem(Builder builder) {
        mBuilder = builder;
    }

    public Drawable getIcon() {
        return mBuilder.mIcon;
    }

    /**
     * Uses the explicit value if it is non-empty, otherwise the title unless this is a progress
     * row, otherwise "". For example, title "Apples" with no value gives "Apples", while a loading
     * row titled "Loading" gives "".
     */
    public CharSequence getValue() {
        return !TextUtils.isEmpty(mBuilder.mValue) ? mBuilder.mValue
                : !mBuilder.mProgress && !TextUtils.isEmpty(mBuilder.mTitle) ? mBuilder.mTitle : "";
    }

    public CharSequence getTitle() {
        return mBuilder.mTitle;
    }

    public CharSequence getDetail() {
        return mBuilder.mDetail;
    }

    public boolean getProgress() {
        return mBuilder.mProgress;
    }
    @Override
    public String toString() {
        // ArrayAdapter writes this text into the row before getView overwrites it. Titles start as
        // "", so the fallback appears only after title(null).
        return getTitle() != null ? getTitle().toString() : "(no title)";
    }
    public static class Builder {

        protected Drawable mIcon;
        protected CharSequence mValue = "";
        protected CharSequence mTitle = "";
        protected CharSequence mDetail = "";
        protected boolean mSelected = false;
        protected boolean mProgress = false;

        /**
         * Used only by the resource-id overloads.
         */
        private Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder icon(Drawable icon) {
            mIcon = icon;
            return this;
        }
        /**
         * The drawable is resolved against the builder's context, so a theme-dependent drawable
         * follows that context's theme.
         */
        public Builder icon(@DrawableRes int iconRes) {
            return icon(ContextCompat.getDrawable(mContext, iconRes));
        }
        public Builder value(CharSequence value) {
            mValue = value;
            return this;
        }

        /**
         * The string is resolved at once, so the item stores text rather than the resource id.
         */
        public Builder value(@StringRes int valueRes) {
            return value(mContext.getString(valueRes));
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder title(@StringRes int titleRes) {
            return title(mContext.getString(titleRes));
        }

        public Builder detail(CharSequence detail) {
            mDetail = detail;
            return this;
        }

        public Builder detail(@StringRes int detailRes) {
            return detail(mContext.getString(detailRes));
        }

        public Builder progress(boolean progress) {
            mProgress = progress;
            return this;
        }

        public ListViewItem build() {

            return new ListViewItem(this);
        }
    }
}
