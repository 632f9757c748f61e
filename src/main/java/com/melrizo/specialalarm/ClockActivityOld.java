/*
 * Alarm screen for devices below API 23, fixed to landscape, with a transparent action bar and a
 * reversed slider. It wakes the display over the lock screen, checks the saved time and stored
 * year, holds a short wake lock, raises low media volume and posts a notification, all in that
 * order. A release at intSkbMin stops the alarm through AlarmStop; any other release springs the
 * slider back to 100. The touch listener lets a drag begin only near the thumb, so tapping
 * elsewhere on the track cannot move it.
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
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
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

public class ClockActivityOld extends AppCompatActivity {

    /**
     * Created fresh when a drag starts and shut down in onStopTrackingTouch, which assumes a start
     * came first.
     */
    AnimatorSet mAnimationSet;
    ImageView   imvnArrow;
    private WakeLock wl;
    MediaPlayer mp;
    AudioManager audioMgr;
    /**
     * Volume before onCreate changed anything. AlarmStop writes it back only when blnSetVolumen is
     * true.
     */
    int audioVolumen;
    boolean blnSetVolumen = false;
    int mHour = 0;
    int mMinute = 0;
    /**
     * Release position that counts as a completed swipe. The bar's rest position here is 100, the
     * value a partial drag restores.
     */
    int intSkbMin = 0;
    /**
     * Kept as a field because the touch listener reads its thumb bounds and padding on every
     * event.
     */
    SeekBar skbnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_old);

        // Landscape is forced regardless of how the device is held.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // turn screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Together these flags light the display, keep it on, place the window above the lock
        // screen and dismiss a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setLogo(R.mipmap.ic_launcher);
        // Icon, logo and title are all hidden. The bar remains but shows nothing in those slots.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setSubtitle(getString(R.string.creator_info));

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19 (KitKat) the bar background is made fully transparent (colour 0) and the
            // status bar translucent.
            actionBar.setBackgroundDrawable(new ColorDrawable(0));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorBlack));
        }

        ShowAds();

        // The saved value is read as two-digit hour and minute at offsets 0–1 and 3–4. "21:05"
        // yields 21 and 5. Anything shorter or non-numeric throws, since this code is not inside a
        // try.
        SharedPreferences prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String HoraGuardada =  prefs.getString("Time", "");
        if (!TextUtils.isEmpty(HoraGuardada)) {
            mHour = Integer.parseInt(HoraGuardada.substring(0,2));
            mMinute = Integer.parseInt(HoraGuardada.substring(3,5));
        }
        else{
            // No saved time: the task is brought to the front and both fields stay 0.
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(getTaskId(), 0);

        }

        try{
            //Current year
            SimpleDateFormat df = new SimpleDateFormat("yyyy");
            String mDate = df.format(new Date());


            clsSQLite cls = new clsSQLite(this);
            Cursor cursor = cls.getAllData();
            if(cursor != null) {
                cursor.moveToFirst();
                // The year is the text before the first "/" in column 1 of the first row. A
                // missing row or bad number throws and is swallowed by the catch below.
                int Year = Integer.parseInt(cursor.getString(1).split("/")[0]);
                cursor.close();


                // Runs clsComun.cpfunAlarmStop and brings the task forward when the stored year is
                // before the current one.
                if (Year < Integer.parseInt(mDate)) {
                    clsComun.cpfunAlarmStop(this);
                    ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                    am.moveTaskToFront(getTaskId(), 0);
                }
            }

        }catch (Exception ex){

        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SpecialAlarm:Tag");
        // The one-second timeout lets the lock expire on its own; AlarmStop guards with isHeld.
        wl.acquire(1000);

        audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioVolumen = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        int iMaxVol = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);


        // The target is two thirds of the maximum, rounded down first: max 7 gives (7/3)*2 = 4.
        int iVolTemp = (iMaxVol / 3) * 2;
        if (audioVolumen < iVolTemp) {
            blnSetVolumen = true;
            // Raised only from below the target. blnSetVolumen records that a restore is owed.
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, iVolTemp,  AudioManager.FLAG_PLAY_SOUND);
        }

        skbnClose = findViewById(R.id.skbClose);
        skbnClose.setOnSeekBarChangeListener(lskbnOnChanged);
        // The touch listener sees each event before the SeekBar does and can block it.
        skbnClose.setOnTouchListener(lskbnOnTouch);

        imvnArrow = findViewById(R.id.imvArrow);
        imvnArrow.setVisibility(View.INVISIBLE);

        //Create Notification
        clsNotification clsMyNotification = new clsNotification(this);
        // The notification targets this class, so tapping it reopens this screen.
        clsMyNotification.createNotification(getString(R.string.app_name), String.format(getString(R.string.prg_Click_open),getString(R.string.app_name)),
                ClockActivityOld.class);

    }

    /**
     * Banner errors are caught and dropped, so ads cannot keep the alarm screen from opening.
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
        // Keep-screen-on is cleared while paused and restored in onResume. The task is immediately
        // pulled back to the front.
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
        // Back is swallowed; only the slider ends the alarm.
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
            // Sequence: fade to 0.2 over 500 ms, then back up over 500 ms.
            mAnimationSet.play(anim3).after(anim2);
            mAnimationSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Restarting from onAnimationEnd keeps the pulse looping while the finger is
                    // down.
                    mAnimationSet.start();
                }
            });
            mAnimationSet.start();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Listener removal must precede end(), or end() would trigger the restart in
            // onAnimationEnd.
            mAnimationSet.removeAllListeners();
            mAnimationSet.end();
            mAnimationSet.cancel();
            imvnArrow.setVisibility(View.INVISIBLE);

            // Only dropping the thumb exactly at intSkbMin counts. Every other release goes back
            // to 100.
            if(seekBar.getProgress() == intSkbMin){
                AlarmStop();
            }
            else
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    // The animated overload needs API 24 (N). Earlier versions jump to 100 without
                    // animation.
                    seekBar.setProgress(100, true);
                } else
                {
                    seekBar.setProgress(100);
                }

            }
        }
    };

    private void AlarmStop(){
        Intent intent = new Intent(getApplicationContext(), Alarm.class);
        stopService(intent);

        Intent playerService = new Intent(getApplicationContext(), PlayerService.class);
        // Stopping PlayerService ends the sound that Alarm started.
        stopService(playerService);

        if (blnSetVolumen) {
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, audioVolumen,  AudioManager.FLAG_PLAY_SOUND);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification with id 920.
        notificationManager.cancel(920);

        // isHeld prevents releasing a lock whose timeout already expired. Setting wl to null makes
        // a repeat call skip this block.
        if (wl != null) {
            if (wl.isHeld()) {
                wl.release();
            }
            wl = null;
        }

        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Unlike ClockActivity, this version also drops the turn-screen-on flag before leaving.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Toast.makeText(getApplicationContext(),
                getString(R.string.ext_next_date) + clsComun.cpfunNextAlarmTime(getApplicationContext()), Toast.LENGTH_LONG).show();

        // API 21 and later remove the task from recents. Older versions move it back and finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        }
        else{
            moveTaskToBack(true);
            finish();
        }
    }

    /**
     * Filters slider touches: only DOWN and MOVE events inside a 200×200 px box centred on the
     * thumb reach the SeekBar. Other DOWN and MOVE events are consumed, so a tap on the track
     * cannot jump the thumb.
     */
    View.OnTouchListener lskbnOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // Thumb bounds are relative to the padded content area, so padding is added to
                // compare against view coordinates. With thumb centreX 40 and paddingLeft 20, X
                // passes from -40 to 160.
                if (event.getX() >= skbnClose.getThumb().getBounds().centerX() + skbnClose.getPaddingLeft()-100  &&
                        event.getX() <= skbnClose.getThumb().getBounds().centerX() + skbnClose.getPaddingLeft()+100 &&
                        event.getY() <= skbnClose.getThumb().getBounds().centerY() + skbnClose.getPaddingTop()+100 &&
                        event.getY() >= skbnClose.getThumb().getBounds().centerY() + skbnClose.getPaddingTop()-100)
                {
                    // Returns the activity's own onTouchEvent result. When that result is false,
                    // the SeekBar goes on to handle the event.
                    return ClockActivityOld.super.onTouchEvent(event);
                }

                else
                {
                    // Returning true consumes a DOWN outside the box, so the SeekBar never starts
                    // tracking.
                    return true;
                }
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (event.getX() >= skbnClose.getThumb().getBounds().centerX() + skbnClose.getPaddingLeft()-100  &&
                        event.getX() <= skbnClose.getThumb().getBounds().centerX() + skbnClose.getPaddingLeft()+100 &&
                        event.getY() <= skbnClose.getThumb().getBounds().centerY() + skbnClose.getPaddingTop()+100 &&
                        event.getY() >= skbnClose.getThumb().getBounds().centerY() + skbnClose.getPaddingTop()-100)
                {
                    // Moves that stay near the thumb follow the same path as an accepted DOWN.
                    return ClockActivityOld.super.onTouchEvent(event);
                }

                else {
                    // A move that strays outside the box is consumed, so the thumb stops following
                    // until the finger comes back near it.
                    return true;
                }
            }
            else
            {
                // UP, CANCEL and all other actions return false and pass through, so the SeekBar
                // can finish tracking and call onStopTrackingTouch.
                return false;
            }
        }
    };
}
