/*
 * Tests the finer rules of a ringing alarm: the timing of the volume ramp in simulated looper
 * time, the stop-vibration button, which preference set AlarmReceiver copies for a powernap or a
 * regular alarm, and muting during a phone call. Each test starts from RingingTestBase's seeded
 * preferences, and all but the receiver test ring through ring("/stream"). idle moves the main
 * looper's clock on by a given number of milliseconds, so each ramp step can be checked to the
 * millisecond.
 */
package de.taldavo.benradioclock.ringing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.MainActivity;
import de.taldavo.benradioclock.activities.PlayerActivity;
import de.taldavo.benradioclock.receivers.AlarmReceiver;
import de.taldavo.benradioclock.services.CalcNextAlarmServiceBACKGROUND;
import de.taldavo.benradioclock.services.StreamService;

@RunWith(RobolectricTestRunner.class)
public class RingingRulesTest extends RingingTestBase {

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void volumeRampStepsEveryRampTimeOverVolumeStepsInMilliseconds() {
        ring("/stream");
        // 10 s up to volume 15 from 1: 14 steps of 10000 / 14 = 714 ms.
        assertEquals(1, volume());
        // 713 ms is one short of the first step, so the volume is still 1. One more millisecond
        // reaches 714 ms and volume 2.
        idle(713);
        assertEquals(1, volume());
        idle(1);
        assertEquals(2, volume());
        // Twelve more steps reach 14 at 714 * 13 = 9282 ms, and the fourteenth step, at 9996 ms,
        // gives 15.
        idle(714 * 12);
        assertEquals(14, volume());
        idle(714);
        assertEquals(15, volume());
        // Another 5 s leaves the volume at 15, so the ramp stops at alarmVolume.
        idle(5000);
        assertEquals(15, volume());
    }

    @Test
    public void stopVibrationButtonStopsVibrationAndRamp() {
        ring("/stream");
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        // One step in, the volume is 2, which lets the later check show that the ramp froze there.
        idle(714);
        assertEquals(2, volume());

        PlayerActivity screen = Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View button = screen.findViewById(R.id.playerStopVibButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
        // The click starts StreamService with a new Intent, and startCommand delivers it to the
        // running service.
        service.withIntent(nextStreamService(true)).startCommand(0, 2);

        assertFalse(shadowOf(vibrator).isVibrating());
        // The click must also store HIDE_VIB_BUTTON as true and VIBVOL_CHANGE as false.
        assertTrue(prefs.getBoolean("HIDE_VIB_BUTTON", false));
        assertFalse(prefs.getBoolean("VIBVOL_CHANGE", true));
        // Ten seconds, as long as the whole ramp, leave the volume at 2.
        idle(10000);
        assertEquals(2, volume());
    }

    @Test
    public void receiverTakesPowernapOrAlarmSettings() {
        // The powernap values (45, no vibration) differ from the alarm values (20, vibrationMode
        // true), so the copied values show which set the receiver read.
        prefs.edit().putBoolean("powernapIncreaseVolumeOverTime", true).putInt("powernapIncreaseTime", 45)
                .putBoolean("vibrationModePowernap", false).putInt("increaseTime", 20).commit();
        Intent powernap = new Intent(app, AlarmReceiver.class).putExtra("id", MainActivity.TIMER_ID).putExtra("streamUrl", "http://127.0.0.1:9/a");
        // onReceive is called directly instead of through a broadcast, so its results can be
        // checked at once.
        new AlarmReceiver().onReceive(app, powernap);
        assertEquals("http://127.0.0.1:9/a", prefs.getString("alarmURL", null));
        assertEquals(45, prefs.getInt("alarmIncreaseTime", -1));
        assertFalse(prefs.getBoolean("alarmVib", true));
        // A powernap (MainActivity.TIMER_ID) must not start CalcNextAlarmServiceBACKGROUND, while
        // the regular id 3 below must.
        assertFalse(nextAlarmCalculationStarted());

        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("id", 3).putExtra("streamUrl", "http://127.0.0.1:9/b"));
        assertEquals(20, prefs.getInt("alarmIncreaseTime", -1));
        assertTrue(prefs.getBoolean("alarmVib", false));
        assertTrue(nextAlarmCalculationStarted());

        prefs.edit().putBoolean("increaseVolumeOverTime", false).commit();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("id", 3));
        // With increaseVolumeOverTime off, alarmIncreaseTime becomes 0 even though increaseTime is
        // still 20.
        assertEquals(0, prefs.getInt("alarmIncreaseTime", -1));
    }

    /**
     * Drains the whole started-service queue, so a later call sees only services started after
     * this one.
     */
    private boolean nextAlarmCalculationStarted() {
        boolean started = false;
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            started |= CalcNextAlarmServiceBACKGROUND.class.getName().equals(i.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void callMutesAlarmAndIdleRestoresIt() throws Exception {
        // The permission is granted before ringing. The checks below expect the player muted
        // during a ringing call and back at volume 1 once the call state is idle.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ring("/stream");
        waitUntil("the stream player", () -> StreamService.player != null);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(0f, StreamService.player.getVolume(), 0f);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(1f, StreamService.player.getVolume(), 0f);
    }
}
