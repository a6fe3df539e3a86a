/*
 * Opens a date picker dialog and reports the chosen date both as day, month and year and as a Unix
 * timestamp in seconds held in an int. The three open variants differ only in the timestamp they
 * deliver: the picked date at the current time of day, at local midnight, or at the last second of
 * that day. Each variant has an overload that preselects today. The date arithmetic uses
 * GregorianCalendar in the default time zone, and the current date is read as DateFormat strings
 * turned back into numbers by strToInt.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MyDatePicker {
    Context mContext;
    public MyDatePicker(Context context)
    {
        mContext = context;
    }

    /**
     * month is zero-based as in Calendar, where 0 is January, because the same value goes straight
     * into GregorianCalendar. On OK the listener gets onDate, then onTimestamp, and then the
     * dialog is dismissed.
     */
    public void open(int day, int month, int year, final OnDateListener onDateListener)
    {
        // The builder is final so the click handler reads the picker's current day, month and year
        // when OK is pressed, not the initial values.
        final DatePickerDialog.Builder dateDialogBuilder = new DatePickerDialog.Builder(day, month, year);
        dateDialogBuilder
                .positiveAction("OK")
                .build(mContext)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateListener.onDate(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth() , dateDialogBuilder.getYear());
                        int timestamp = getTimestamp(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        onDateListener.onTimestamp(timestamp);
                        dateDialogBuilder.getDialog().dismiss();
                    }
                })
                .show();
    }
    /**
     * Preselects today; getMonth already returns today's month as a zero-based index.
     */
    public void open(final OnDateListener onDateListener)
    {
        int day = getDay();
        int month = getMonth();
        int year = getYear();
        final DatePickerDialog.Builder dateDialogBuilder = new DatePickerDialog.Builder(day, month, year);
        dateDialogBuilder
                .positiveAction("OK")
                .build(mContext)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateListener.onDate(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth() , dateDialogBuilder.getYear());
                        int timestamp = getTimestamp(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        onDateListener.onTimestamp(timestamp);
                        dateDialogBuilder.getDialog().dismiss();
                    }
                })
                .show();
    }
    /**
     * Same flow as open, but the timestamp is local midnight (00:00:00) of the picked date.
     */
    public void openDayStart(int day, int month, int year, final OnDateListener onDateListener)
    {
        final DatePickerDialog.Builder dateDialogBuilder = new DatePickerDialog.Builder(day, month, year);
        dateDialogBuilder
                .positiveAction("OK")
                .build(mContext)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateListener.onDate(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth() , dateDialogBuilder.getYear());
                        int timestamp = getTimestampDayStart(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        onDateListener.onTimestamp(timestamp);
                        dateDialogBuilder.getDialog().dismiss();
                    }
                })
                .show();
    }
    public void openDayStart(final OnDateListener onDateListener)
    {
        int day = getDay();
        int month = getMonth();
        int year = getYear();
        final DatePickerDialog.Builder dateDialogBuilder = new DatePickerDialog.Builder(day, month, year);
        dateDialogBuilder
                .positiveAction("OK")
                .build(mContext)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateListener.onDate(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth() , dateDialogBuilder.getYear());
                        int timestamp = getTimestampDayStart(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        onDateListener.onTimestamp(timestamp);
                        dateDialogBuilder.getDialog().dismiss();
                    }
                })
                .show();
    }

    /**
     * Same flow, but the timestamp is 23:59:59 of the picked date.
     */
    public void openDayEnd(int day, int month, int year, final OnDateListener onDateListener)
    {
        final DatePickerDialog.Builder dateDialogBuilder = new DatePickerDialog.Builder(day, month, year);
        dateDialogBuilder
                .positiveAction("OK")
                .build(mContext)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateListener.onDate(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth() , dateDialogBuilder.getYear());
                        int timestamp = getTimestampDayEnd(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        onDateListener.onTimestamp(timestamp);
                        dateDialogBuilder.getDialog().dismiss();
                    }
                })
                .show();
    }
    public void openDayEnd(final OnDateListener onDateListener)
    {
        int day = getDay();
        int month = getMonth();
        int year = getYear();
        final DatePickerDialog.Builder dateDialogBuilder = new DatePickerDialog.Builder(day, month, year);
        dateDialogBuilder
                .positiveAction("OK")
                .build(mContext)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateListener.onDate(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth() , dateDialogBuilder.getYear());
                        int timestamp = getTimestampDayEnd(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        onDateListener.onTimestamp(timestamp);
                        dateDialogBuilder.getDialog().dismiss();
                    }
                })
                .show();
    }
    /**
     * Current time in whole seconds since the epoch, narrowed to int.
     */
    private static int getTimestamp()
    {
        long unixTime = System.currentTimeMillis() / 1000L;
        int timestamp = (int) unixTime;
        return timestamp;
    }
    private static int getDay()
    {
        // "dd" gives a two-digit day such as "07", which parses to 7.
        String day  = DateFormat.format("dd",   Calendar.getInstance().getTimeInMillis()).toString();
        return strToInt(day);
    }
    private static int getDay(int timestamp)
    {
        // 1000L makes the multiplication long, so converting seconds to milliseconds does not
        // overflow int.
        String day  = DateFormat.format("dd",   new Date(timestamp * 1000L)).toString();
        return strToInt(day);
    }
    private static int getMonth()
    {
        String month  = DateFormat.format("MM",   Calendar.getInstance().getTimeInMillis()).toString();
        // "MM" is one-based, so March gives "03". Subtracting 1 gives 2, the Calendar index for
        // March.
        return strToInt(month) - 1;
    }
    private static int getMonth(int timestamp)
    {
        String month  = DateFormat.format("MM",   new Date(timestamp * 1000L)).toString();
        return strToInt(month) - 1;
    }
    private static int getYear()
    {
        String year  = DateFormat.format("yyyy",   Calendar.getInstance().getTimeInMillis()).toString();
        return strToInt(year);
    }
    private static int getYear(int timestamp)
    {
        String year  = DateFormat.format("yyyy",   new Date(timestamp * 1000L)).toString();
        return strToInt(year);
    }
    /**
     * Strips every character except digits and '-' before parsing, so "07" gives 7. If parsing
     * fails, for example when nothing numeric is left, it prints the trace and returns 0.
     */
    private static int strToInt(String StrVal)
    {
        int intNya = 0;
        try {
            intNya = Integer.parseInt(StrVal.replaceAll("[^0-9-]+", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return intNya;
    }

    /**
     * Decimal text of the current-time-of-day timestamp for the given date.
     */
    private static String getTimestampStr(int dayOfMonth, int monthIndex, int year)
    {

        int timestampDay = getTimestamp(dayOfMonth,monthIndex,year);
        return String.valueOf(timestampDay);
    }

    // Timestamp of the given date at the current time of day.
    private static int getTimestamp(int dayOfMonth, int monthIndex, int year)
    {
        // The seconds elapsed since today's local midnight give the time of day. At 14:30:00,
        // timestampRun is 52200, and adding it to the picked date's midnight gives 14:30 on that
        // date.
        int timestampNow = getTimestamp();
        int timestampEarly = getTimestampEarlyOfDay(timestampNow);

        int timestampRun = timestampNow - timestampEarly;
        // A GregorianCalendar built from year, month and day alone has its time fields at zero, so
        // this is local midnight of the picked date.
        Calendar calendar = new GregorianCalendar(year, monthIndex, dayOfMonth);
        long unixTime = calendar.getTimeInMillis() / 1000L;
        int timestampDay = (int) unixTime;
        int timestampResult = timestampDay + timestampRun;
        return timestampResult;
    }

    /**
     * Local midnight of today.
     */
    private static int getTimestampDayStart()
    {
        int timestamp = getTimestamp();
        return getTimestampEarlyOfDay(timestamp);
    }

    /**
     * 24*60*60 is 86400, and minus one is 86399, so the result is 23:59:59 today.
     */
    private static int getTimestampDayEnd()
    {
        int timestamp = getTimestampDayStart();
        int oneDay = 24 * 60 * 60;
        oneDay--;
        int timestampEnd = timestamp + oneDay;
        return timestampEnd;
    }

    /**
     * The date is already at midnight, so passing it through getTimestampEarlyOfDay returns the
     * same second.
     */
    private static int getTimestampDayStart(int dayOfMonth, int monthIndex, int year)
    {
        Calendar calendar = new GregorianCalendar(year, monthIndex, dayOfMonth);
        long unixTime = calendar.getTimeInMillis() / 1000L;
        int timestampDay = (int) unixTime;
        int timestampEarly = getTimestampEarlyOfDay(timestampDay);
        return timestampEarly;
    }

    /**
     * Midnight T of the date plus 86399 seconds gives T+86399, the last second of that day.
     */
    private static int getTimestampDayEnd(int dayOfMonth, int monthIndex, int year)
    {
        Calendar calendar = new GregorianCalendar(year, monthIndex, dayOfMonth);
        long unixTime = calendar.getTimeInMillis() / 1000L;
        int timestampDay = (int) unixTime;
        int timestampEarly = getTimestampEarlyOfDay(timestampDay);
        int oneDay = 24 * 60 * 60;
        oneDay--;
        int timestampEnd = timestampEarly + oneDay;
        return timestampEnd;
    }

    /**
     * Truncates any timestamp to local midnight of its day by formatting its year, month and day
     * and rebuilding a calendar from them.
     */
    private static int getTimestampEarlyOfDay(int timestamp)
    {
        int year = getYear(timestamp);
        int month = getMonth(timestamp);
        // A failed parse makes strToInt return 0, and getMonth then returns -1, so the month is
        // clamped to January.
        if (month < 0)
        {
            month = 0;
        }
        int dayOfMonth = getDay(timestamp);
        Calendar calendar = new GregorianCalendar(year, month, dayOfMonth);
        long unixTime = calendar.getTimeInMillis() / 1000L;
        int timestampDay = (int) unixTime;
        return timestampDay;
    }

    /**
     * onDate receives a zero-based month, and onTimestamp receives seconds since the epoch.
     */
    public interface OnDateListener {
        void onDate(int day, int month, int year);
        void onTimestamp(int timestamp);
    }

}
