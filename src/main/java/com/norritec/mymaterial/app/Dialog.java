/*
 * Dialog of the mymaterial dialogs: a vertical frame built in code with an optional title, the
 * content view, and a row of action buttons (neutral, negative, positive) for the actions given.
 * The Builder makes the frame; subclasses supply the content view.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog extends android.app.Dialog {

    /**
     * Each button is null when its action text was not set on the builder.
     */
    private Button mPositiveAction;
    private Button mNegativeAction;
    private Button mNeutralAction;

    public Dialog(Context context, int style) {
        super(context, style);
    }

    /**
     * Sizes the dialog's window; CartEditForm calls it from onBuildDone with wrap-content for both
     * sides.
     */
    public Dialog layoutParams(int width, int height) {
        getWindow().setLayout(width, height);
        return this;
    }

    public Dialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public Dialog canceledOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Listener setters do nothing while the button is absent, so they must be called after build,
     * for example from onBuildDone.
     */
    public Dialog positiveActionClickListener(View.OnClickListener listener) {
        if (mPositiveAction != null) mPositiveAction.setOnClickListener(listener);
        return this;
    }

    public Dialog negativeActionClickListener(View.OnClickListener listener) {
        if (mNegativeAction != null) mNegativeAction.setOnClickListener(listener);
        return this;
    }

    public Dialog neutralActionClickListener(View.OnClickListener listener) {
        if (mNeutralAction != null) mNeutralAction.setOnClickListener(listener);
        return this;
    }

    /**
     * Subclasses supply the content view; the setters only store values, which build reads.
     */
    public static abstract class Builder {

        protected int mStyleRes;
        protected String mTitle;
        protected String mPositive;
        protected String mNegative;
        protected String mNeutral;
        protected int mContentViewId;
        /**
         * Null until build runs; each build replaces it with a new dialog.
         */
        protected Dialog mDialog;

        public Builder(int styleRes) {
            mStyleRes = styleRes;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder positiveAction(String action) {
            mPositive = action;
            return this;
        }

        public Builder negativeAction(String action) {
            mNegative = action;
            return this;
        }

        public Builder neutralAction(String action) {
            mNeutral = action;
            return this;
        }

        public Builder contentView(int layoutId) {
            mContentViewId = layoutId;
            return this;
        }

        public Dialog getDialog() {
            return mDialog;
        }

        public Dialog build(Context context) {
            mDialog = new Dialog(context, mStyleRes);
            // Must be requested before setContentView; any title is drawn as a TextView inside the
            // frame instead.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog's context carries the style passed in, so views created with it take that
            // theme.
            Context themed = mDialog.getContext();
            // 16 dp in pixels, for example 32 at density 2.0; the frame's bottom padding is half
            // that.
            int padding = dp(themed, 16);

            LinearLayout frame = new LinearLayout(themed);
            frame.setOrientation(LinearLayout.VERTICAL);
            frame.setPadding(padding, padding, padding, padding / 2);

            if (mTitle != null) {
                TextView title = new TextView(themed);
                title.setText(mTitle);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                title.setPadding(0, 0, 0, padding);
                frame.addView(title);
            }

            View content = onCreateContentView(themed, frame);
            if (content != null) {
                // Height 0 with weight 1 makes the content take whatever height the title and
                // action row leave.
                frame.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            }

            LinearLayout actions = new LinearLayout(themed);
            actions.setGravity(Gravity.END);
            // Buttons are added in neutral, negative, positive order and the row is end-aligned,
            // so the positive one comes last, at the end.
            mDialog.mNeutralAction = addAction(actions, mNeutral);
            mDialog.mNegativeAction = addAction(actions, mNegative);
            mDialog.mPositiveAction = addAction(actions, mPositive);
            frame.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mDialog.setContentView(frame);
            // Called after setContentView and after the buttons exist, so subclasses can find
            // views and attach action listeners here.
            onBuildDone(mDialog);
            return mDialog;
        }

        protected abstract View onCreateContentView(Context context, ViewGroup parent);

        protected void onBuildDone(Dialog dialog) {
        }

        private static Button addAction(LinearLayout actions, String text) {
            if (text == null) return null;
            // Borderless style, built with the row's context so it gets the dialog theme.
            Button button = new Button(actions.getContext(), null, android.R.attr.borderlessButtonStyle);
            button.setText(text);
            actions.addView(button);
            return button;
        }

        private static int dp(Context context, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        }
    }
}
