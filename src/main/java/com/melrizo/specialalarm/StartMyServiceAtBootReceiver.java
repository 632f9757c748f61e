package com.melrizo.specialalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The system drops AlarmManager alarms at reboot. MainActivity enables this receiver only while
 * the alarm is on, so after a boot it schedules the next alarm again.
 */
public class StartMyServiceAtBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            clsComun.cpfunNextAlarmTime(context);
        }
    }
}
