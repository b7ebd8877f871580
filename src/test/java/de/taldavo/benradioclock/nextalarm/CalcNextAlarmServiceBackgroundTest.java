/*
 * Checks CalcNextAlarmServiceBACKGROUND: from the saved alarms it schedules only the earliest
 * upcoming one and, depending on the notification mode, posts a notification with a Delete action
 * for it. Each run builds, creates and starts the service once, using the alarm helpers of
 * NextAlarmTestBase. Between runs, tests change the saved alarms or tap the notification action,
 * then check which single alarm is scheduled.
 */
package de.taldavo.benradioclock.nextalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import de.taldavo.benradioclock.helper.Alarm;
import de.taldavo.benradioclock.services.CalcNextAlarmServiceBACKGROUND;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalcNextAlarmServiceBackgroundTest extends NextAlarmTestBase {

    private void run() {
        // The work is triggered by a start command after create, with flags 0 and start id 1.
        Robolectric.buildService(CalcNextAlarmServiceBACKGROUND.class).create().startCommand(0, 1);
    }

    @Test
    public void schedulesEarliestOfThreeAlarmsWithNotificationInEachMode() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        save(once(10003, "Trip", 9, 0, 3), weekly(10001, "Work", 6, 0, dayIndexIn(2)), weekly(10002, "Gym", 6, 30, dayIndexIn(4)));

        // Each mode runs the service again, and Work on dayIndexIn(2) is expected ahead of Trip at
        // offset 3 and Gym on dayIndexIn(4); fixed gives an ongoing notification, deletable one
        // without that flag, and none no notification.
        for (String mode : new String[]{"fixed", "deletable", "none"}) {
            setMode(mode);
            run();
            ScheduledAlarm s = assertOnlyAlarm(expectedWeekly(dayIndexIn(2), 6, 0), 10001);
            assertTrue(s.isAllowWhileIdle());
            assertEquals("Work", shadowOf(s.operation).getSavedIntent().getStringExtra("label"));
            Notification n = shadowOf(nm).getNotification(10001);
            if (mode.equals("none")) {
                assertNull(n);
            } else {
                assertNotNull(n);
                assertEquals(mode.equals("fixed"), (n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
                assertEquals("Delete alarm", n.actions[0].title.toString());
            }
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Next alarm in:"));
    }

    @Test
    public void deleteActionDropsOccurrenceAndSchedulesTheNext() throws Exception {
        save(weekly(10001, "Work", 6, 0, dayIndexIn(1)), weekly(10002, "Gym", 6, 30, dayIndexIn(3)), once(10003, "Trip", 7, 0, 2));
        run();
        long work = expectedWeekly(dayIndexIn(1), 6, 0);
        assertOnlyAlarm(work, 10001);

        // Weekly: only this occurrence goes, the alarm stays on.
        tapAction(10001);
        // Tapping the action restarts this same service; with Work's occurrence dropped, the next
        // run picks Trip, two days out, over Gym.
        assertEquals(CalcNextAlarmServiceBACKGROUND.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(fromFile(10001).isActive());
        run();
        assertOnlyAlarm(expectedOnce(2, 7, 0), 10003);

        // One-time: switched off.
        tapAction(10003);
        assertFalse(fromFile(10003).isActive());
        // With Trip switched off, Gym is the only candidate left.
        run();
        assertOnlyAlarm(expectedWeekly(dayIndexIn(3), 6, 30), 10002);
    }

    @Test
    public void pastOneTimeAlarmIsSwitchedOffInFile() {
        // A one-time alarm two days in the past is turned off in the file, and the weekly alarm is
        // scheduled instead.
        save(once(10003, "Trip", 5, 15, -2), weekly(10001, "Work", 6, 0, dayIndexIn(5)));
        run();
        assertFalse(fromFile(10003).isActive());
        assertOnlyAlarm(expectedWeekly(dayIndexIn(5), 6, 0), 10001);
    }

    @Test
    public void noActiveAlarmSchedulesNothingAndToastsNoAlarm() {
        Alarm off = once(10003, "Trip", 5, 15, 2);
        off.setActive(false);
        save(off);
        run();
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertEquals("No alarm set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weekdayIndexZeroIsMondayThroughSixIsSundayAndPastTodayIsNextWeek() {
        for (int i = 0; i < 7; i++) {
            // 23:59 on any weekday, today included, is still ahead, so each index 0 to 6 maps to
            // its own day in the coming week.
            save(weekly(10001, "Work", 23, 59, i));
            run();
            assertOnlyAlarm(expectedWeekly(i, 23, 59), 10001);
        }
        // Midnight today has already passed, so the weekly alarm is expected seven days ahead.
        save(weekly(10001, "Work", 0, 0, dayIndexIn(0)));
        run();
        ScheduledAlarm s = assertOnlyAlarm(expectedOnce(7, 0, 0), 10001);
        assertFalse(s.isAllowWhileIdle());
    }
}
