/*
 * End-to-end ringing tests on Robolectric. Each test fires an alarm through RingingTestBase.ring
 * against a local StreamServer, then follows StreamService, the PlayerActivity ringing screen and
 * the AlarmManager entries the app leaves. openRingingScreen builds the activity from the Intent
 * the ring started, and alarmFor finds an AlarmReceiver alarm by one Intent extra. The tests cover
 * dismiss, snooze, the fallback to a looping local sound after stream errors, and the auto-off
 * alarm. Real player threads run beside simulated looper time, so tests wait through waitUntil
 * instead of a fixed idle.
 */
package de.taldavo.benradioclock.ringing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.PlayerActivity;
import de.taldavo.benradioclock.receivers.AlarmReceiver;
import de.taldavo.benradioclock.services.StreamService;

@RunWith(RobolectricTestRunner.class)
public class RingingFlowTest extends RingingTestBase {

    /**
     * Takes the next entry from the started-activity queue, so it belongs right after a ring. The
     * activity is built from that same Intent, so it gets the extras the app sent.
     */
    private ActivityController<PlayerActivity> openRingingScreen() {
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), shown.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerActivity.class, shown).setup();
    }

    /**
     * Returns the first scheduled AlarmReceiver alarm whose Intent has the given extra, or null.
     * The snooze test looks for streamUrl and the auto-off test for autoKill.
     */
    private ScheduledAlarm alarmFor(String extra) {
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (AlarmReceiver.class.getName().equals(i.getComponent().getClassName()) && i.hasExtra(extra)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Both bounds are inclusive, and a failure message shows the actual time and the range.
     */
    private static void assertTriggersAt(ScheduledAlarm alarm, long from, long to) {
        assertTrue(alarm.getTriggerAtMs() + " not in " + from + ".." + to, alarm.getTriggerAtMs() >= from && alarm.getTriggerAtMs() <= to);
    }

    @Test
    public void alarmPlaysStationRampsShowsRingingScreenAndDismissStops() throws Exception {
        ring("/stream");
        assertEquals("alarm_channel", shadowOf(service.get()).getLastForegroundNotification().getChannelId());
        // The ramp starts at 1 and must reach 15, the seeded alarmVolume, within the seeded 10 s
        // increaseTime.
        assertEquals(1, volume());
        waitUntil("the stream playing", () -> StreamService.player != null
                && StreamService.player.getPlaybackState() == Player.STATE_READY && StreamService.player.isPlaying());
        // Moves simulated time over the whole 10 s ramp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(15, volume());

        // The title is set before the screen opens, and waitUntil polls until the metadata reaches
        // the TextView.
        server.setTitle("Morning Band - Sunrise");
        PlayerActivity screen = openRingingScreen().get();
        assertEquals("Stand-in Radio", ((TextView) screen.findViewById(R.id.playerStationText)).getText().toString());
        TextView title = screen.findViewById(R.id.playerTitleText);
        waitUntil("the stream title", () -> title.getText().toString().equals("Morning Band - Sunrise"));

        // The player is held in a local so it can still be checked after the service is destroyed.
        ExoPlayer player = StreamService.player;
        screen.findViewById(R.id.playerStopButton).performClick();
        // Dismiss must stop StreamService; nextStreamService fails the test if no stop was
        // recorded.
        nextStreamService(false);
        assertTrue(screen.isFinishing());
        service.destroy();
        assertFalse(StreamService.isRunning);
        assertFalse(player.isPlaying());
    }

    @Test
    public void snoozeStopsAndRingsAgainAfterSnoozeTime() throws Exception {
        ring("/stream");
        PlayerActivity screen = openRingingScreen().get();
        // before and after bracket the click, so the snooze alarm must fall 300000 ms (the seeded
        // snoozeTime) after some instant between them.
        long before = System.currentTimeMillis();
        screen.findViewById(R.id.playerSnoozeButton).performClick();
        long after = System.currentTimeMillis();

        nextStreamService(false);
        ScheduledAlarm snooze = alarmFor("streamUrl");
        assertNotNull(snooze);
        assertTriggersAt(snooze, before + 300000, after + 300000);
        // Sends the snooze PendingIntent by hand and idles so AlarmReceiver runs. The receiver
        // must start StreamService again and store the same station URL in alarmURL.
        snooze.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        nextStreamService(true);
        assertEquals(server.getBaseUrl() + "/stream", prefs.getString("alarmURL", null));
    }

    @Test
    public void failingStreamFallsBackToLoopingLocalSoundAfterRetries() throws Exception {
        ring("/fail");
        waitUntil("the local sound playing", () -> StreamService.localFileIsPlaying && StreamService.offlinePlayer.isPlaying());
        // The fallback must begin after exactly six errors counted by StreamService, and the local
        // player must repeat one item.
        assertEquals(6, StreamService.playerErrors);
        assertEquals(Player.REPEAT_MODE_ONE, StreamService.offlinePlayer.getRepeatMode());
        // the sound lasts about a second: several seconds on, its loop still plays
        long later = System.nanoTime() + 4_000_000_000L;
        // Real nanoTime is used instead of looper time because the player runs on its own thread,
        // while waitUntil keeps idling the looper.
        waitUntil("four seconds on", () -> System.nanoTime() > later);
        assertTrue(StreamService.offlinePlayer.isPlaying());
    }

    @Test
    public void autoOffSchedulesAutoKillWhichStopsTheAlarm() throws Exception {
        prefs.edit().putInt("autoOffVal", 1).commit();
        long before = System.currentTimeMillis();
        ring("/stream");
        long after = System.currentTimeMillis();
        ScheduledAlarm autoKill = alarmFor("autoKill");
        assertNotNull(autoKill);
        // With autoOffVal 1, the autoKill alarm must fall 60000 + 7500 = 67500 ms after some
        // instant during the ring.
        assertTriggersAt(autoKill, before + 60000 + 7500, after + 60000 + 7500);

        // Firing the alarm must stop StreamService, and after destroy no autoKill alarm may remain
        // scheduled.
        autoKill.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        nextStreamService(false);
        service.destroy();
        assertEquals(null, alarmFor("autoKill"));
    }
}
