/*
 * Exercises the MyMaterial dialogs, list view, USD text watcher and list adapter inside a
 * Robolectric Activity, using Store's helpers to reach the newest dialog and press its buttons by
 * label. Each callback appends to the got list, so one comparison checks both the values reported
 * and the order they arrived in. child and root locate views in the dialog currently on top, and
 * pickLeapDay drives the date picker and hands back the timestamp it reported.
 */
package com.norritec.mymaterial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.melnetor.app.toko.online.Store;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.app.ListViewAdapter;
import com.norritec.mymaterial.app.ListViewItem;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.MyDatePicker;
import com.norritec.mymaterial.app.MyTimePicker;
import com.norritec.mymaterial.app.Select;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MyMaterialTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own Activity and an empty
     * got list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> got = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private static <T extends View> T child(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = child(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static View root() {
        // Decor view of the dialog shown last, so every lookup acts on whichever dialog the test
        // opened most recently.
        return Store.dialog().getWindow().getDecorView();
    }

    private final MyDatePicker.OnDateListener onDate = new MyDatePicker.OnDateListener() {
        // onDate adds "day/month/year" text and onTimestamp adds the Integer seconds; pickLeapDay
        // expects the date entry before the timestamp.
        public void onDate(int day, int month, int year) { got.add(day + "/" + month + "/" + year); }
        public void onTimestamp(int timestamp) { got.add(timestamp); }
    };

    private Object pickLeapDay() {
        // DatePicker months are zero-based, so (2024, 1, 29) is 29 February 2024, the leap day.
        // The listener's month is expected as that same 1, as in "29/1/2024".
        child(root(), DatePicker.class).updateDate(2024, 1, 29);
        Store.press("OK");
        assertFalse(Store.dialog().isShowing());
        assertEquals("29/1/2024", got.remove(0));
        // The remaining entry is the timestamp, which the callers compare with the bounds of the
        // picked day.
        return got.remove(0);
    }

    @Test
    public void datePickerGivesThePickedDayAndItsBounds() {
        // The expected seconds depend on the default zone, so it is fixed here and the previous
        // zone is put back in finally.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        try {
            // Epoch seconds at local midnight starting 29 February 2024; GregorianCalendar months
            // are zero-based too.
            int start = (int) (new GregorianCalendar(2024, 1, 29).getTimeInMillis() / 1000L);
            MyDatePicker picker = new MyDatePicker(activity);
            picker.openDayStart(1, 0, 2024, onDate);
            assertEquals(start, pickLeapDay());
            // Expected to report the last second of the picked day: start + 86399, a day having
            // 86400 seconds.
            picker.openDayEnd(onDate);
            assertEquals(start + 86399, pickLeapDay());
            picker.open(1, 0, 2024, onDate);
            // open reports a moment inside the picked day that is not fixed, so only its range is
            // checked.
            int now = (int) pickLeapDay();
            assertTrue(now >= start && now <= start + 86399);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void dialogsReportTheChoice() {
        // Setting 14 and 35 on the picker below must reach this lambda as "14:35" once OK is
        // pressed.
        new MyTimePicker(activity).open((hour, minute) -> got.add(hour + ":" + minute));
        child(root(), TimePicker.class).setHour(14);
        child(root(), TimePicker.class).setMinute(35);
        Store.press("OK");
        Confirm.OnConfirm onConfirm = new Confirm.OnConfirm() {
            public void onYes() { got.add("yes"); }
            public void onNo() { got.add("no"); }
        };
        new Confirm(activity).open("Hapus?", onConfirm);
        assertTrue(Store.find(root(), "Hapus?") != null);
        // YA and TIDAK are the labels the Confirm dialog is expected to show for yes and no. Each
        // press should call the matching OnConfirm method.
        Store.press("YA");
        new Confirm(activity).open("Hapus?", onConfirm);
        Store.press("TIDAK");
        ListViewAdapter adapter = new ListViewAdapter(activity);
        for (String email : new String[] {"a@mail.example", "b@mail.example", "c@mail.example"}) {
            adapter.addItem(new ListViewItem.Builder(activity).title(email).build());
        }
        new Select(activity).open("b@mail.example", adapter, item -> got.add(item.getValue()));
        ListView list = child(root(), ListView.class);
        assertEquals(1, list.getCheckedItemPosition());
        list.performItemClick(adapter.getView(2, null, list), 2, 2);
        assertFalse(Store.dialog().isShowing());
        Loading loading = new Loading(activity);
        // The runnable given to show is expected to run when the loading dialog goes away, so
        // "dismissed" lands last in got.
        loading.show(() -> got.add("dismissed"));
        assertTrue(Store.dialog().isShowing());
        loading.hide();
        // Runs pending main-looper tasks so that any dismissal hide posted has happened before the
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Store.dialog().isShowing());
        assertEquals("[14:35, yes, no, c@mail.example, dismissed]", got.toString());
    }

    @Test
    public void listViewCallsUpAtTopAndDownOnceAtEachEnd() {
        ListViewListener ends = new ListViewListener() {
            public void onUpScrolling() { got.add("up"); }
            public void onDownScrolling() { got.add("down"); }
        };
        ListView list = new ListView(activity);
        list.setListViewScrollListener(ends);
        // The test's own scroll listener records each first position. The up and down entries
        // sitting beside those numbers show that the list's end detection still runs, and runs
        // before this delegate.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int state) { }
            public void onScroll(AbsListView view, int first, int visible, int total) { got.add(first); }
        });
        // Each triple is {first visible, visible count, total}. Reaching the end gives one "down"
        // per total: 12 + 8 = 20 fires once, and the repeat adds nothing. {12, 7, 20} steps back
        // from the end, and 22 + 8 = 30 fires again after the total grows. Being at the top on the
        // first call gives no "up", but returning to 0 after scrolling does. The empty list {0, 8,
        // 0} gives neither.
        int[][] steps = {{0, 8, 20}, {5, 8, 20}, {12, 8, 20}, {12, 8, 20}, {12, 7, 20}, {12, 8, 30},
                {22, 8, 30}, {22, 8, 30}, {10, 8, 30}, {0, 8, 30}, {0, 8, 0}};
        for (int[] step : steps) {
            // Calls the listener registered on the list directly, since nothing scrolls in the
            // test.
            shadowOf(list).getOnScrollListener().onScroll(list, step[0], step[1], step[2]);
        }
        assertEquals("[0, 5, 12, down, 12, 12, 12, 22, down, 22, 10, 0, up, 0]", got.toString());
        got.clear();
        ListView fits = new ListView(activity);
        fits.setListViewScrollListener(ends);
        // All 5 rows fit, so the list is at its end on the first call. One "down" is expected, and
        // the repeat call adds nothing.
        shadowOf(fits).getOnScrollListener().onScroll(fits, 0, 5, 5);
        shadowOf(fits).getOnScrollListener().onScroll(fits, 0, 5, 5);
        assertEquals("[down]", got.toString());
    }

    @Test
    public void usdWatcherGroupsDigitsAndKeepsTheCursor() {
        EditText edit = new EditText(activity);
        edit.addTextChangedListener(new NumberUSDTextWatcher(edit));
        // Each digit is inserted at the cursor and triggers the watcher, which regroups the text.
        // Seven digits plus two commas leave the cursor at 9, after the last digit.
        for (char c : "1234567".toCharArray()) {
            edit.getText().insert(edit.getSelectionStart(), String.valueOf(c));
        }
        assertEquals("1,234,567", edit.getText().toString());
        assertEquals(9, edit.getSelectionStart());
        edit.setSelection(1);
        // Inserting 9 after the first digit gives 19,234,567. The cursor must end just after the
        // new digit, at 2.
        edit.getText().insert(1, "9");
        assertEquals("19,234,567", edit.getText().toString());
        assertEquals(2, edit.getSelectionStart());
        edit.setSelection(edit.length());
        // A fraction with a trailing zero is expected to stay as typed while the whole part keeps
        // its grouping.
        for (char c : ".050".toCharArray()) {
            edit.getText().insert(edit.getSelectionStart(), String.valueOf(c));
        }
        assertEquals("19,234,567.050", edit.getText().toString());
        // Empty text is expected to stay empty rather than be formatted into a number.
        edit.setText("");
        assertEquals("", edit.getText().toString());
        // a fraction that the format rounds away stays as typed
        for (char c : "2.0001".toCharArray()) {
            edit.getText().insert(edit.getSelectionStart(), String.valueOf(c));
        }
        assertEquals("2.0001", edit.getText().toString());
        edit.setText("");
        for (char c : "1.9999".toCharArray()) {
            edit.getText().insert(edit.getSelectionStart(), String.valueOf(c));
        }
        assertEquals("1.9999", edit.getText().toString());
        edit.setText("");
        // Both 1.9999 and this longer fraction would round up to 2 under a short fraction format,
        // yet each is expected unchanged.
        for (char c : "1.9999999999".toCharArray()) {
            edit.getText().insert(edit.getSelectionStart(), String.valueOf(c));
        }
        assertEquals("1.9999999999", edit.getText().toString());
    }

    @Test
    public void listAdapterShowsIconAndDetailOfARecycledRow() {
        ListViewAdapter adapter = new ListViewAdapter(activity);
        adapter.addItem(new ListViewItem.Builder(activity).title("Semua").build());
        adapter.addItem(new ListViewItem.Builder(activity).icon(new ColorDrawable(Color.RED))
                .title("Baju").detail("12 produk").build());
        ListView list = new ListView(activity);
        // Row 0 has neither icon nor detail, so both views start GONE. Handing that row back as
        // convertView for row 1 must reuse the same view and make both VISIBLE, so a recycled row
        // does not keep the hidden state of its previous row.
        View row = adapter.getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(android.R.id.icon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.txtDetail).getVisibility());
        assertEquals(row, adapter.getView(1, row, list));
        assertEquals(View.VISIBLE, row.findViewById(android.R.id.icon).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtDetail).getVisibility());
    }
}
