/*
 * Exercises the powernap timer on the main screen: letting go of the seek bar schedules an
 * AlarmReceiver alarm, an alarm-clock entry, an ongoing notification and a stored trigger time,
 * and moving it back to zero or opening PowernapKiller removes all of them. release imitates a
 * user letting go of the bar, alarmFor finds a scheduled alarm by its receiver class, and
 * assertCancelled checks every trace of a timer at once. The bar counts one minute per step up to
 * progress 30 and five minutes per step beyond that, up to 120 minutes at progress 48.
 */
package de.taldavo.benradioclock.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.MainActivity;
import de.taldavo.benradioclock.activities.PowernapKiller;
import de.taldavo.benradioclock.receivers.AlarmReceiver;
import de.taldavo.benradioclock.receivers.FakeAlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PowernapTest {

    private static final long MINUTE = 60000L;

    private Application app;
    private SharedPreferences prefs;
    private AlarmManager am;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Terms are accepted so no terms screen gets in the way, and the timer stream and label
        // are seeded so the alarm intent can be checked for them.
        prefs.edit().putBoolean("termsAccepted", true)
                .putString("timerStream", "http://127.0.0.1:9/nap").putString("timerLabel", "Nap FM").commit();
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MainActivity.termsDeclined = false;
        // Exact alarms are allowed for every test; the test that expects no alarm-clock entry
        // turns this off.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the powernap bar go at the given progress, as a user's drag does. */
    private void release(MainActivity main, int progress) {
        SeekBar bar = main.findViewById(R.id.seekBarNights);
        // setProgress updates the label; start and stop tracking then follow, in the order a real
        // drag sends them, for the handlers that act on release.
        bar.setProgress(progress);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        l.onStopTrackingTouch(bar);
    }

    private String label(MainActivity main) {
        return ((TextView) main.findViewById(R.id.oneTimeAlarmText)).getText().toString();
    }

    private String prefix(MainActivity main) {
        return main.getString(R.string.next_oneTimeAlarm) + " ";
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // An alarm may carry its PendingIntent as operation or as showIntent, so whichever is
            // set is read; the first alarm whose saved intent targets the receiver class is
            // returned, or null if none does.
            PendingIntent op = a.operation != null ? a.operation : a.showIntent;
            Intent i = shadowOf(op).getSavedIntent();
            if (i.getComponent().getClassName().equals(receiver.getName())) {
                return a;
            }
        }
        return null;
    }

    private void setPowernapAt45(MainActivity main) {
        // Progress 33 is 30 single minutes plus 3 five-minute steps: 30 + 3 × 5 = 45.
        release(main, 33);
    }

    @Test
    public void releasingAt45MinutesSchedulesNotifiesAndStores() {
        MainActivity main = start();
        // before and after bracket the scheduling call, so the trigger must fall within that
        // window shifted by 45 minutes (2,700,000 ms).
        long before = System.currentTimeMillis();
        setPowernapAt45(main);
        long after = System.currentTimeMillis();

        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(AlarmReceiver.class);
        assertNotNull(alarm);
        assertTrue(alarm.triggerAtTime >= before + 45 * MINUTE && alarm.triggerAtTime <= after + 45 * MINUTE);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.TIMER_ID, fired.getIntExtra("id", 0));
        assertEquals("http://127.0.0.1:9/nap", fired.getStringExtra("streamUrl"));
        assertEquals("Nap FM", fired.getStringExtra("streamLabel"));
        // The request code and the id extra both equal TIMER_ID, the same id the notification is
        // posted under.
        assertEquals(MainActivity.TIMER_ID, shadowOf(alarm.operation).getRequestCode());

        AlarmManager.AlarmClockInfo clock = am.getNextAlarmClock();
        assertNotNull(clock);
        assertEquals(alarm.triggerAtTime, clock.getTriggerTime());

        assertEquals(alarm.triggerAtTime, prefs.getLong("nextPowernap", 0));
        Notification n = shadowOf(nm).getNotification(MainActivity.TIMER_ID);
        assertNotNull(n);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PowernapKiller.class.getName(), tap.getComponent().getClassName());
        assertEquals(prefix(main) + "45m", label(main));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(" 45"));
    }

    @Test
    public void withoutExactAlarmPermissionThereIsNoAlarmClockEntry() {
        // Without the exact-alarm permission the alarm is still set, but no alarm-clock entry
        // appears.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        setPowernapAt45(start());
        assertNotNull(alarmFor(AlarmReceiver.class));
        assertNull(am.getNextAlarmClock());
    }

    @Test
    public void powernapKillerCancelsAlarmNotificationAndStoredTime() {
        MainActivity main = start();
        setPowernapAt45(main);

        // PowernapKiller does its work during setup and finishes itself straight away.
        PowernapKiller killer = Robolectric.buildActivity(PowernapKiller.class).setup().get();
        assertTrue(killer.isFinishing());
        assertCancelled();
    }

    @Test
    public void barBackAtZeroCancelsAndShowsOff() {
        MainActivity main = start();
        setPowernapAt45(main);

        release(main, 0);
        assertCancelled();
        assertEquals(prefix(main) + main.getString(R.string.one_time_alarm_off), label(main));
    }

    private void assertCancelled() {
        assertNull(alarmFor(AlarmReceiver.class));
        assertNull(alarmFor(FakeAlarmReceiver.class));
        assertNull(am.getNextAlarmClock());
        assertNull(shadowOf(nm).getNotification(MainActivity.TIMER_ID));
        // A cancelled timer stores 1, the same value a first launch seeds.
        assertEquals(1L, prefs.getLong("nextPowernap", 0));
    }

    @Test
    public void barMapsSingleMinutesThenFiveMinuteSteps() {
        MainActivity main = start();
        SeekBar bar = main.findViewById(R.id.seekBarNights);
        // 48 steps are 30 single minutes plus 18 five-minute steps: 30 + 18 × 5 = 120 minutes;
        // progress 31 is the first coarse step, so it reads 35m.
        assertEquals(48, bar.getMax());
        bar.setProgress(30);
        assertEquals(prefix(main) + "30m", label(main));
        bar.setProgress(31);
        assertEquals(prefix(main) + "35m", label(main));

        release(main, 48);
        assertEquals(prefs.getLong("nextPowernap", 0), alarmFor(AlarmReceiver.class).triggerAtTime);
        // Time has passed since scheduling, so the remaining time is at most 120 minutes and still
        // more than 119.
        long left = prefs.getLong("nextPowernap", 0) - System.currentTimeMillis();
        assertTrue(left > 119 * MINUTE && left <= 120 * MINUTE);
    }

    @Test
    public void resumeShowsRemainingMinutesOnTheTwoPartScale() {
        // 47 minutes 30 seconds remain: the label shows 47 whole minutes, and the bar lands on 33,
        // the 45-minute step, since (47 − 30) / 5 gives 3 whole steps above 30.
        prefs.edit().putLong("nextPowernap", System.currentTimeMillis() + 47 * MINUTE + 30000).commit();
        MainActivity main = start();
        assertEquals(33, ((SeekBar) main.findViewById(R.id.seekBarNights)).getProgress());
        assertEquals(prefix(main) + "47m", label(main));

        // With less than a minute left the bar sits at 0 and the label reads < 1m.
        prefs.edit().putLong("nextPowernap", System.currentTimeMillis() + 30000).commit();
        MainActivity soon = start();
        assertEquals(0, ((SeekBar) soon.findViewById(R.id.seekBarNights)).getProgress());
        assertEquals(prefix(soon) + "< 1m", label(soon));
    }
}
