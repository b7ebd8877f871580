/*
 * Drives the alarm list activity against a seeded alarms file: the order and look of its rows,
 * switching alarms on and off, deleting one or all alarms with their scheduled broadcasts and
 * notifications, and hiding the battery hint. Rows do not appear right after setup, so each check
 * waits with settle until the RecyclerView shows what is expected. The tall screen qualifier lets
 * every row be laid out, since a row off screen has no view holder.
 */
package de.taldavo.benradioclock.alarmlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import app.alarmlist.AlarmListActionListener;
import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.AlarmListNewActivity;
import de.taldavo.benradioclock.activities.AlarmListNew_new_Entry_Activity;
import de.taldavo.benradioclock.activities.MainActivity;
import de.taldavo.benradioclock.helper.Alarm;
import de.taldavo.benradioclock.helper.PendingIntentCategory;
import de.taldavo.benradioclock.helper.PendingIntentHelperKt;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.receivers.AlarmReceiver;
import de.taldavo.benradioclock.receivers.FakeAlarmReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class AlarmListScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * These sort switches are static and outlive a test, so they are set back to true after each
     * one.
     */
    @After
    public void resetSwitches() {
        Alarm.BY_TIME = true;
        Alarm.WEEKLY_FIRST = true;
        Alarm.DEACTIVATED_TO_BOTTOM = true;
    }

    /** A weekly Monday alarm when dayOffset is null, else a one-time alarm dayOffset days from now. */
    private Alarm alarm(int id, String name, Integer dayOffset, boolean active) {
        Calendar c = Calendar.getInstance();
        if (dayOffset != null) c.add(Calendar.DAY_OF_MONTH, dayOffset);
        // A weekly alarm is fixed at Monday 07:00. A one-time alarm takes the current hour and
        // minute, so it falls exactly dayOffset days from now; for example, -1 is one day in the
        // past.
        return new Alarm(app, id, name, dayOffset == null ? 7 : c.get(Calendar.HOUR_OF_DAY), dayOffset == null ? 0 : c.get(Calendar.MINUTE),
                "Station " + name, "url" + id, dayOffset == null, false, false, false, false, false, false, c, dayOffset == null, active);
    }

    private void writeAlarms(Alarm... alarms) {
        Z_HelperClass.saveAlarmsToFile(app, new ArrayList<>(Arrays.asList(alarms)), false);
    }

    /**
     * Polls up to 400 times. Each round advances the main looper by 20 ms of simulated time and
     * then sleeps 5 ms of real time, which lets work on other threads run. That gives at most 8 s
     * of looper time before the test fails.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
            Thread.sleep(5);
        }
        throw new AssertionError("condition not reached");
    }

    private static View row(AlarmListNewActivity activity, int position) {
        // Returns null while the row at that position is not laid out.
        RecyclerView.ViewHolder holder = activity.getBinding().alarmsView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean struck(View row) {
        // Inactive alarms are recognised here by the strike-through flag on the time text.
        return (((TextView) row.findViewById(R.id.alarm_time)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    private static void settleRows(AlarmListNewActivity activity, String... expected) throws InterruptedException {
        settle(() -> {
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < activity.getAlarmsAdapter().getItemCount(); i++) {
                View row = row(activity, i);
                // A row that is not laid out yet adds null, so the lists match only once every row
                // is shown with its expected label.
                labels.add(row == null ? null : text(row, R.id.alarm_label));
            }
            return labels.equals(Arrays.asList(expected));
        });
    }

    private AlarmListNewActivity start() throws InterruptedException {
        AlarmListNewActivity activity = Robolectric.buildActivity(AlarmListNewActivity.class).setup().get();
        // Ready when the list is empty or its first row exists.
        settle(() -> activity.getAlarmsAdapter().getItemCount() == 0 || row(activity, 0) != null);
        return activity;
    }

    private List<String> fileNames() {
        List<String> names = new ArrayList<>();
        // Each name gets + when the alarm is active and - when it is not, in stored order.
        for (Alarm a : Z_HelperClass.getAlarmsFromFile(app)) names.add(a.name + (a.active ? "+" : "-"));
        return names;
    }

    private static void confirmLatestDialog() {
        // Requires the latest dialog to be showing before its positive button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsShowTheSavedAlarmsInSortedOrder() throws InterruptedException {
        // Weekly-first sorting is switched off, so the weekly Gym does not lead the list; Old is
        // inactive and goes to the bottom.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sortWeeklyFirst", false).commit();
        Alarm dentist = alarm(10002, "Dentist", 1, true);
        writeAlarms(alarm(10003, "Old", 2, false), alarm(10001, "Gym", null, true), dentist);

        AlarmListNewActivity activity = start();
        settleRows(activity, "Dentist", "Gym", "Old");

        View dentistRow = row(activity, 0);
        assertEquals(dentist.getTimeAsText(), text(dentistRow, R.id.alarm_time));
        assertEquals("Station Dentist", text(dentistRow, R.id.stream_label));
        // A one-time alarm shows its date, so the days text contains the year; a weekly alarm
        // shows its day names, here just Monday.
        assertTrue(text(dentistRow, R.id.days).contains(String.valueOf(dentist.date.get(Calendar.YEAR))));
        assertFalse(struck(dentistRow));
        assertEquals(app.getString(R.string.mon), text(row(activity, 1), R.id.days));
        assertFalse(struck(row(activity, 1)));
        // Only the inactive Old is struck through.
        assertTrue(struck(row(activity, 2)));
    }

    @Test
    public void togglingChangesRowAndFileAndPastOneTimeAlarmOpensEditor() throws InterruptedException {
        writeAlarms(alarm(10001, "Gym", null, true), alarm(10002, "Future", 1, false), alarm(10003, "Past", -1, false));
        AlarmListNewActivity activity = start();
        // With weekly first, Gym leads, followed by the inactive one-time alarms, yesterday's Past
        // before tomorrow's Future.
        settleRows(activity, "Gym", "Past", "Future");

        // Switching Gym off writes the file at once and starts a service, while the row's
        // strike-through follows later.
        row(activity, 0).findViewById(R.id.alarm_active).performClick();
        assertEquals(Arrays.asList("Gym-", "Past-", "Future-"), fileNames());
        assertNotNull(shadowOf(app).getNextStartedService());
        settle(() -> struck(row(activity, 0)));

        row(activity, 2).findViewById(R.id.alarm_active).performClick();
        // Future is now active and moves to the top of both the file and the list; the file is
        // stored in the order shown.
        assertEquals(Arrays.asList("Future+", "Gym-", "Past-"), fileNames());
        settleRows(activity, "Future", "Gym", "Past");
        settle(() -> !struck(row(activity, 0)) && struck(row(activity, 1)));

        // Past lies in the past, so switching it on opens the editor at its position 2 instead of
        // changing the file.
        row(activity, 2).findViewById(R.id.alarm_active).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmListNew_new_Entry_Activity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, AlarmListNew_new_Entry_Activity.alarmListPos);
        assertEquals(Arrays.asList("Future+", "Gym-", "Past-"), fileNames());
    }

    private void schedule(AlarmManager am, int id, Class<?> receiver) {
        // Schedules a broadcast one hour ahead under the given request id, so the delete test has
        // alarms to cancel.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3_600_000L, PendingIntentHelperKt.getCorrectPendingIntent(app, id,
                new Intent(app, receiver), PendingIntent.FLAG_UPDATE_CURRENT, PendingIntentCategory.BROADCAST));
    }

    @Test
    public void deletingOneAndAllEmptiesFileAndCancelsAlarms() throws InterruptedException {
        writeAlarms(alarm(10001, "Gym", null, true), alarm(10002, "Run", null, true), alarm(10003, "Trip", 1, true));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each alarm gets a broadcast for its own id, one for its fake-alarm id and a notification
        // under its id: six scheduled broadcasts in all.
        for (int id = 10001; id <= 10003; id++) {
            schedule(am, id, AlarmReceiver.class);
            schedule(am, MainActivity.getFakeAlarmId(id), FakeAlarmReceiver.class);
            nm.notify(id, new NotificationCompat.Builder(app, "test").setSmallIcon(R.drawable.alarm_entry_active).build());
        }
        // All six are in place before the activity starts, so the counts below measure only what
        // the deletions remove.
        assertEquals(6, shadowOf(am).getScheduledAlarms().size());

        AlarmListNewActivity activity = start();
        settleRows(activity, "Gym", "Run", "Trip");
        row(activity, 1).findViewById(R.id.alarm_remove).performClick();
        confirmLatestDialog();
        assertEquals(Arrays.asList("Gym+", "Trip+"), fileNames());
        // Deleting Run cancels both of its broadcasts, which leaves four, and removes only its
        // notification.
        assertEquals(4, shadowOf(am).getScheduledAlarms().size());
        assertNull(shadowOf(nm).getNotification(10002));
        assertNotNull(shadowOf(nm).getNotification(10001));
        settleRows(activity, "Gym", "Trip");

        // Delete-all also waits for the confirming dialog.
        activity.getBinding().deleteAllButton.performClick();
        confirmLatestDialog();
        assertTrue(fileNames().isEmpty());
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void batteryHintCanBeHiddenForGood() throws InterruptedException {
        AlarmListNewActivity activity = start();
        assertEquals(View.VISIBLE, activity.getBinding().batteryInfoLayout.getVisibility());
        // cancel in the delete dialog only closes it
        activity.getBinding().batteryInfoButton.performClick();
        // Picks the first choice of the hint dialog by calling the activity's listener directly
        // with position 0.
        new AlarmListActionListener(activity, 0).onClick(ShadowAlertDialog.getLatestAlertDialog(), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.getBinding().batteryInfoLayout.getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("DO_NOT_SHOW_BATTERY_WARNING"));
        activity.getBinding().batteryInfoButton.performClick();
        confirmLatestDialog();
        assertEquals(View.GONE, activity.getBinding().batteryInfoLayout.getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("DO_NOT_SHOW_BATTERY_WARNING", false));
        // A newly started activity reads the stored preference and keeps the hint hidden.
        assertEquals(View.GONE, start().getBinding().batteryInfoLayout.getVisibility());
    }
}
