/*
 * Checks AppSettings persistence and the StringFunc and TimeFunc helpers against fixed inputs and
 * outputs. The default zone is set to Asia/Jakarta before each test and restored after, because
 * the day and month bounds are computed in the default zone.
 */
package com.norritec.myutils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {

    /**
     * Read when the instance is constructed, before jakarta() runs, so restore() puts back the
     * zone that was in place before the test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void jakarta() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    private static int at(int year, int month, int day, int hour, int minute, int second) {
        // Local time in the default zone as epoch seconds. Months are zero-based, so at(2024, 7,
        // 17, ...) is 17 August 2024.
        return (int) (new GregorianCalendar(year, month, day, hour, minute, second).getTimeInMillis() / 1000L);
    }

    @Test
    public void appSettingsKeepWhatWasSaved() {
        AppSettings settings = new AppSettings(Robolectric.buildActivity(Activity.class).setup().get());
        settings.saveBoolean("wide", true);
        settings.saveString("email", "budi@mail.example");
        settings.saveInteger("columns", 3);
        settings.saveDouble("price", 3100.5);
        // A second AppSettings over a new Activity reads the values back, so they must outlive the
        // first object.
        AppSettings again = new AppSettings(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(true, again.getBoolean("wide", false));
        assertEquals("budi@mail.example", again.getString("email", ""));
        assertEquals(3, again.getInteger("columns", 1));
        assertEquals(3100.5, again.getDouble("price", 0), 0);
        // A key never saved gives back the default passed in.
        assertEquals(2.25, again.getDouble("missing", 2.25), 0);
    }

    @Test
    public void parsingReadsGroupedSignedAndBadText() {
        assertEquals(1234.56, StringFunc.toDbl("1,234.56"), 0);
        assertEquals(-1000.25, StringFunc.strUSDToDbl("$ -1,000.25"), 0);
        assertEquals(1234567, StringFunc.strUSDToDbl("1,234,567"), 0);
        assertEquals(0, StringFunc.toDbl("abc"), 0);
        assertEquals(0, StringFunc.toInt(""));
        // "1,234.99" loses its grouping and is cut to 1234 rather than rounded, while the double
        // overloads round 2.5 down to 2 and 2.6 up to 3.
        assertEquals(1234, StringFunc.toInt("1,234.99"));
        assertEquals(-7, StringFunc.toInt("-7"));
        assertEquals(2, StringFunc.toInt(2.5));
        assertEquals(3, StringFunc.toInt(2.6));
    }

    @Test
    public void usdTextIsGroupedAndRoundedHalfDown() {
        assertEquals("1,234,567", StringFunc.toStrUSD(1234567));
        assertEquals("0", StringFunc.toStrUSD(0));
        // Exact halves round toward zero, so 1234.5 gives 1,234 and -1234.5 gives -1,234. Anything
        // above half rounds up, and 999999.9 carries into a new group as 1,000,000.
        assertEquals("1,234", StringFunc.toStrUSD(1234.5));
        assertEquals("1,235", StringFunc.toStrUSD(1234.51));
        assertEquals("-1,234", StringFunc.toStrUSD(-1234.5));
        assertEquals("1,235", StringFunc.toStrUSD("1,234.56"));
        assertEquals("1,000,000", StringFunc.toStrUSD(new BigDecimal("999999.9")));
    }

    @Test
    public void decimalTextCutsDigitsAndDropsZeroFraction() {
        // Two decimals are kept unless the fraction is zero, so 12.5 gives 12.50 but 12.0 gives
        // 12. With a digit count the value is cut, not rounded: 1.239 gives 1.23.
        assertEquals("12.50", StringFunc.toStr(12.5));
        assertEquals("12", StringFunc.toStr(12.0));
        assertEquals("1.23", StringFunc.toStr(1.239, 2));
        assertEquals("-0.50", StringFunc.toStr(-0.5, 2));
        assertEquals("7.10", StringFunc.toStr("7.1", 2));
        assertEquals("42", StringFunc.toStr(42));
        assertEquals(1.23, StringFunc.toDbl(1.239, 2), 0);
        // values that Double.toString writes with an exponent
        assertEquals("12345678", StringFunc.toStr(12345678.0, 2));
        // 0.0001 cut to two places leaves only 0, written without a fraction.
        assertEquals("0", StringFunc.toStr(0.0001, 2));
        assertEquals(12345678.9, StringFunc.toDbl(12345678.9, 2), 0);
        assertEquals("20000000", StringFunc.toStr(BigDecimal.valueOf(20000000.0), 2));
        assertEquals(20000000, StringFunc.toDbl(BigDecimal.valueOf(20000000.0), 2), 0);
    }

    @Test
    public void dayAndMonthBoundsFollowTheDefaultZone() {
        int start = at(2024, 7, 17, 0, 0, 0);
        int next = at(2024, 7, 18, 0, 0, 0);
        // Every second of 17 August maps to the same midnight, including next - 1, the day's last
        // second. The end of that day is the following midnight, next.
        assertEquals(start, TimeFunc.getTimestampEarlyOfDay(at(2024, 7, 17, 13, 45, 10)));
        assertEquals(start, TimeFunc.getTimestampEarlyOfDay(start));
        assertEquals(start, TimeFunc.getTimestampEarlyOfDay(next - 1));
        assertEquals(next, TimeFunc.getTimestampEndOfDay(next - 1));
        assertEquals("17/08/2024", TimeFunc.getDate(next - 1));
        // Months here are one-based text. "12" runs from 1 December 2024 to 1 January 2025,
        // rolling the year over, and "8" ends at 1 September.
        assertEquals(at(2024, 11, 1, 0, 0, 0), TimeFunc.getFirstTimestamp("12", "2024"));
        assertEquals(at(2025, 0, 1, 0, 0, 0), TimeFunc.getLastTimestamp("12", "2024"));
        assertEquals(at(2024, 8, 1, 0, 0, 0), TimeFunc.getLastTimestamp("8", "2024"));
    }

    @Test
    public void monthNamesMapBothWays() {
        assertEquals("AGUSTUS", TimeFunc.numberToBulan("08"));
        // Month 13 falls back to JANUARI. NOVEMBER spelled that way is not a recognized name and
        // gives "01", and bulanToIndex counts from zero, so DESEMBER is 11.
        assertEquals("JANUARI", TimeFunc.numberToBulan("13"));
        assertEquals("11", TimeFunc.bulanToNumber("NOPEMBER"));
        assertEquals("01", TimeFunc.bulanToNumber("NOVEMBER"));
        assertEquals(11, TimeFunc.bulanToIndex("DESEMBER"));
        assertEquals("MARCH", TimeFunc.strToMonth("3"));
        assertEquals(12, TimeFunc.bulanList().size());
    }
}
