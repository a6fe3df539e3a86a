/*
 * Converts between Unix timestamps in whole seconds held as int, formatted date strings, calendar
 * parts and month names, and also makes random strings and ids. Formatting goes through Android's
 * DateFormat and parsing through Calendar and SimpleDateFormat, both in the device's default time
 * zone. Many methods rely on the private strToInt, which returns 0 rather than throwing on bad
 * input. The day and month boundary methods build on the part getters: getTimestampEarlyOfDay
 * reads year, month and day back from formatted text and rebuilds local midnight. Nothing is
 * cached between calls; each call reads the clock and allocates its lists afresh.
 */
package com.norritec.myutils;

import android.text.format.DateFormat;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

public class TimeFunc {

    public static String getDate(int unixTimestamp){
        // The 1000L literal makes the product a long, so the int seconds are widened before
        // scaling to milliseconds rather than multiplied in int arithmetic.
        String ddMMyyyy = DateFormat.format("dd/MM/yyyy", new java.util.Date(unixTimestamp*1000L))
                .toString();
        return ddMMyyyy;
    }

    public static String getDate2(int unixTimestamp){
        String ddMMyyyy = DateFormat.format("dd_MM_yyyy", new java.util.Date(unixTimestamp*1000L))
                .toString();
        return ddMMyyyy;
    }

    /**
     * Formats the current moment; getTimestamp first truncates it to whole seconds, so this gives
     * the same day as the int overload given getTimestamp().
     */
    public static String getDate(){
        int now = getTimestamp();
        String ddMMyyyy = DateFormat.format("dd/MM/yyyy", new java.util.Date(now*1000L)).toString();
        return ddMMyyyy;
    }

    public static String getSimpleDate(int unixTimestamp){
        String ddMMyyyyHHmm = DateFormat.format("dd/MM/yy kk:mm", new java.util.Date(unixTimestamp*1000L))
                .toString();
        return ddMMyyyyHHmm;
    }

    public static String getSimpleDate(){
        int now = getTimestamp();
        String ddMMyyyyHHmm = DateFormat.format("dd/MM/yy kk:mm", new java.util.Date(now*1000L)).toString();
        return ddMMyyyyHHmm;
    }

    public static String getDateTime(int unixTimestamp){
        String ddMMyyyyHHmm = DateFormat.format("dd/MM/yyyy kk:mm", new java.util.Date(unixTimestamp*1000L))
                .toString();
        return ddMMyyyyHHmm;
    }

    /**
     * Uses dashes and seconds ("dd-MM-yyyy kk:mm:ss"), the same pattern as the String overload,
     * while the int overload uses slashes with no seconds; callers needing one layout must pick
     * the overload to match.
     */
    public static String getDateTime(){
        int now = getTimestamp();
        String dateTime = DateFormat.format("dd-MM-yyyy kk:mm:ss", new java.util.Date(now*1000L)).toString();
        return dateTime;
    }

    public static String getDateTime(String unixTimestampString){
        // A string that does not parse becomes 0, so it formats the epoch instead of failing.
        int unixTimestamp = strToInt(unixTimestampString);
        String ddMMyyyyHHmm = DateFormat.format("dd-MM-yyyy kk:mm:ss", new java.util.Date(unixTimestamp*1000L)).toString();
        return ddMMyyyyHHmm;
    }

    public static String getStrukDate(int unixTimestamp){
        String ddMMyyyy = DateFormat.format("dd-MM-yyyy", new java.util.Date(unixTimestamp*1000L)).toString();
        return ddMMyyyy;
    }

    public static String getStrukTime(int unixTimestamp){
        String kkMM = DateFormat.format("kk:mm", new java.util.Date(unixTimestamp*1000L)).toString();
        return kkMM;
    }

    public static String getDate(String unixTimestampString){
        int unixTimestamp = strToInt(unixTimestampString);
        String ddMMyyyy = DateFormat.format("dd/MM/yyyy", new java.util.Date(unixTimestamp*1000L))
                .toString();
        return ddMMyyyy;
    }

    public static String getSimpleDate(String unixTimestampString){
        int unixTimestamp = strToInt(unixTimestampString);
        String ddMMyyyyHHmm = DateFormat.format("dd/MM/yy kk:mm", new java.util.Date(unixTimestamp*1000L))
                .toString();
        return ddMMyyyyHHmm;
    }

