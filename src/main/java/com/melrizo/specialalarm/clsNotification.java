/*
 * Posts a notification that opens a given activity class when tapped. The context is stored by the
 * constructor and used for everything. Each call to createNotification rebuilds the intent and the
 * builder, registers the channel on API 26 and later, and posts under one fixed notification id.
 * Because of that fixed id, a new call replaces the shown notification rather than adding another.
 */
package com.melrizo.specialalarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

public class clsNotification {
    public static final String NOTIFICATION_CHANNEL_ID = "0920"; //Channel ID

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private Context mContext;

    //Constructor
    public clsNotification(Context icntContext) {
        mContext = icntContext;
    }

    //Create notification
    public void createNotification(String instrTitle, String instrMessage, Class icnsTarget) {

        Intent intent = new Intent(mContext, icnsTarget);

        //Start the activity in a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call share one PendingIntent, whose
        // extras are replaced by this intent's.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); //Pending intent

        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher); //Letters icon

        // This builder starts without a channel; on API 26 and later the channel id is added below
        // before build.
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setTicker("Long-Ay").setContentTitle(instrTitle)
                .setContentText(instrMessage).setSound(Settings.System.DEFAULT_NOTIFICATION_URI) //set the sound , figure
                .setSmallIcon(R.drawable.long_ay).setLargeIcon(icon).setContentIntent(contentIntent); //set logo picture

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        //Note: Added for use on level >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If a channel with this id already exists, the system keeps its first light and
            // vibration settings.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,"LONG_AY_CHANNEL", NotificationManager.IMPORTANCE_HIGH); //Define channel and importance
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The values are off and on durations in milliseconds, starting with a 100 ms wait.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID); //If android version >= 26, then mBuilder need channel ID
            mNotificationManager.createNotificationChannel(notificationChannel); //set channel
        }

        // The fixed id 920 replaces any notification posted earlier by this method.
        mNotificationManager.notify(920, mBuilder.build());
    }
}
