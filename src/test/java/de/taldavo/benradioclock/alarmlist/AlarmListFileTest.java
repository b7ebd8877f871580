/*
 * Checks the round trip of the alarm file. Two alarms with differing values in every field are
 * written and read back equal through toString. The test then checks the next free id and whether
 * a save starts the next-alarm calculation.
 */
package de.taldavo.benradioclock.alarmlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import de.taldavo.benradioclock.helper.Alarm;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.services.CalcNextAlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmListFileTest {

    @Test
    public void savedAlarmsReadBackWithAllFields() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar date = Calendar.getInstance();
        // Fixed calendar fields with zero seconds make the stored date the same on every run.
        date.set(2031, Calendar.MARCH, 9, 6, 45, 0);
        ArrayList<Alarm> alarms = new ArrayList<>(Arrays.asList(
                new Alarm(app, 10001, "Work", 7, 5, "Station A", "urlA", true, false, true, false, false, false, true, date, true, true),
                new Alarm(app, 10002, "Trip", 6, 45, "Station B", "urlB", false, false, false, false, false, false, false, date, false, false)));

        Z_HelperClass.saveAlarmsToFile(app, alarms, false);
        // With false as the last argument, the save starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        // toString shows every stored field: id, name, time, the seven days, date, stream, weekly, active
        assertEquals(alarms.toString(), Z_HelperClass.getAlarmsFromFile(app).toString());
        // The highest stored id is 10002, so the next new id is one more, 10003.
        assertEquals(10003, Alarm.getNewId(app));

        Z_HelperClass.saveAlarmsToFile(app, alarms, true);
        assertEquals(CalcNextAlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