    public static String getTimestampStr(){
        long unixTime = System.currentTimeMillis() / 1000L;
        String time = Long.toString(unixTime);
        return time;
    }

    /**
     * Same date-at-current-time-of-day value as getTimestamp(year, monthOfYear, dayOfMonth),
     * returned as decimal text; monthOfYear is zero-based.
     */
    public static String getTimestampStr(int year, int monthOfYear, int dayOfMonth){
        int time = getTimestamp(year, monthOfYear, dayOfMonth);
        String timeStr = String.valueOf(time);
        return timeStr;
    }

    public static int getTimestamp(){
        long unixTime = System.currentTimeMillis() / 1000L;
        // Narrows the long seconds value to int; every int-based method in this class takes and
        // returns seconds in this form.
        int timeInt = (int) unixTime;
        return timeInt;
    }

    /**
     * Expects "day/month/year" with a one-based month and converts it to the zero-based month that
     * getTimestamp(year, month, day) takes. For "05/03/2020" the parts are 5, 3 and 2020, passed
     * on as 2020, 2, 5. With fewer than three slash-separated parts the current timestamp is
     * returned unchanged.
     */
    public static int dateToTimestamp(String dateStr){
        int timestamp = getTimestamp();
        String[] strArray = dateStr.split("/");
        if(strArray.length>2){
            int day = strToInt(strArray[0]);
            int month = strToInt(strArray[1]);
            int year = strToInt(strArray[2]);
            timestamp = getTimestamp(year, month-1, day);
        }
        return timestamp;
    }

    /**
     * Returns the given date at the current time of day rather than at midnight: the seconds
     * elapsed since today's local midnight are added to the given day's local midnight. Called at
     * 14:30:00, selisihHari is 52200 and the result is 14:30:00 on the requested day. monthOfYear
     * is zero-based, as GregorianCalendar expects.
     */
    public static int getTimestamp(int year, int monthOfYear, int dayOfMonth){
        //     cari timestamp awal hari
        int awalHari = getTimestamp();
        int selisihHari = awalHari - getTimestampEarlyOfDay(awalHari);
        Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        long unixTime = cal.getTimeInMillis() / 1000L;
        int timeInt = (int) unixTime + selisihHari;
        return timeInt;
    }

    /**
     * Rebuilds local midnight by formatting the timestamp into year, month and day, then passing
     * those to GregorianCalendar. getMonthInt is one-based, hence the minus one; the clamp only
     * matters when the month text failed to parse and came back as 0.
     */
    public static int getTimestampEarlyOfDay(int timestamp){
        int year = getYearInt(timestamp);
        int month = getMonthInt(timestamp) - 1;
        if(month<0){month=0;}
        int day = getDayInt(timestamp);
        Calendar cal = new GregorianCalendar(year, month, day);
        long unixTime = cal.getTimeInMillis() / 1000L;
        int timeInt = (int) unixTime;
        return timeInt;
    }

    public static int getTimestampEndOfDay(int timestamp){
        // Adds a fixed 86400 seconds to the day's midnight, so the result is the next day's
        // midnight only on days that are 24 hours long.
        int timestampEndOfDay = getTimestampEarlyOfDay(timestamp) + 86400;
        return timestampEndOfDay;
    }

    public static String getDay(){
        String day = DateFormat.format("dd", Calendar.getInstance().getTimeInMillis()).toString();
        return day;
    }

    public static int getDayInt(){
        String day = DateFormat.format("dd", Calendar.getInstance().getTimeInMillis()).toString();
        return strToInt(day);
    }

    public static String getDay(int unixTimestamp){
        String ddMMyyyy = DateFormat.format("dd", new java.util.Date(unixTimestamp*1000L)).toString();
        return ddMMyyyy;
    }

    public static int getDayInt(int unixTimestamp){
        String ddMMyyyy = DateFormat.format("dd", new java.util.Date(unixTimestamp*1000L)).toString();
        return strToInt(ddMMyyyy);
    }

    public static String getMonth(){
        String monthOfYear = DateFormat.format("MM", Calendar.getInstance().getTimeInMillis()).toString();
        return monthOfYear;
    }

