/*
 * Shared fixture for the next-alarm tests. It sets the default time zone to UTC for each test and
 * restores it afterwards, builds weekly and one-time Alarm objects and saves them through
 * Z_HelperClass, sets the notiNextAlarm preference, and computes the trigger times a test should
 * expect. The assertion helpers read Robolectric's shadow AlarmManager and sort scheduled alarms
 * by the receiver class their PendingIntent targets, then check the single AlarmReceiver alarm and
 * its FakeAlarmReceiver alarm-clock entry. A subclass calls save and setMode, runs the service
 * under test, then calls assertOnlyAlarm or fromFile; tapAction fires a notification's first
 * action.
 */
package de.taldavo.benradioclock.nextalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.helper.Alarm;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.receivers.AlarmReceiver;
import de.taldavo.benradioclock.receivers.FakeAlarmReceiver;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/** Alarms in a_data.bin and what the next-alarm services leave in AlarmManager. */
abstract class NextAlarmTestBase {
    Application app;
    AlarmManager alarmManager;
    NotificationManager nm;
    private TimeZone oldZone;

    @Before
    public void setUpBase() {
        // The old zone is kept so tearDownBase can restore it for other tests in the same JVM; UTC
        // makes every Calendar computation here independent of the host's zone and its
        // daylight-saving shifts.
        oldZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDownBase() {
        TimeZone.setDefault(oldZone);
    }

    /** Weekday index as the app counts it: Monday = 0 ... Sunday = 6. */
    static int dayIndexIn(int daysAhead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        // Calendar counts Sunday = 1 to Saturday = 7, so adding 5 and taking the result mod 7
        // shifts it: Monday gives (2 + 5) % 7 = 0 and Sunday gives (1 + 5) % 7 = 6.
        return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /**
     * The station label and URL are derived from id, so that assertOnlyAlarm can check them. The
     * weekly and once builders differ only in the Calendar they pass and in the second-to-last
     * flag, which is true here.
     */
    static Alarm weekly(int id, String name, int h, int m, int... dayIndexes) {
        Alarm a = new Alarm(RuntimeEnvironment.getApplication(), id, name, h, m, "St" + id, "http://127.0.0.1/" + id,
                false, false, false, false, false, false, false, Calendar.getInstance(), true, true);
        // Each listed index switches on one weekday; a duplicate index sets the same entry again.
        for (int i : dayIndexes) a.getDays()[i] = true;
        return a;
    }

    /**
     * The date is shifted by daysAhead from now, with 0 meaning today; the alarm's time comes only
     * from h and m.
     */
    static Alarm once(int id, String name, int h, int m, int daysAhead) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, daysAhead);
        return new Alarm(RuntimeEnvironment.getApplication(), id, name, h, m, "St" + id, "http://127.0.0.1/" + id,
                false, false, false, false, false, false, false, date, false, true);
    }

    void save(Alarm... alarms) {
        // Arrays.asList gives a fixed-size List, not an ArrayList, so the alarms are copied into a
        // new ArrayList.
        Z_HelperClass.saveAlarmsToFile(app, new ArrayList<>(Arrays.asList(alarms)), false);
    }

    void setMode(String mode) {
        // commit writes to disk before returning, so the mode is stored before any service is
        // started.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notiNextAlarm", mode).commit();
    }

    /** The next h:m on weekday index dayIndex strictly after now, counted day by day. */
    static long expectedWeekly(int dayIndex, int h, int m) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Starts at h:m today and adds one day until the weekday matches and the time is strictly
        // after now. Example: at Monday 08:00 with dayIndex 0 and 07:00, today's 07:00 is past, so
        // seven additions lead to next Monday 07:00. For an index from 0 to 6 the loop needs at
        // most seven steps.
        while ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 != dayIndex || c.getTimeInMillis() <= System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    static long expectedOnce(int daysAhead, int h, int m) {
        Calendar c = Calendar.getInstance();
        // The day is shifted before the time of day is set, the same order once uses. Nothing is
        // compared with now, so daysAhead 0 with a time already past gives a past instant.
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Keeps the scheduled alarms whose PendingIntent's saved Intent names the given receiver
     * class, in the order the shadow returns them.
     */
    ArrayList<ScheduledAlarm> scheduled(Class<?> receiver) {
        ArrayList<ScheduledAlarm> result = new ArrayList<>();
        for (ScheduledAlarm s : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(s.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                result.add(s);
            }
        }
        return result;
    }

    /**
     * Exactly one AlarmReceiver alarm at time for alarm id, with its alarm-clock entry beside it
     * where exact alarms are allowed (setAlarmClock throws without that permission).
     */
    ScheduledAlarm assertOnlyAlarm(long time, int id) {
        // Only AlarmReceiver alarms are counted, so the FakeAlarmReceiver entry does not upset the
        // size check.
        ArrayList<ScheduledAlarm> real = scheduled(AlarmReceiver.class);
        assertEquals(1, real.size());
        ScheduledAlarm s = real.get(0);
        assertEquals(time, s.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, s.type);
        // The request code and the "id" extra must both equal the alarm id. The label and URL must
        // follow the pattern that weekly and once use.
        assertEquals(id, shadowOf(s.operation).getRequestCode());
        Intent extras = shadowOf(s.operation).getSavedIntent();
        assertEquals(id, extras.getIntExtra("id", 0));
        assertEquals("St" + id, extras.getStringExtra("streamLabel"));
        assertEquals("http://127.0.0.1/" + id, extras.getStringExtra("streamUrl"));

        ArrayList<ScheduledAlarm> fake = scheduled(FakeAlarmReceiver.class);
        // One FakeAlarmReceiver entry is expected when canScheduleExactAlarms is true, and none
        // otherwise.
        assertEquals(alarmManager.canScheduleExactAlarms() ? 1 : 0, fake.size());
        if (fake.isEmpty()) return s;
        assertEquals(time, fake.get(0).getAlarmClockInfo().getTriggerTime());
        // Its alarm-clock trigger must match, and its request code is the id plus 920000, for
        // example 920042 for id 42.
        assertEquals(id + 920000, shadowOf(fake.get(0).operation).getRequestCode());
        return s;
    }

    /**
     * Reads the stored list again and returns the first alarm with that id, or null if none is
     * stored.
     */
    Alarm fromFile(int id) {
        for (Alarm a : Z_HelperClass.getAlarmsFromFile(app)) {
            if (a.getId() == id) return a;
        }
        return null;
    }

    /** Taps the notification's only action and runs the receiver it reaches. */
    void tapAction(int notificationId) throws Exception {
        // getNotification returns null when nothing is posted under that id, and assertNotNull
        // turns that into a failure.
        Notification n = shadowOf(nm).getNotification(notificationId);
        assertNotNull(n);
        // The started-service queue is cleared first, so the test then sees only the services that
        // the tapped action starts.
        shadowOf(app).clearStartedServices();
        n.actions[0].actionIntent.send();
        // Runs what the send queued on the main looper, so the receiver has run by the time this
        // method returns.
        ShadowLooper.idleMainLooper();
    }
}
