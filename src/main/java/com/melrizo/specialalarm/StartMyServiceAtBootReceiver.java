package com.melrizo.specialalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The system drops AlarmManager alarms at reboot. The manifest hands this receiver only
 * BOOT_COMPLETED, and MainActivity enables it only while the alarm is on, so after a boot it
 * schedules the next alarm again.
 */
public class StartMyServiceAtBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        clsComun.cpfunNextAlarmTime(context);
    }
}