    public static int getMonthInt(){
        String monthOfYear = DateFormat.format("MM", Calendar.getInstance().getTimeInMillis()).toString();
        return strToInt(monthOfYear);
    }

    /**
     * Zero-based month for use with Calendar, for example 0 in January; unlike getMonthIndex it
     * has no lower clamp.
     */
    public static int getMonthIdx(){
        String monthOfYear = DateFormat.format("MM", Calendar.getInstance().getTimeInMillis()).toString();
        return strToInt(monthOfYear)-1;
    }

    public static String getMonth(int unixTimestamp){
        String monthOfYear = DateFormat.format("MM", new java.util.Date(unixTimestamp*1000L)).toString();
        return monthOfYear;
    }

    public static int getMonthInt(int unixTimestamp){
        String monthOfYear = DateFormat.format("MM", new java.util.Date(unixTimestamp*1000L)).toString();
        return strToInt(monthOfYear);
    }

    public static int getMonthIdx(int unixTimestamp){
        String monthOfYear = DateFormat.format("MM", new java.util.Date(unixTimestamp*1000L)).toString();
        return strToInt(monthOfYear)-1;
    }

    /**
     * Same zero-based month as getMonthIdx(), but clamped so a failed parse gives 0 instead of -1.
     */
    public static int getMonthIndex(){
        int monthIdx = getMonthInt()-1;
        if(monthIdx<0){monthIdx=0;}
        return monthIdx;
    }

    public static String getYear(){
        String year = DateFormat.format("yyyy", Calendar.getInstance().getTimeInMillis()).toString();
        return year;
    }

    public static String getYear(int unixTimestamp){
        String year = DateFormat.format("yyyy", new java.util.Date(unixTimestamp*1000L)).toString();
        return year;
    }

    public static int getYearInt(){
        String year = DateFormat.format("yyyy", Calendar.getInstance().getTimeInMillis()).toString();
        return strToInt(year);
    }

    public static int getYearInt(int unixTimestamp){
        String year = DateFormat.format("yyyy", new java.util.Date(unixTimestamp*1000L)).toString();
        return strToInt(year);
    }

