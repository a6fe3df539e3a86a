/*
 * Wraps a platform dialog that has no title, a transparent background and the loading layout, with
 * its circular progress view started in the constructor. show displays the dialog, optionally
 * registering a callback first, and hide dismisses it. Both dismissal and cancellation are
 * forwarded to the registered OnLoading.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;

import com.norritec.mymaterial.R;
import com.norritec.mymaterial.widget.ProgressView;

public class Loading {
    android.app.Dialog dialog;
    Context mContext;

    /**
     * Stays set after the dialog closes, so the no-argument show keeps any callback registered
     * earlier.
     */
    OnLoading mOnLoading = null;

    public Loading(Context context)
    {
        mContext = context;

        dialog = new android.app.Dialog(mContext);
        // The platform requires requestWindowFeature to be called before setContentView; in the
        // reverse order it throws.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own content show around the
        // spinner.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.loading);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnLoading != null)
                {
                    mOnLoading.onDismiss();
                }
            }
        });
        // The platform also dismisses a cancelled dialog, so on cancel both this listener and the
        // dismiss listener reach onDismiss.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOnLoading != null)
                {
                    mOnLoading.onDismiss();
                }
            }
        });
        // The animation starts once, at construction, and is not restarted by show.
        final ProgressView pv_circular_colors = (ProgressView)dialog.findViewById(R.id.progress_pv_circular_colors);
        pv_circular_colors.start();
    }
    public void show()
    {
        dialog.show();
    }
    public void show(OnLoading onLoading)
    {
        mOnLoading = onLoading;
        dialog.show();
    }
    public void hide()
    {
        dialog.dismiss();
    }
    public interface OnLoading {
        void onDismiss();
    }
}
