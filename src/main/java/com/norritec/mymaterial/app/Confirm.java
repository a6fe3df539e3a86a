/*
 * Shows a modal confirmation dialog with a caller-supplied message and reports the user's answer
 * through the OnConfirm callback. open builds an anonymous SimpleDialog.Builder whose onBuildDone
 * hook fills in the message and attaches the button and cancel listeners. The builder is then
 * given its button labels and content layout, built with the stored context, and shown.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.norritec.mymaterial.R;
import com.norritec.mymaterial.widget.TextView;

public class Confirm {
    Context mContext;
    public Confirm(Context context)
    {
        mContext = context;
    }

    public void open(final String text, final OnConfirm onConfirm)
    {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // An outside tap cannot close the prompt, so the user has to answer it or cancel
                // it.
                dialog.canceledOnTouchOutside(false);
                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // txtContent comes from layout_confirm, which is set as the content view below
                // before build is called, so it exists by the time this hook runs.
                TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
                txtContent.setText(text);
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback runs before dismiss, so the listener still sees the dialog
                        // showing.
                        onConfirm.onYes();
                        dialog.dismiss();
                    }
                });
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onConfirm.onNo();
                        dialog.dismiss();
                    }
                });
                // Cancelling is reported as onNo, the same as the negative button. No dismiss call
                // is needed here because a cancelled dialog closes itself.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onConfirm.onNo();
                    }
                });
            }
        };
        builder.positiveAction("YA").negativeAction("TIDAK").contentView(R.layout.layout_confirm);
        builder.build(mContext).show();
    }
    /**
     * Receives the answer: onYes for the positive button, and onNo for the negative button or a
     * cancel.
     */
    public interface OnConfirm {
        void onYes();
        void onNo();
    }
}