    /**
     * Removes every character other than digits, '.' and '-', then parses, so "x1.5y" becomes 1.5.
     * If what remains is empty or malformed, such as "1.2.3", the stack trace is printed and 0 is
     * returned.
     */
    public static float strToFloat(String StrVal){
        float floatNya=0;
        try{
            floatNya = Float.parseFloat(StrVal.replaceAll("[^.0-9-]+",""));//convert string to float number
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        return floatNya;
    }

    /**
     * Keeps only digits and '-', so "12/" becomes 12 and "-7a" becomes -7. Empty input, several
     * minus signs or a value outside int range print a stack trace and return 0, which callers
     * here treat as an ordinary value.
     */
    private static int strToInt(String StrVal){
        int intNya=0;
        try{
            intNya = Integer.parseInt(StrVal.replaceAll("[^0-9-]+",""));//convert string to int number
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        return intNya;
    }

    /**
     * Takes a one-based month number as text and returns its upper-case English name. Any value
     * outside 1 to 12, including text that parses to 0, falls back to JANUARY; "13" gives index 12
     * and so JANUARY.
     */
    public static String strToMonth(String monthStr){
        int month = strToInt(monthStr)-1;
        List<String> monthArray = new ArrayList<String>();
            monthArray.add( "JANUARY" );
            monthArray.add( "FEBRUARY" );
            monthArray.add( "MARCH" );
            monthArray.add( "APRIL" );
            monthArray.add( "MAY" );
            monthArray.add( "JUNE" );
            monthArray.add( "JULY" );
            monthArray.add( "AUGUST" );
            monthArray.add( "SEPTEMBER" );
            monthArray.add( "OCTOBER" );
            monthArray.add( "NOVEMBER" );
            monthArray.add( "DECEMBER" );
        if(month>=0 && month<monthArray.size()){
            return monthArray.get(month);
        }
        return monthArray.get(0);
    }

    /**
     * Same lookup as strToMonth but over the month names returned by bulanList, with the same
     * fallback to the first entry for out-of-range input.
     */
    public static String numberToBulan(String monthStr){
        int month = strToInt(monthStr)-1;
        List<String> monthArray = new ArrayList<String>();
            monthArray.add( "JANUARI" );
            monthArray.add( "FEBRUARI" );
            monthArray.add( "MARET" );
            monthArray.add( "APRIL" );
            monthArray.add( "MEI" );
            monthArray.add( "JUNI" );
            monthArray.add( "JULI" );
            monthArray.add( "AGUSTUS" );
            monthArray.add( "SEPTEMBER" );
            monthArray.add( "OKTOBER" );
            monthArray.add( "NOPEMBER" );
            monthArray.add( "DESEMBER" );
        if(month>=0 && month<monthArray.size()){
            return monthArray.get(month);
        }
        return monthArray.get(0);
    }

    /**
     * Matches the name exactly and case-sensitively against the bulanList names and returns a
     * two-digit, one-based month. "MARET" is found at index 2, giving "3" and then "03". A name
     * with no match returns "01", the same as JANUARI.
     */
    public static String bulanToNumber(String bulan){
        List<String> monthArray = new ArrayList<String>();
            monthArray.add( "JANUARI" );
            monthArray.add( "FEBRUARI" );
            monthArray.add( "MARET" );
            monthArray.add( "APRIL" );
            monthArray.add( "MEI" );
            monthArray.add( "JUNI" );
            monthArray.add( "JULI" );
            monthArray.add( "AGUSTUS" );
            monthArray.add( "SEPTEMBER" );
            monthArray.add( "OKTOBER" );
            monthArray.add( "NOPEMBER" );
            monthArray.add( "DESEMBER" );
        String bulanStr = "01";
        for(int i=0; i<monthArray.size(); i++){
            String bln = monthArray.get(i);
            if(bln.equals(bulan)){
                bulanStr = String.valueOf(i+1);
                if(bulanStr.length()<2){bulanStr = "0"+bulanStr;}
                return bulanStr;
            }
        }
        return bulanStr;
    }

    /**
     * Zero-based counterpart of bulanToNumber; an unmatched name returns 0, which cannot be told
     * apart from JANUARI.
     */
    public static int bulanToIndex(String bulan){
        List<String> monthArray = new ArrayList<String>();
            monthArray.add( "JANUARI" );
            monthArray.add( "FEBRUARI" );
            monthArray.add( "MARET" );
            monthArray.add( "APRIL" );
            monthArray.add( "MEI" );
            monthArray.add( "JUNI" );
            monthArray.add( "JULI" );
            monthArray.add( "AGUSTUS" );
            monthArray.add( "SEPTEMBER" );
            monthArray.add( "OKTOBER" );
            monthArray.add( "NOPEMBER" );
            monthArray.add( "DESEMBER" );
        int bulanInt = 0;
        for(int i=0; i<monthArray.size(); i++){
            String bln = monthArray.get(i);
            if(bln.equals(bulan)){
                return i;
            }
        }
        return bulanInt;
    }

    public static List<String> bulanList(){
        List<String> monthArray = new ArrayList<String>();
            monthArray.add( "JANUARI" );
            monthArray.add( "FEBRUARI" );
            monthArray.add( "MARET" );
            monthArray.add( "APRIL" );
            monthArray.add( "MEI" );
            monthArray.add( "JUNI" );
            monthArray.add( "JULI" );
            monthArray.add( "AGUSTUS" );
            monthArray.add( "SEPTEMBER" );
            monthArray.add( "OKTOBER" );
            monthArray.add( "NOPEMBER" );
            monthArray.add( "DESEMBER" );
        return monthArray;
    }

    /**
     * Lists lastYears years as text, starting with the current year and counting down. If the
     * current year is 2024 and lastYears is 3, it returns "2024", "2023", "2022". Zero or a
     * negative count gives an empty list.
     */
    public static List<String> tahunList(int lastYears){
        List<String> tahunArray = new ArrayList<String>();
        String tahunNow = getYear();
        int tahunNowInt = strToInt(tahunNow);
        for (int i=tahunNowInt; i>(tahunNowInt-lastYears); i--){
            tahunArray.add(String.valueOf(i));
        }
        return tahunArray;
    }

    /**
     * Returns local midnight on the first day of the month after the given one, an exclusive end
     * bound that pairs with getFirstTimestamp. monthStr is one-based and has 1 added, so "05"
     * builds the 1st of month 06. Any month from 12 upward rolls to January of the next year.
     */
    public static int getLastTimestamp(String monthStr, String yearStr){
        int time;
        int month = strToInt(monthStr) +1;
        if(month>12){
            //     lewat Desember, pindah ke Januari tahun berikutnya
            month = 1;
            int tahun = strToInt(yearStr) +1;
            String tahunStr = String.valueOf(tahun);
            String bulanStr = String.valueOf(month);
            if(bulanStr.length()<2){bulanStr="0"+bulanStr;}
            SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy hh:mm:ss" );
            // If parsing fails, date keeps this value, the current moment, and that becomes the
            // returned timestamp.
            Date date = new Date();
            try{
                date = sdf.parse("01/"+bulanStr+"/"+tahunStr+" 00:00:00");
            }catch(ParseException e){
                e.printStackTrace();
            }
            long unixTime = date.getTime() / 1000;
            time = (int) unixTime;
        }else{
            //     bulan sesuai
            String bulanStr = String.valueOf(month);
            if(bulanStr.length()<2){bulanStr="0"+bulanStr;}
            SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy hh:mm:ss" );
            Date date = new Date();
            try{
                date = sdf.parse("01/"+bulanStr+"/"+yearStr+" 00:00:00");
            }catch(ParseException e){
                e.printStackTrace();
            }
            long unixTime = date.getTime() / 1000;
            time = (int) unixTime;
        }
        return time;
    }

    /**
     * Returns local midnight on the first day of a one-based month, for example "3" padded to
     * "03". If the text cannot be parsed, the current time is returned instead.
     */
    public static int getFirstTimestamp(String monthStr, String yearStr){
        int month = strToInt(monthStr);
        String bulanStr = String.valueOf(month);
        if(bulanStr.length()<2){bulanStr="0"+bulanStr;}
        SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy hh:mm:ss" );
        Date date = new Date();
        try{
            date = sdf.parse("01/"+bulanStr+"/"+yearStr+" 00:00:00");
        }catch(ParseException e){
            e.printStackTrace();
        }
        long unixTime = date.getTime() / 1000;
        int time = (int) unixTime;
        return time;
    }

    /**
     * Each of the range characters is drawn independently and uniformly from the 36 digits and
     * upper-case letters; a range of zero or less gives an empty string.
     */
    public static String getRandomStringUpper(int range){
        String characters = "0123456789QWERTYUIOPASDFGHJKLZXCVBNM";
        Random generator = new Random();
        StringBuilder random_string = new StringBuilder();
        for (int i = 0; i < range; ++i){
            random_string.append(characters.charAt(generator.nextInt(characters.length())));
        }
        return random_string.toString();
    }

    public static String getRandomStringLower(int range){
        String characters = "0123456789qwertyuiopasdfghjklzxcvbnm";
        Random generator = new Random();
        StringBuilder random_string = new StringBuilder();
        for (int i = 0; i < range; ++i){
            random_string.append(characters.charAt(generator.nextInt(characters.length())));
        }
        return random_string.toString();
    }

    /**
     * The digits are joined and then parsed, so leading zeros are lost: "007" becomes 7. With
     * enough digits the value leaves int range, and strToInt then returns 0.
     */
    public static int getRandomNumber(int range){
        String characters = "0123456789";
        Random generator = new Random();
        StringBuilder random_string = new StringBuilder();
        for (int i = 0; i < range; ++i){
            random_string.append(characters.charAt(generator.nextInt(characters.length())));
        }
        return strToInt(random_string.toString());
    }

    /**
     * Joins the prefix, a random number of one to three digits and the current seconds timestamp,
     * so "INV" might give "INV421" followed by the timestamp digits. Two calls within the same
     * second differ only by that random part, which ranges from 0 to 999.
     */
    public static String generateId(String prefix){
        Time now = new Time();
        now.setToNow();
        int num = getRandomNumber(3);
        return prefix + String.valueOf(num) + getTimestampStr();
    }
}
