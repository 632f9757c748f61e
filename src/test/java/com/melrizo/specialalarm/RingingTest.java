/*
 * Covers the ringing path from a fired alarm to the closing slide. cpfunNextAlarmTime schedules
 * the alarm, and firing it starts PlayerService and the ClockActivity screen. The service plays
 * and loops a sound, and sliding the screen's bar stops the player, puts the volume back, removes
 * notification 920 and schedules the next recorded day. ringingNow builds a state in which the
 * alarm is due this very minute. MediaPlayers are observed through Robolectric's create listener,
 * which has to be set before the service starts.
 */
package com.melrizo.specialalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingingTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * Read once, when the test instance is built; every date and time below is derived from it.
     */
    private final Calendar now = Calendar.getInstance();

    /** Records today and tomorrow and saves the alarm, on, at this very minute: it is ringing now. */
    private Calendar ringingNow() {
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DATE, 1);
        for (Calendar day : new Calendar[] {now, tomorrow}) {
            new clsSQLite(context).insertData(new SimpleDateFormat("yyyy/MM/dd").format(day.getTime()));
        }
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("Turn", "2")
                .putString("Time", String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)))
                .putBoolean("Activated", true).commit();
        // Volume 1 is the baseline that the ringing screen raises and later restores.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // The returned day keeps now's hour and minute, which equal the saved Time. With seconds
        // and milliseconds cleared, it equals the next alarm's trigger time.
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        return tomorrow;
    }

    /** Sends a touch through the window, at x in the bar's own coordinates. */
    private static void touch(Activity activity, SeekBar bar, int action, float x) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // Touch positions are in window coordinates: x is shifted by the bar's left edge in the
        // window, and y is set to the middle of the bar's height.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + bar.getHeight() / 2f, 0));
    }

    /** Presses the bar at from, drags it in small steps to to and lets go. */
    private static void slide(Activity activity, SeekBar bar, float from, float to) {
        touch(activity, bar, MotionEvent.ACTION_DOWN, from);
        for (int step = 1; step <= 10; step++) {
            // Ten moves between the two points, computed in float. From 0 to 100 they land at 10,
            // 20, up to 100.
            touch(activity, bar, MotionEvent.ACTION_MOVE, from + (to - from) * step / 10);
        }
        touch(activity, bar, MotionEvent.ACTION_UP, to);
        ShadowLooper.idleMainLooper();
    }

    private static float thumbX(SeekBar bar) {
        // Centre of the thumb in the bar's own coordinates: the centre of the thumb drawable's
        // bounds, shifted by the left padding less the thumb offset.
        return bar.getPaddingLeft() - bar.getThumbOffset() + bar.getThumb().getBounds().centerX();
    }

    private boolean playerStopped() {
        // Pops stopped-service intents until one names PlayerService. Each popped intent is
        // consumed, so a later call sees only stops made after this one.
        for (Intent stopped; (stopped = shadowOf(context).getNextStoppedService()) != null; ) {
            if (PlayerService.class.getName().equals(stopped.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private List<MediaPlayer> playersOfAStartedPlayerService() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The listener is set before the service is created, so it records each MediaPlayer the
        // service builds; startCommand(0, 1) runs one start.
        Robolectric.buildService(PlayerService.class).create().startCommand(0, 1);
        return players;
    }

    @Test
    public void theFiredAlarmStartsThePlayerAndTheRingingScreen() {
        ringingNow();
        clsComun.cpfunNextAlarmTime(context);

        // Fires the alarm that cpfunNextAlarmTime scheduled, as the system would at its trigger
        // time.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();

        assertEquals(PlayerService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals(ClockActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoChosenSoundThePlayerLoopsTheDefaultAlarm() {
        Uri alarm = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(context.getContentResolver(), Settings.System.ALARM_ALERT, alarm.toString());
        // MediaInfo takes a duration of 1000 ms and a preparation delay of 0, so the shadow player
        // can prepare and play this source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, alarm), new MediaInfo(1000, 0));

        MediaPlayer player = playersOfAStartedPlayerService().get(0);

        // With no Alarm preference saved, the service plays the system's default alarm sound taken
        // from Settings.
        assertEquals(DataSource.toDataSource(context, alarm), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
    }

    @Test
    public void aChosenSoundThatCannotBeOpenedFallsBackToTheBundledAlarm() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("Alarm", "content://media/external/audio/media/9").commit();
        // Storage permission is granted, but the chosen external sound has no media info, so it
        // cannot be opened. Only the bundled raw alarm is registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + context.getPackageName() + "/" + R.raw.alarm), new MediaInfo(1000, 0));

        List<MediaPlayer> players = playersOfAStartedPlayerService();
        // The last player created is the one checked; any made for the failed sound come before
        // it.
        MediaPlayer player = players.get(players.size() - 1);

        assertEquals(R.raw.alarm, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
    }

    @Test
    public void aSecondStartReleasesTheEarlierPlayerAndStoppingReleasesTheLast() {
        Uri alarm = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(context.getContentResolver(), Settings.System.ALARM_ALERT, alarm.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, alarm), new MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // Two starts on one instance, then destroy. The second start has to release the first
        // player and destroy the second, so both end in the END state.
        Robolectric.buildService(PlayerService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();

        assertEquals(2, players.size());
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void slidingTheBarToItsEndStopsTheRingingAndSchedulesTheNextDay() {
        Calendar next = ringingNow();
        ClockActivity clock = Robolectric.setupActivity(ClockActivity.class);
        // The screen raises the music stream to two thirds of its maximum, dividing by 3 first in
        // integers: a maximum of 15 gives 10.
        int raised = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3 * 2;
        assertEquals(raised, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 920 is the id of the notification the ringing screen posts.
        assertNotNull(notifications.getNotification(920));

        SeekBar bar = clock.findViewById(R.id.skbClose);
        // Drags from the thumb to the bar's right end, its full width.
        slide(clock, bar, thumbX(bar), bar.getWidth());

        assertTrue(playerStopped());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(notifications.getNotification(920));
        assertEquals(next.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
        // trim() on the resource text lets the prefix match whatever spacing the toast puts after
        // it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.ext_next_date).trim()));
        assertTrue(clock.isFinishing());
    }

    @Test
    public void theRingingGoesOnAfterAShortSlideATouchAwayFromTheThumbOrBack() {
        ringingNow();
        ClockActivity clock = Robolectric.setupActivity(ClockActivity.class);
        SeekBar bar = clock.findViewById(R.id.skbClose);

        // A slide to mid-bar leaves progress at 0. So does a drag that starts at the far right,
        // away from the thumb. Back does not close the screen while it rings.
        slide(clock, bar, thumbX(bar), bar.getWidth() / 2f);
        assertEquals(0, bar.getProgress());
        slide(clock, bar, bar.getWidth() - 1, bar.getWidth());
        assertEquals(0, bar.getProgress());
        clock.onBackPressed();

        assertFalse(playerStopped());
        assertFalse(clock.isFinishing());
    }

    @Test
    public void onTheLastRecordedDaySlidingStopsTheRingingAndSchedulesNothing() {
        ringingNow();
        new clsSQLite(context).resetTable();
        // Leaves only today recorded, so there is no later day to schedule.
        new clsSQLite(context).insertData(new SimpleDateFormat("yyyy/MM/dd").format(now.getTime()));
        ClockActivity clock = Robolectric.setupActivity(ClockActivity.class);
        SeekBar bar = clock.findViewById(R.id.skbClose);

        slide(clock, bar, thumbX(bar), bar.getWidth());

        assertTrue(playerStopped());
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(context.getString(R.string.prg_no_next_date)));
        assertTrue(clock.isFinishing());
    }

    @Test
    public void datesOfAPastYearStopTheAlarm() {
        Calendar next = ringingNow();
        clsSQLite dates = new clsSQLite(context);
        dates.resetTable();
        dates.insertData((now.get(Calendar.YEAR) - 1) + "/12/31");
        dates.insertData(new SimpleDateFormat("yyyy/MM/dd").format(next.getTime()));
        // Tomorrow is scheduled here. Opening the ringing screen then leaves no alarm, because the
        // table holds a date from the previous year.
        clsComun.cpfunNextAlarmTime(context);

        Robolectric.setupActivity(ClockActivity.class);

        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void onOldAndroidSlidingTheBarToZeroStopsTheRinging() {
        Calendar next = ringingNow();
        ClockActivityOld clock = Robolectric.setupActivity(ClockActivityOld.class);
        SeekBar bar = clock.findViewById(R.id.skbClose);
        // The old-Android screen starts its bar full at 100 and stops on a slide down to 0. Its
        // notification's intent reopens this same class.
        assertEquals(100, bar.getProgress());
        assertEquals(ClockActivityOld.class.getName(), shadowOf(notifications.getNotification(920).contentIntent)
                .getSavedIntent().getComponent().getClassName());

        touch(clock, bar, MotionEvent.ACTION_DOWN, 0);
        touch(clock, bar, MotionEvent.ACTION_MOVE, 1);
        assertEquals(100, bar.getProgress());
        // A one-pixel drag from the left edge leaves progress at 100, and ACTION_CANCEL ends that
        // gesture before the real slide.
        touch(clock, bar, MotionEvent.ACTION_CANCEL, 1);

        // Slides from the thumb, at the right end, down to x 0.
        slide(clock, bar, thumbX(bar), 0);

        assertTrue(playerStopped());
        assertNull(notifications.getNotification(920));
        assertEquals(next.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
        assertTrue(clock.isFinishing());
    }
}
