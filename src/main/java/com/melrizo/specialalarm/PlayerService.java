package com.melrizo.specialalarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

/**
 * Started service that loops an alarm sound until it is stopped.
 */
public class PlayerService extends Service {

    private MediaPlayer player;
    Uri uriSound = null; //Sound uri
    Ringtone rntSound = null; //Sound ringtone
    SharedPreferences myPrefs;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        myPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE); //Preferences
        // An empty value means no sound was chosen.
        String strSound = myPrefs.getString("Alarm", "");

        //Check for permission
        if (ContextCompat.checkSelfPermission(getApplication(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            // The saved sound is used only with storage read permission; otherwise the system
            // default alarm tone is used.
            try {
                if (TextUtils.isEmpty(strSound)){ //If the sound is empty
                    uriSound = RingtoneManager.getActualDefaultRingtoneUri(PlayerService.this,RingtoneManager.TYPE_ALARM); //Set the default alarm sound
                }else{
                    uriSound = Uri.parse(strSound); //Else get the set sound
                }
            }catch (Exception e){
                uriSound = RingtoneManager.getActualDefaultRingtoneUri(PlayerService.this,RingtoneManager.TYPE_ALARM); //If error, set the default alarm sound
            }

        }else{ //If don't have permission
            uriSound = RingtoneManager.getActualDefaultRingtoneUri(PlayerService.this,RingtoneManager.TYPE_ALARM); //Set the default alarm sound
        }

        if (player != null) { //A second start replaces the player that is already looping
            player.release();
        }

        try {
            player = MediaPlayer.create(this, uriSound); //Let the selected sound sound
        }catch (Exception e){
            player = MediaPlayer.create(this, R.raw.alarm); //If error, let's the default sound sound
        }
        // MediaPlayer.create returns null when it cannot open the source, so the bundled alarm is
        // a second fallback.
        if (player == null) { //The selected sound could not be opened
            player = MediaPlayer.create(this, R.raw.alarm);
        }

        player.setLooping(true); //Make the player loop
        player.setVolume(1,1); //Make the player has the max volume
        player.start(); //Start play
        // START_STICKY asks the system to restart the service if it is killed.
        return START_STICKY;
    }


    //Destroy the service
    @Override
    public void onDestroy() {
        super.onDestroy();
        player.stop();
        player.release();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
