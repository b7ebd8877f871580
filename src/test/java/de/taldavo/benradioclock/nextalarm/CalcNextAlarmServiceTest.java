/*
 * Checks CalcNextAlarmService: when it is created it picks the earliest active saved alarm,
 * schedules it, stores its time under nextAlarm and posts a foreground notification, plus,
 * depending on the mode, an alarm notification with a Skip action. Tests save alarms through
 * NextAlarmTestBase, run the service, then check the single scheduled alarm. Tapping Skip hands
 * the rescheduling to CalcNextAlarmServiceBACKGROUND, which runBackground starts. Further cases
 * cover past one-time alarms, no active alarm, weekday indexes, a missing exact-alarm permission,
 * a clock change and moving old weekday prefs into alarms.
 */
package de.taldavo.benradioclock.nextalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.helper.Alarm;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.services.CalcNextAlarmService;
import de.taldavo.benradioclock.services.CalcNextAlarmServiceBACKGROUND;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalcNextAlarmServiceTest extends NextAlarmTestBase {

    private void run() {
        // Unlike the background service, this one needs only create; building it runs the whole
        // calculation.
        Robolectric.buildService(CalcNextAlarmService.class).create();
    }

    private void runBackground() {
        Robolectric.buildService(CalcNextAlarmServiceBACKGROUND.class).create().startCommand(0, 1);
    }

    @Test
    public void schedulesEarliestOfThreeAlarmsWithNotificationInEachMode() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Trip, one day out at 05:15, is expected first, ahead of Work on dayIndexIn(2) and Gym on
        // dayIndexIn(3).
        save(weekly(10001, "Work", 6, 0, dayIndexIn(2)), once(10003, "Trip", 5, 15, 1), weekly(10002, "Gym", 6, 30, dayIndexIn(3)));

        for (String mode : new String[]{"fixed", "deletable", "none"}) {
            setMode(mode);
            // A new service is built per mode; it runs in the foreground, so its own notification
            // is checked as well as the alarm's.
            CalcNextAlarmService service = Robolectric.buildService(CalcNextAlarmService.class).create().get();
            // The foreground notification carries its channel.
            assertEquals("alarm_channel", shadowOf(service).getLastForegroundNotification().getChannelId());
            ScheduledAlarm s = assertOnlyAlarm(expectedOnce(1, 5, 15), 10003);
            assertTrue(s.isAllowWhileIdle());
            assertEquals("Trip", shadowOf(s.operation).getSavedIntent().getStringExtra("label"));
            Notification n = shadowOf(nm).getNotification(10003);
            if (mode.equals("none")) {
                assertNull(n);
            } else {
                assertNotNull(n);
                assertEquals("alarm_channel", n.getChannelId());
                assertEquals(mode.equals("fixed"), (n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
                assertEquals("Skip alarm", n.actions[0].title.toString());
            }
        }
        // nextAlarm holds the trigger time of the alarm that was scheduled.
        assertEquals(expectedOnce(1, 5, 15), PreferenceManager.getDefaultSharedPreferences(app).getLong("nextAlarm", 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set"));
    }

    @Test
    public void skipActionSwitchesOffOneTimeAlarmAndSchedulesTheNext() throws Exception {
        save(weekly(10001, "Work", 6, 0, dayIndexIn(2)), once(10003, "Trip", 5, 15, 1));
        setMode("fixed");
        run();

        // Skip on a one-time alarm switches it off, removes its notification and starts the
        // background service, which then schedules Work and posts Work's notification.
        tapAction(10003);
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(CalcNextAlarmServiceBACKGROUND.class.getName(), next.getComponent().getClassName());
        assertFalse(fromFile(10003).isActive());
        assertTrue(fromFile(10001).isActive());
        assertNull(shadowOf(nm).getNotification(10003));

        runBackground();
        assertOnlyAlarm(expectedWeekly(dayIndexIn(2), 6, 0), 10001);
        assertNotNull(shadowOf(nm).getNotification(10001));
    }

    @Test
    public void skipActionOnWeeklyAlarmMovesItOneWeek() throws Exception {
        save(weekly(10001, "Work", 6, 0, dayIndexIn(1)));
        run();
        long first = expectedWeekly(dayIndexIn(1), 6, 0);
        assertOnlyAlarm(first, 10001);

        tapAction(10001);
        assertTrue(fromFile(10001).isActive());
        run();
        // 7 × 86,400,000 ms is one week: skipping keeps the weekly alarm active and moves it to
        // the same time seven days later.
        assertOnlyAlarm(first + 7 * 86400000L, 10001);
    }

    @Test
    public void pastOneTimeAlarmIsSwitchedOffInFile() {
        save(once(10003, "Trip", 5, 15, -1), weekly(10001, "Work", 6, 0, dayIndexIn(4)));
        run();
        assertFalse(fromFile(10003).isActive());
        assertTrue(fromFile(10001).isActive());
        assertOnlyAlarm(expectedWeekly(dayIndexIn(4), 6, 0), 10001);
        // After turning off the past alarm in the file, the service is expected to start itself
        // once more.
        assertEquals(CalcNextAlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void noActiveAlarmSchedulesNothingAndToastsNoAlarm() {
        // All seven weekday indexes are on, yet the alarm is inactive, so nothing is scheduled, no
        // notification appears and nextAlarm is never written.
        Alarm off = weekly(10001, "Work", 6, 0, 0, 1, 2, 3, 4, 5, 6);
        off.setActive(false);
        save(off);
        run();
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertNull(shadowOf(nm).getNotification(10001));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("nextAlarm"));
        assertEquals("No alarm set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weekdayIndexZeroIsMondayThroughSixIsSunday() {
        for (int i = 0; i < 7; i++) {
            save(weekly(10001, "Work", 23, 59, i));
            run();
            assertOnlyAlarm(expectedWeekly(i, 23, 59), 10001);
        }
    }

    @Test
    public void todaysWeekdayAlreadyPastIsNextWeekAndInexactWithoutPermission() {
        // Without exact-alarm permission the alarm is still set but not as allow-while-idle;
        // midnight today has passed, so it lands seven days ahead.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        save(weekly(10001, "Work", 0, 0, dayIndexIn(0)));
        run();
        ScheduledAlarm s = assertOnlyAlarm(expectedOnce(7, 0, 0), 10001);
        assertFalse(s.isAllowWhileIdle());
    }

    @Test
    public void weeklyAlarmAtMidnightKeepsItsDayAcrossAClockChange() {
        // daylight time began a month ago and ends in three days, at 01:00 back to 00:00
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -30);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 3);
        // SimpleTimeZone takes zero-based months, as Calendar.MONTH gives, and with a day-of-week
        // of 0 the day of month counts exactly; raw offset is 0 and the saving 3,600,000 ms, one
        // hour, and both services must keep the same midnight slot.
        TimeZone.setDefault(new SimpleTimeZone(0, "DaylightEnds", start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0,
                end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 3600000));
        save(weekly(10001, "Work", 0, 0, dayIndexIn(0)));
        run();
        assertOnlyAlarm(expectedWeekly(dayIndexIn(0), 0, 0), 10001);
        runBackground();
        assertOnlyAlarm(expectedWeekly(dayIndexIn(0), 0, 0), 10001);
    }

    @Test
    public void oldWeekdayPrefsAreMovedIntoAlarmsOnce() {
        // Old per-weekday keys are set for Monday only: 06:45, switched on.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("moH", 6).putInt("moM", 45).putBoolean("mondayOn", true).commit();
        run();
        java.util.ArrayList<Alarm> alarms = Z_HelperClass.getAlarmsFromFile(app);
        // Seven alarms with distinct ids are expected; the first is Monday at 06:45 and active,
        // and alarmsCopied records that the move was done.
        assertEquals(7, alarms.size());
        assertEquals(7, alarms.stream().map(Alarm::getId).distinct().count());
        Alarm monday = alarms.get(0);
        assertTrue(monday.isActive() && monday.getDays()[0] && monday.getHrs() == 6 && monday.getMins() == 45);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("alarmsCopied", false));
    }
}
