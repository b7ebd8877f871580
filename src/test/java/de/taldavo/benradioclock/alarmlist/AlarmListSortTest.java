/*
 * Checks the order that Collections.sort gives Alarm objects, through Alarm's natural ordering,
 * under its three static switches BY_TIME, WEEKLY_FIRST and DEACTIVATED_TO_BOTTOM. The helpers
 * build either alarms with weekday flags or one-time alarms on a fixed day, and order() turns a
 * sorted copy into a space-separated string of names so each expectation fits in one assertEquals.
 * The switches are static, so a test that changes them affects every later sort until
 * resetSwitches puts them back to true.
 */
package de.taldavo.benradioclock.alarmlist;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import de.taldavo.benradioclock.helper.Alarm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlarmListSortTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetSwitches() {
        // The switches are static and switchesChangeTheOrder flips them, so they are restored
        // after every test to keep the next test on the default order.
        Alarm.BY_TIME = true;
        Alarm.WEEKLY_FIRST = true;
        Alarm.DEACTIVATED_TO_BOTTOM = true;
    }

    private Alarm weekly(String name, int hrs, int mins, boolean mon, boolean tue, boolean active) {
        // Sets only the Monday and Tuesday flags from the arguments. It differs from once() in the
        // day flags, the calendar and the second-last flag, which is true here and false there.
        return new Alarm(app, 1, name, hrs, mins, "s", "u", mon, tue, false, false, false, false, false, Calendar.getInstance(), true, active);
    }

    private Alarm once(String name, int dayOffset, boolean active) {
        Calendar c = Calendar.getInstance();
        // Pins a fixed day and time instead of today, so the expected order never depends on when
        // the test runs.
        c.set(2030, Calendar.JANUARY, 10, 8, 0, 0);
        // Clears milliseconds so two alarms with the same offset get equal calendars, which is how
        // the tie case is built.
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new Alarm(app, 1, name, 8, 0, "s", "u", false, false, false, false, false, false, false, c, false, active);
    }

    private String order(Alarm... alarms) {
        // Sorts a copy, so the argument order is what the sort starts from and can expose a
        // missing tie-break.
        ArrayList<Alarm> list = new ArrayList<>(Arrays.asList(alarms));
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        for (Alarm a : list) sb.append(a.name).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void byTimeOrdersWeeklyByFirstDayThenTimeAndOneTimeByDate() {
        Alarm tue6 = weekly("tue6", 6, 0, false, true, true);
        Alarm mon9 = weekly("mon9", 9, 0, true, false, true);
        Alarm mon7b = weekly("mon7b", 7, 45, true, false, true);
        Alarm mon7a = weekly("mon7a", 7, 30, true, false, true);
        Alarm later = once("a-later", 2, true);
        Alarm sooner = once("z-sooner", 1, true);
        Alarm tieB = once("tieB", 5, true);
        Alarm tieA = once("tieA", 5, true);
        assertEquals("mon7a mon7b mon9 tue6 z-sooner a-later tieA tieB",
                order(later, tieB, tue6, sooner, mon9, tieA, mon7b, mon7a));
    }

    @Test
    public void switchesChangeTheOrder() {
        Alarm offWeekly = weekly("b-off-weekly", 6, 0, true, false, false);
        Alarm onWeekly = weekly("d-on-weekly", 5, 0, true, false, true);
        Alarm onOnce = once("c-on-once", 1, true);
        Alarm offOnce = once("a-off-once", 3, false);
        Alarm[] arr = {offWeekly, onWeekly, onOnce, offOnce};

        // By default the groups are active weekly, active one-time, deactivated weekly,
        // deactivated one-time.
        assertEquals("d-on-weekly c-on-once b-off-weekly a-off-once", order(arr));

        Alarm.WEEKLY_FIRST = false;
        // With WEEKLY_FIRST off, one-time alarms come before weekly ones inside each active or
        // deactivated group.
        assertEquals("c-on-once d-on-weekly a-off-once b-off-weekly", order(arr));

        Alarm.DEACTIVATED_TO_BOTTOM = false;
        // With deactivated alarms no longer grouped, kind and time alone decide. d (5:00) comes
        // before b (6:00) even though b is off.
        assertEquals("c-on-once a-off-once d-on-weekly b-off-weekly", order(arr));

        Alarm.BY_TIME = false;
        Alarm.WEEKLY_FIRST = true;
        Alarm.DEACTIVATED_TO_BOTTOM = false;
        // With BY_TIME off, names decide within each kind: b before d among the weekly alarms,
        // then a before c among the one-time alarms.
        assertEquals("b-off-weekly d-on-weekly a-off-once c-on-once", order(arr));
    }
}
