/*
 * Checks under Robolectric that a boot-completed broadcast schedules the alarm again. The test
 * stores tomorrow's date in the database and alarm settings in preferences, delivers the
 * broadcast, and compares the next alarm held by AlarmManager with tomorrow at 07:30.
 */
package com.melrizo.specialalarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StartMyServiceAtBootReceiverTest {

    @Test
    public void bootSchedulesTheNextAlarmAgain() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        new clsSQLite(context).insertData(clsComun.cpsdfDateFormate.format(tomorrow.getTime()));
        // commit() finishes the write before the broadcast is sent.
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("Turn", "2").putString("Time", "07:30").putBoolean("Activated", true).commit();

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the queued main-looper work so the receiver handles the broadcast before the
        // assertion.
        ShadowLooper.idleMainLooper();

        // The expected trigger is tomorrow's date at the "07:30" preference, with seconds and
        // milliseconds zeroed. For example, a run on the 10th expects 07:30:00.000 local time on
        // the 11th.
        tomorrow.set(Calendar.HOUR_OF_DAY, 7);
        tomorrow.set(Calendar.MINUTE, 30);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // If no alarm was scheduled, the shadow returns no alarm and the test fails here.
        assertEquals(tomorrow.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }
}
