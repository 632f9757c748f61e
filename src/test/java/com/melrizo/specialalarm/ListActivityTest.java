/*
 * Checks the list screen against dates inserted straight into the SQLite table. record writes each
 * day in the stored year/month/day form and returns the same days in the friendly format the
 * screen shows. The expected list can then be compared item by item with the adapter's contents.
 * The cases are reaching the screen from the main button, the next-date label, and the up button.
 */
package com.melrizo.specialalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Records the days at these offsets from today, in order, and returns them as the list shows them. */
    private List<String> record(int... offsets) {
        SimpleDateFormat friendly = new SimpleDateFormat(context.getString(R.string.frt_date));
        List<String> shown = new ArrayList<>();
        for (int offset : offsets) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, offset);
            // The returned list follows the order of the offsets, and the assertions compare it
            // with the screen's order, so callers pass offsets in ascending order.
            new clsSQLite(context).insertData(new SimpleDateFormat("yyyy/MM/dd").format(day.getTime()));
            shown.add(friendly.format(day.getTime()));
        }
        return shown;
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    @Test
    public void listButtonShowsEveryDateAndNamesTheNextOneAndUpCloses() {
        List<String> shown = record(-1, 1, 2);
        // With a saved turn and set besides the recorded dates, the main screen's list button is
        // on, so the click below starts ListActivity.
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("Turn", "2").putString("Set", "1").commit();
        MainActivity main = MainActivityTest.open();
        main.findViewById(R.id.btnList).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());

        ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();

        assertEquals(shown, items(list.findViewById(R.id.lvwList)));
        // With offsets -1, 1 and 2, yesterday is already past, so the next date is the second
        // shown entry, tomorrow.
        assertEquals(shown.get(1), ((TextView) list.findViewById(R.id.txvNextDate)).getText().toString());
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }

    @Test
    public void aRecordedTodayIsTheNextDate() {
        List<String> shown = record(-1, 0, 1);

        ListActivity list = Robolectric.setupActivity(ListActivity.class);

        // With offsets -1, 0 and 1, entry 1 (today) is named rather than tomorrow: a recorded
        // today still counts as upcoming.
        assertEquals(shown.get(1), ((TextView) list.findViewById(R.id.txvNextDate)).getText().toString());
    }
}
