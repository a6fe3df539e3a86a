/*
 * Dialog builder whose content is a platform TimePicker in 24-hour mode, preset to the hour and
 * minute given; the getters read the user's pick.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.norritec.mymaterial.R;

public class TimePickerDialog {

    public static class Builder extends Dialog.Builder {

        private int mHour;
        private int mMinute;
        private TimePicker mTimePicker;

        public Builder(int hour, int minute) {
            super(R.style.Material_App_Dialog_Light);
            mHour = hour;
            mMinute = minute;
        }

        @Override
        protected View onCreateContentView(Context context, ViewGroup parent) {
            mTimePicker = new TimePicker(context);
            mTimePicker.setIs24HourView(true);
            mTimePicker.setCurrentHour(mHour);
            mTimePicker.setCurrentMinute(mMinute);
            return mTimePicker;
        }

        /**
         * Valid only after build, since the picker is created in onCreateContentView; before that
         * the field is null.
         */
        public int getHour() {
            return mTimePicker.getCurrentHour();
        }

        public int getMinute() {
            return mTimePicker.getCurrentMinute();
        }
    }
}
