/*
 * Exercises the main screen under Robolectric, with every piece of state it reads set up
 * beforehand through the stores the app itself uses. These are the MyPrefs preferences (turn, set,
 * time, year, sound and the on flag), the clsSQLite table of calculated dates, the launch counter
 * preferences, and the boot receiver's component state. Each test opens the screen through open(),
 * acts through clicks or dialogs, and drains the main looper before asserting, because click
 * handlers and dialog buttons post their work. Helpers build days at fixed hours so that alarm
 * trigger times can be compared to the millisecond.
 */
package com.melrizo.specialalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    /**
     * The stored form of a date in the table; record and storedDates rely on it, so expected dates
     * compare as plain strings.
     */
    private final SimpleDateFormat stored = new SimpleDateFormat("yyyy/MM/dd");

    /** Opens the main screen and drops what its start opened (the battery settings). */
    static MainActivity open() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // setupActivity runs create, start and resume. The empty loop pops every intent started
        // meanwhile, so a caller's next getNextStartedActivity sees only what it triggers itself.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return activity;
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted, so the caller can assert right away.
        ShadowLooper.idleMainLooper();
    }

    private Calendar daysFromNow(int days, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the value equals an alarm set for that hour and
        // minute, which the start test compares exactly.
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private void record(Calendar... days) {
        for (Calendar day : days) {
            new clsSQLite(context).insertData(stored.format(day.getTime()));
        }
    }

    /** A turn of 2 working day 1, at the given time, as if calculated before. */
    private void saveSetting(String time) {
        // commit writes synchronously, so the activity opened next already reads these values; set
        // "1" means day 1 of a 2-day turn.
        prefs.edit().putString("Turn", "2").putString("Set", "1").putString("Time", time).commit();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private int bootReceiverState() {
        // Returns a PackageManager COMPONENT_ENABLED_STATE value, compared with ENABLED or
        // DISABLED after start, stop and calculate.
        return context.getPackageManager().getComponentEnabledSetting(
                new ComponentName(context, StartMyServiceAtBootReceiver.class));
    }

    private List<String> storedDates() {
        List<String> dates = new ArrayList<>();
        // Rows come back in cursor order, which is the order the calculate test expects them in.
        Cursor cursor = new clsSQLite(context).getAllData();
        while (cursor.moveToNext()) {
            dates.add(cursor.getString(cursor.getColumnIndex(clsSQLite.COL_2)));
        }
        cursor.close();
        return dates;
    }

    @Test
    public void opensWithTheYearAndDefaultTimeAndControlsOffWithoutDates() {
        MainActivity activity = open();

        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                ((TextView) activity.findViewById(R.id.txvYear)).getText().toString());
        // With nothing saved, the time field shows the default 06:00. Without recorded dates,
        // time, start and list all stay off.
        assertEquals("06:00", ((EditText) activity.findViewById(R.id.edtTime)).getText().toString());
        assertFalse(activity.findViewById(R.id.edtTime).isEnabled());
        assertFalse(activity.findViewById(R.id.btnStart).isEnabled());
        assertFalse(activity.findViewById(R.id.btnList).isEnabled());
    }

    @Test
    public void savedSettingIsShownAndAnActiveAlarmLeavesOnlyStopOn() {
        // A recorded day, a saved setting and the on flag together make the screen treat the alarm
        // as running.
        record(daysFromNow(1, 0, 0));
        saveSetting("07:30");
        prefs.edit().putBoolean("Activated", true).commit();

        MainActivity activity = open();

        assertEquals("2", ((EditText) activity.findViewById(R.id.edtTurn)).getText().toString());
        assertEquals("1", ((EditText) activity.findViewById(R.id.edtSet)).getText().toString());
        assertEquals("07:30", ((EditText) activity.findViewById(R.id.edtTime)).getText().toString());
        assertFalse(activity.findViewById(R.id.btnStart).isEnabled());
        assertTrue(activity.findViewById(R.id.btnStop).isEnabled());
    }

    @Test
    public void datesOfAnotherYearRemindToRecalculate() {
        String lastYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
        // A stored Year other than the current one brings up the reminder dialog, whose message is
        // formatted with that stored year.
        prefs.edit().putString("Year", lastYear).commit();

        open();

        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        assertEquals(context.getString(R.string.prg_list_recalculate, lastYear),
                ((TextView) reminder.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void setFieldOpensTheDaysOfTheTurnAndAcceptWritesTheCheckedOnes() {
        MainActivity activity = open();
        EditText turn = activity.findViewById(R.id.edtTurn);
        EditText set = activity.findViewById(R.id.edtSet);
        click(activity, R.id.edtSet);
        // With the turn still empty, the set field opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        turn.setText("4");
        // The set is a dot-separated list of day numbers within the turn: 1.3 with a turn of 4
        // checks rows 0 and 2 of the four rows.
        set.setText("1.3");
        click(activity, R.id.edtSet);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView days = dialog.getListView();
        assertEquals(4, days.getCount());
        // Rows are zero-based and labels one-based, so row 3 is labelled day 4.
        assertEquals(context.getString(R.string.frs_day_number, "4"), days.getAdapter().getItem(3).toString());
        assertTrue(days.isItemChecked(0));
        assertFalse(days.isItemChecked(1));
        assertTrue(days.isItemChecked(2));

        // Checking row 1 (day 2) and then accepting writes every checked day in ascending order
        // joined by dots: 1.2.3.
        days.performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1.2.3", set.getText().toString());

        turn.setText("5");
        // Any change to the turn empties the set field.
        assertEquals("", set.getText().toString());
    }

    @Test
    public void clearUnchecksEveryDayWithoutClosingAndCancelKeepsTheSet() {
        saveSetting("07:30");
        MainActivity activity = open();
        click(activity, R.id.edtSet);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        // The neutral button unchecks every day and leaves the dialog open. The negative button
        // then closes it without touching the field, which still holds the saved 1.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertFalse(dialog.getListView().isItemChecked(0));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("1", ((EditText) activity.findViewById(R.id.edtSet)).getText().toString());
    }

    @Test
    public void typingInTheTurnTurnsTimeListAndStartOffUntilTheNextCalculation() {
        record(daysFromNow(1, 0, 0));
        saveSetting("07:30");
        MainActivity activity = open();
        assertTrue(activity.findViewById(R.id.btnStart).isEnabled());

        // A single key release in the turn field counts as an edit, and the screen turns time,
        // list and start off until calculate runs again.
        activity.findViewById(R.id.edtTurn).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3));

        assertFalse(activity.findViewById(R.id.edtTime).isEnabled());
        assertFalse(activity.findViewById(R.id.btnList).isEnabled());
        assertFalse(activity.findViewById(R.id.btnStart).isEnabled());
    }

    @Test
    public void calculateStoresTheShownYearsDatesOnTheChosenDaysOfEachCycle() {
        // The on flag starts true so the test can see calculate turn it off.
        prefs.edit().putBoolean("Activated", true).commit();
        MainActivity activity = open();
        ((EditText) activity.findViewById(R.id.edtTurn)).setText("4");
        click(activity, R.id.btnCalcule);
        // With only the turn filled in, calculate shows the fill-all toast and stores nothing.
        assertEquals(context.getString(R.string.prg_fill_all_data), ShadowToast.getTextOfLatestToast());
        assertTrue(storedDates().isEmpty());

        ((EditText) activity.findViewById(R.id.edtSet)).setText("1.3");
        click(activity, R.id.btnCalcule);
        // Idles with the clock advanced by 50 ms so that work posted with a delay also runs.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<String> expected = new ArrayList<>();
        for (Calendar day = new GregorianCalendar(year, 0, 1); day.get(Calendar.YEAR) == year; day.add(Calendar.DATE, 1)) {
            // Cycles count from January 1 of this year: day-of-cycle is (dayOfYear - 1) mod 4 + 1.
            // January 1 is day 1, January 3 is day 3, January 5 is day 1 again, and so on to
            // December 31.
            int dayOfCycle = (day.get(Calendar.DAY_OF_YEAR) - 1) % 4 + 1;
            if (dayOfCycle == 1 || dayOfCycle == 3) {
                expected.add(stored.format(day.getTime()));
            }
        }
        assertEquals(expected, storedDates());
        assertEquals(String.valueOf(year), prefs.getString("Year", null));
        assertEquals("4", prefs.getString("Turn", null));
        assertEquals("1.3", prefs.getString("Set", null));
        // A fresh calculation enables time, list and start, but leaves the alarm off and the boot
        // receiver disabled.
        assertTrue(activity.findViewById(R.id.edtTime).isEnabled());
        assertTrue(activity.findViewById(R.id.btnList).isEnabled());
        assertTrue(activity.findViewById(R.id.btnStart).isEnabled());
        assertFalse(activity.findViewById(R.id.btnStop).isEnabled());
        assertFalse(prefs.getBoolean("Activated", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
    }

    @Test
    public void updatingARowChangesItsDate() {
        clsSQLite dates = new clsSQLite(context);
        // insertData returns the new row id. updateData takes that id as a string and returns how
        // many rows changed, here 1.
        long id = dates.insertData("2026/03/01");

        assertEquals(1, (int) dates.updateData(String.valueOf(id), "2026/03/02"));
        assertEquals(List.of("2026/03/02"), storedDates());
    }

    @Test
    public void timeFieldStopsAnActiveAlarmAndShowsThePickedTime() {
        record(daysFromNow(1, 0, 0));
        saveSetting("07:30");
        prefs.edit().putBoolean("Activated", true).commit();
        MainActivity activity = open();

        click(activity, R.id.edtTime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to 7:05. Accepting it writes the zero-padded 07:05 and clears the on
        // flag.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("07:05", ((EditText) activity.findViewById(R.id.edtTime)).getText().toString());
        assertFalse(prefs.getBoolean("Activated", true));
    }

    @Test
    public void startSchedulesTheNextRecordedDayAtTheTimeAndEnablesTheBootReceiver() {
        saveSetting("00:30");
        MainActivity activity = open();
        click(activity, R.id.btnStart);
        assertEquals(context.getString(R.string.prg_calculate_this_year_can_active), ShadowToast.getTextOfLatestToast());
        // Without any recorded date, start shows a toast asking for a calculation and schedules
        // nothing.
        assertNull(alarms().peekNextScheduledAlarm());

        // The alarm is expected at tomorrow 00:30, the recorded day at the saved time, to the
        // millisecond.
        Calendar tomorrow = daysFromNow(1, 0, 30);
        record(tomorrow);
        click(activity, R.id.btnStart);

        assertEquals(tomorrow.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals("00:30", prefs.getString("Time", null));
        assertTrue(prefs.getBoolean("Activated", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        // The confirmation toast gives the time in 12-hour form, so 00:30 shows as 12:30 AM.
        assertEquals(context.getString(R.string.prg_setting_success_time_is) + " 12:30 AM",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopCancelsTheAlarmAndDisablesTheBootReceiver() {
        record(daysFromNow(1, 0, 0));
        saveSetting("07:30");
        MainActivity activity = open();
        click(activity, R.id.btnStart);
        // Start has to schedule first so that stop has an alarm to cancel.
        assertNotNull(alarms().peekNextScheduledAlarm());

        click(activity, R.id.btnStop);

        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(prefs.getBoolean("Activated", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
    }

    @Test
    public void settingPicksTheAlarmSoundAndSavesIt() {
        MainActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.itmSetting);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());

        Uri sound = Uri.parse("content://media/internal/audio/media/5");
        // The picker's result carries the chosen URI in EXTRA_RINGTONE_PICKED_URI, and the screen
        // saves its string form under Alarm.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));

        assertEquals(sound.toString(), prefs.getString("Alarm", null));
    }

    @Test
    public void hundredthLaunchOffersToRateTheApp() {
        // The launch counter is stored before the screen opens. A value of 99 makes this launch
        // show the rate dialog, whose positive button opens the app's store page.
        context.getSharedPreferences("LA-Preferences", Context.MODE_PRIVATE).edit().putInt("LA-UseTime", 99).commit();
        MainActivity activity = open();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.melrizo.specialalarm", rate.getDataString());
    }

    @Test
    public void otherLaunchesOfferNothing() {
        // A counter of 100 before launch shows no dialog, so the prompt belongs to one launch
        // count and not to every count above 99.
        context.getSharedPreferences("LA-Preferences", Context.MODE_PRIVATE).edit().putInt("LA-UseTime", 100).commit();
        open();

        assertNull(ShadowDialog.getLatestDialog());
    }
}
