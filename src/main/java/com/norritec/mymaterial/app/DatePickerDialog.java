/*
 * Dialog builder whose content is a platform DatePicker preset to the day, month and year given;
 * the getters read what the user picked.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.norritec.mymaterial.R;

public class DatePickerDialog {

    public static class Builder extends Dialog.Builder {

        private int mDay;
        private int mMonth;
        private int mYear;
        private DatePicker mDatePicker;

        // month is 0-based, as in Calendar
        public Builder(int day, int month, int year) {
            super(R.style.Material_App_Dialog_Light);
            mDay = day;
            mMonth = month;
            mYear = year;
        }

        @Override
        protected View onCreateContentView(Context context, ViewGroup parent) {
            mDatePicker = new DatePicker(context);
            // updateDate takes year, month, day in that order, the reverse of this constructor.
            mDatePicker.updateDate(mYear, mMonth, mDay);
            return mDatePicker;
        }

        /**
         * The getters read the picker, which exists only after build has created the content view.
         */
        public int getDay() {
            return mDatePicker.getDayOfMonth();
        }

        public int getMonth() {
            return mDatePicker.getMonth();
        }

        public int getYear() {
            return mDatePicker.getYear();
        }
    }
}
