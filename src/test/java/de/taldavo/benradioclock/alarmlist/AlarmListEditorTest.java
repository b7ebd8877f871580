/*
 * Checks the alarm editor activity: saving a new alarm and an edited one to the alarms file, the
 * prompt shown when leaving with input, and the premium checkbox. Each test seeds the file through
 * Z_HelperClass and sets the static alarmListPos before building the activity. It then compares
 * the stored list with the expected one through toString.
 */
package de.taldavo.benradioclock.alarmlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.AlarmListNew_new_Entry_Activity;
import de.taldavo.benradioclock.helper.Alarm;
import de.taldavo.benradioclock.helper.RadioStation;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.services.CalcNextAlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmListEditorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A weekly Monday alarm at 07:00 with id 10001, active.
     */
    private Alarm gym() {
        return new Alarm(app, 10001, "Gym", 7, 0, "Station A", "urlA", true, false, false, false, false, false, false, Calendar.getInstance(), true, true);
    }

    /**
     * A one-time alarm three days ahead at 09:30 with id 10002, neither weekly nor active.
     */
    private Alarm trip() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 3);
        return new Alarm(app, 10002, "Trip", 9, 30, "Station B", "urlB", false, false, false, false, false, false, false, c, false, false);
    }

    private AlarmListNew_new_Entry_Activity open(int pos) {
        // The activity reads this static position when it is created, so it must be set before
        // building; -1 opens a blank entry, as the new-alarm test relies on.
        AlarmListNew_new_Entry_Activity.alarmListPos = pos;
        return Robolectric.buildActivity(AlarmListNew_new_Entry_Activity.class).setup().get();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs what the click left queued on the main looper, such as the dialog's dismissal and
        // the activity's reaction, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertCalcStarted() {
        // Takes the next service start that Robolectric recorded, so each call uses up one start.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(CalcNextAlarmService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void savesNewWeeklyAlarmWithFreeIdAndChosenStation() {
        // One alarm is already stored with id 10001, so the new alarm must get the next free id,
        // 10002.
        Z_HelperClass.saveAlarmsToFile(app, new ArrayList<>(Arrays.asList(gym())), false);
        // The station spinner lists these favourites; selecting index 1 below picks Fav Two with
        // favUrl2.
        Z_HelperClass.saveFavsToFile(app, new ArrayList<>(Arrays.asList(
                new RadioStation("1", "Fav One", "favUrl1"), new RadioStation("2", "Fav Two", "favUrl2"))));

        AlarmListNew_new_Entry_Activity a = open(-1);
        ((EditText) a.findViewById(R.id.alarm_name_edit)).setText("Weekend");
        TimePicker time = a.findViewById(R.id.alarm_time_picker);
        time.setCurrentHour(8);
        time.setCurrentMinute(15);
        ((CheckBox) a.findViewById(R.id.weekly_check)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.check_sat)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.check_sun)).setChecked(true);
        ((Spinner) a.findViewById(R.id.station_spinner)).setSelection(1);
        a.findViewById(R.id.save_alarm_button).performClick();

        assertTrue(a.isFinishing());
        assertCalcStarted();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("alarmCreationVisited", false));
        // The date picker was never set, so the expected alarm takes the date the picker shows.
        // Only year, month and day are set, and the other fields of this Calendar stay at the
        // current time.
        DatePicker picker = a.findViewById(R.id.alarm_date_picker);
        Calendar date = Calendar.getInstance();
        date.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        // Saturday and Sunday are the sixth and seventh day flags after the Monday flag; weekly
        // and active are both true.
        Alarm weekend = new Alarm(app, 10002, "Weekend", 8, 15, "Fav Two", "favUrl2", false, false, false, false, false, true, true, date, true, true);
        assertEquals(Arrays.asList(gym(), weekend).toString(), Z_HelperClass.getAlarmsFromFile(app).toString());
    }

    @Test
    public void savesEditedOneTimeAlarmInPlace() {
        Z_HelperClass.saveAlarmsToFile(app, new ArrayList<>(Arrays.asList(trip(), gym())), false);
        // Position 1 must reach Trip for the expected result below, even though Trip was seeded
        // first, so positions follow an order in which Gym comes before Trip.
        AlarmListNew_new_Entry_Activity a = open(1);

        // Five days ahead replaces Trip's three; only the date parts go into the picker, while
        // hour and minute come from the time picker.
        Calendar newDate = Calendar.getInstance();
        newDate.add(Calendar.DAY_OF_MONTH, 5);
        ((DatePicker) a.findViewById(R.id.alarm_date_picker)).updateDate(newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DAY_OF_MONTH));
        TimePicker time = a.findViewById(R.id.alarm_time_picker);
        time.setCurrentHour(5);
        time.setCurrentMinute(20);
        ((CheckBox) a.findViewById(R.id.active_check)).setChecked(true);
        a.findViewById(R.id.save_alarm_button).performClick();

        assertCalcStarted();
        // The same id and name with the new date and time, and active now true: the entry is
        // replaced, not added.
        Alarm edited = new Alarm(app, 10002, "Trip", 5, 20, "Station B", "urlB", false, false, false, false, false, false, false, newDate, false, true);
        assertEquals(Arrays.asList(gym(), edited).toString(), Z_HelperClass.getAlarmsFromFile(app).toString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        AlarmListNew_new_Entry_Activity a = open(-1);
        ((EditText) a.findViewById(R.id.alarm_name_edit)).setText("Nap");
        // With unsaved input, back does not finish at once but shows a prompt.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(a.isFinishing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Negative leaves without saving: the activity finishes and the file stays empty.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertTrue(Z_HelperClass.getAlarmsFromFile(app).isEmpty());

        AlarmListNew_new_Entry_Activity b = open(-1);
        ((EditText) b.findViewById(R.id.alarm_name_edit)).setText("Nap");
        b.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(b.isFinishing());
        // Positive saves before leaving, so the entry named Nap becomes the first stored alarm.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(b.isFinishing());
        assertEquals("Nap", Z_HelperClass.getAlarmsFromFile(app).get(0).name);
    }

    @Test
    public void premiumCheckboxOnlyInforms() {
        AlarmListNew_new_Entry_Activity a = open(-1);
        CheckBox premium = a.findViewById(R.id.premium_check);
        // The click is undone at once, so the box stays unchecked and an info dialog appears;
        // closing that dialog leaves the editor open.
        premium.performClick();
        assertFalse(premium.isChecked());
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals(a.getString(R.string.premium_only_info), shadowOf(info).getMessage().toString());
        click(info, DialogInterface.BUTTON_POSITIVE);
        assertFalse(premium.isChecked());
        assertFalse(a.isFinishing());
    }
}
