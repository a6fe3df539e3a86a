/*
 * Opens a time picker dialog with a single OK action and passes the chosen hour and minute to an
 * OnTimeListener before dismissing the dialog. One overload takes the initial time; the other
 * starts the picker at 6:00.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.view.View;

public class MyTimePicker {
    Context mContext;
    public MyTimePicker(Context context)
    {
        mContext = context;
    }

    public void open(int hour, int minute, final OnTimeListener onTimeListener)
    {
        // The builder is final so the click handler reads the values the user picked, not the
        // initial ones.
        final TimePickerDialog.Builder timeDialogBuilder = new TimePickerDialog.Builder(hour, minute);
        timeDialogBuilder
                .positiveAction("OK")
                .build(mContext)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called only from OK, so closing the dialog any other way
                        // reports nothing.
                        onTimeListener.onTime(timeDialogBuilder.getHour(), timeDialogBuilder.getMinute());
                        timeDialogBuilder.getDialog().dismiss();
                    }
                })
                .show();
    }
    public void open(final OnTimeListener onTimeListener)
    {

        // Starts at 6 hours, 0 minutes.
        final TimePickerDialog.Builder timeDialogBuilder = new TimePickerDialog.Builder(6, 0);
        timeDialogBuilder
                .positiveAction("OK")
                .build(mContext)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTimeListener.onTime(timeDialogBuilder.getHour(), timeDialogBuilder.getMinute());
                        timeDialogBuilder.getDialog().dismiss();
                    }
                })
                .show();
    }

    /**
     * Hour and minute as read from the picker builder.
     */
    public interface OnTimeListener {
        void onTime(int hour, int minute);
    }
}
