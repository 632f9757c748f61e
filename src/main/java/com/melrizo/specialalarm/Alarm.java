/*
 * Receives the alarm broadcast, starts PlayerService, and opens the alarm screen: ClockActivity on
 * API 23 (M) and later, ClockActivityOld before that.
 */
package com.melrizo.specialalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class Alarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

         context.startService(new Intent(context, PlayerService.class));



        Intent i;
        //Probando API Version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            i = new Intent(context, ClockActivity.class);

        }else {
            //Compatibilidad API Version
            i = new Intent(context, ClockActivityOld.class);

        }
        // NEW_TASK is required because the activity is started from a receiver's context, not from
        // an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // opening new activity
        context.startActivity(i);

    }

}
