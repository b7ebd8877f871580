package de.taldavo.benradioclock.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.helper.Alarm;
import de.taldavo.benradioclock.helper.Z_HelperClass;

import java.util.ArrayList;

/**
 * The action of the next-alarm notification ("skip alarm" / "delete alarm"). It drops the next
 * occurrence of the notified alarm: a one-time alarm is switched off, a weekly alarm stores that
 * occurrence in the "skippedAlarm" + id pref, which the next-alarm services step over. Saving the
 * alarms then recalculates and schedules the next one.
 */
public class NotiUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Without extras no alarm was pending when the notification was built.
        if (!intent.hasExtra("nextAlarmId")) {
            return;
        }
        int id = intent.getIntExtra("nextAlarmId", 0);
        long nextAlarm = intent.getLongExtra("nextAlarm", -1);

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);

        ArrayList<Alarm> alarms = new ArrayList<>();
        try {
            alarms = Z_HelperClass.getAlarmsFromFile(context);
        } catch (Exception e) {
        }

        for (Alarm a : alarms) {
            if (a.getId() == id) {
                if (a.isWeekly()) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putLong("skippedAlarm" + id, nextAlarm).commit();
                } else {
                    a.setActive(false);
                }
            }
        }

        Z_HelperClass.writeToLog(context, "NotiUpdateReceiver: skipped " + intent.getStringExtra("label") + ", " + intent.getStringExtra("date"));
        Z_HelperClass.saveAlarmsToFile(context, alarms, true, false);
    }
}
