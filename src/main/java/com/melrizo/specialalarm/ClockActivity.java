/*
 * Full-screen alarm screen shown over the lock screen while PlayerService plays. onCreate wakes
 * the display, reads the saved time, checks the stored year, takes a short wake lock, raises media
 * volume if it is low, wires the slider and posts a notification. Releasing the slider at its
 * maximum calls AlarmStop, which stops playback, restores the volume saved in onCreate, releases
 * the lock and closes the task; any other release snaps the slider back. Back does nothing, and
 * pausing pulls the task to the front again, so the slider is the only way out.
 */
package com.melrizo.specialalarm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClockActivity extends AppCompatActivity {

    /**
     * Rebuilt on every slider touch start and stopped on touch stop. onStopTrackingTouch relies on
     * a preceding start having created it.
     */
    AnimatorSet mAnimationSet;
    ImageView   imvnArrow;
    private WakeLock wl;
    MediaPlayer mp;
    AudioManager audioMgr;
    /**
     * Music-stream volume read before any change, restored in AlarmStop.
     */
    int audioVolumen;
    /**
     * Set only when onCreate raised the volume, so AlarmStop restores it only in that case.
     */
    boolean blnSetVolumen = false;
    int mHour = 0;
    int mMinute = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);

        // The window flags show the screen over the lock screen, switch the display on, keep it on
        // and dismiss a non-secure keyguard, so the slider is reachable without unlocking.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // turn screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setSubtitle(getString(R.string.creator_info));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorBlack));
        }

        ShowAds();



        SharedPreferences prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Expects at least five characters, hour at 0–1 and minute at 3–4. For example "07:30"
        // gives mHour 7 and mMinute 30. A shorter or non-numeric value throws here, because this
        // parse is outside the try below.
        String HoraGuardada =  prefs.getString("Time", "");
        if (!TextUtils.isEmpty(HoraGuardada)) {
            mHour = Integer.parseInt(HoraGuardada.substring(0,2));
            mMinute = Integer.parseInt(HoraGuardada.substring(3,5));
        }
        else{
            // With no saved time, the task is only brought to the front and the hours stay 0.
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(getTaskId(), 0);

        }

        try{
            //Current year
            SimpleDateFormat df = new SimpleDateFormat("yyyy");
            String mDate = df.format(new Date());


            clsSQLite cls = new clsSQLite(this);
            Cursor cursor = cls.getAllData();
            if(cursor != null){
                cursor.moveToFirst();
                // Reads column 1 of the first row and parses the text before the first "/" as a
                // year. An empty cursor or a non-numeric field throws, and the catch skips the
                // whole check.
                int Year  = Integer.parseInt(cursor.getString(1).split("/")[0]);
                cursor.close();

                // A stored year earlier than the current four-digit year calls
                // clsComun.cpfunAlarmStop and brings the task forward.
                if(Year<Integer.parseInt(mDate)){
                    clsComun.cpfunAlarmStop(this);
                    ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                    am.moveTaskToFront(getTaskId(), 0);
                }
            }

        }catch (Exception ex){

        }



        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SpecialAlarm:Tag");
        // Timed acquire: the lock lapses by itself after 1000 ms, which is why AlarmStop checks
        // isHeld before releasing.
        wl.acquire(1000);

        audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioVolumen = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        int iMaxVol = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);


        // Integer division truncates before the multiply. A maximum of 15 gives 10, and 16 also
        // gives 10 (16/3 = 5, times 2).
        int iVolTemp = (iMaxVol / 3) * 2;
        if (audioVolumen < iVolTemp) {
            blnSetVolumen = true;
            // Only raises the volume, never lowers it. A device already at or above the target
            // keeps its level.
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, iVolTemp,  AudioManager.FLAG_PLAY_SOUND);
        }



        SeekbarWithThumbTouch skbnClose = findViewById(R.id.skbClose);
        skbnClose.setOnSeekBarChangeListener(lskbnOnChanged);

        imvnArrow = findViewById(R.id.imvArrow);
        // The arrow stays hidden until a drag starts.
        imvnArrow.setVisibility(View.INVISIBLE);

        //Create Notification
        clsNotification clsMyNotification = new clsNotification(this);
        // Posts a notification whose target is this activity, so tapping it returns to this
        // screen.
        clsMyNotification.createNotification(getString(R.string.app_name), String.format(getString(R.string.prg_Click_open),getString(R.string.app_name)),
                ClockActivity.class);

    }



    /**
     * Any failure while loading the banner is caught and ignored, so the alarm screen still opens.
     */
    private void ShowAds() {
        try {
            AdView adsBaner = findViewById(R.id.adsBanner);
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adsBaner.loadAd(adRequest);
        } catch (Exception ex) {

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Drops keep-screen-on while in the background and immediately asks for this task to move
        // to the front again.
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        am.moveTaskToFront(getTaskId(), 0);

    }

    /**
     * Coming back to the front keeps the screen on again, since pausing cleared the flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        // Consumes Back without calling super, so the key cannot close the alarm.
        return;
    }

    SeekBar.OnSeekBarChangeListener lskbnOnChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            imvnArrow.setVisibility(View.VISIBLE);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(imvnArrow, "alpha", 1.5f, 0.2f);
            anim2.setDuration(500);

            ObjectAnimator anim3 = ObjectAnimator.ofFloat(imvnArrow, "alpha", 0.2f, 1.5f);
            anim3.setDuration(500);

            mAnimationSet = new AnimatorSet();
            // Plays anim2 (fade down) and then anim3 (fade up), a one-second pulse in all.
            mAnimationSet.play(anim3).after(anim2);
            mAnimationSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Restarting on every end makes the pulse loop until onStopTrackingTouch
                    // removes this listener.
                    mAnimationSet.start();
                }
            });
            mAnimationSet.start();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Listeners are removed before end(). Otherwise end() would fire onAnimationEnd and
            // restart the loop.
            mAnimationSet.removeAllListeners();
            mAnimationSet.end();
            mAnimationSet.cancel();
            imvnArrow.setVisibility(View.INVISIBLE);

            // Only a release at full travel stops the alarm. A partial drag returns the slider to
            // 0.
            if(seekBar.getProgress() == seekBar.getMax()){
                AlarmStop();
            }
            else
            {
                // The animated setProgress overload only exists from API 24 (N).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    seekBar.setProgress(0, true);
                } else
                {
                    seekBar.setProgress(0);
                }

            }
        }
    };

    private void AlarmStop(){
        Intent intent = new Intent(getApplicationContext(), Alarm.class);
        stopService(intent);

        Intent playerService = new Intent(getApplicationContext(), PlayerService.class);
        // Stopping PlayerService ends the playback started by Alarm.
        stopService(playerService);

        if (blnSetVolumen) {
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, audioVolumen,  AudioManager.FLAG_PLAY_SOUND);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification with id 920.
        notificationManager.cancel(920);

        // Releases the lock only if its one-second timeout has not already dropped it, then nulls
        // it so a second call skips this block.
        if (wl != null) {
            if (wl.isHeld()) {
                wl.release();
            }
            wl = null;
        }

        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The message is ext_next_date followed by whatever clsComun.cpfunNextAlarmTime returns.
        Toast.makeText(getApplicationContext(),
                getString(R.string.ext_next_date) + clsComun.cpfunNextAlarmTime(getApplicationContext()), Toast.LENGTH_LONG).show();

        // finishAndRemoveTask needs API 21 and also clears the task from recents. Older versions
        // send the task back and finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        }
        else{
            moveTaskToBack(true);
            finish();
        }
    }


}
