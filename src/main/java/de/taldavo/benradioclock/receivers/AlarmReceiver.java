package de.taldavo.benradioclock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.activities.MainActivity;
import de.taldavo.benradioclock.activities.PlayerActivity;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.services.CalcNextAlarmServiceBACKGROUND;
import de.taldavo.benradioclock.services.StreamService;

/**
 * Fires when an alarm, a powernap (id TIMER_ID) or a snooze is due: it hands the station and the
 * alarm's or powernap's volume-ramp and vibration settings to StreamService through the prefs that
 * service reads, and starts it in the foreground. With extra autoKill it stops the ringing alarm
 * instead.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("autoKill", false)) {
            Z_HelperClass.writeToLog(context, "AlarmReceiver: auto-off");
            context.stopService(new Intent(context, StreamService.class));
            return;
        }

        String label = intent.getStringExtra("label");
        int id = intent.getIntExtra("id", 0);
        String streamLabel = intent.getStringExtra("streamLabel");
        String streamUrl = intent.getStringExtra("streamUrl");
        Z_HelperClass.writeToLog(context, "AlarmReceiver: " + label + " (" + id + ") " + streamLabel + " " + streamUrl);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean powernap = id == MainActivity.TIMER_ID;
        boolean increase = prefs.getBoolean(powernap ? "powernapIncreaseVolumeOverTime" : "increaseVolumeOverTime", true);
        int increaseTime = prefs.getInt(powernap ? "powernapIncreaseTime" : "increaseTime", 30);
        prefs.edit()
                .putString("alarmURL", streamUrl)
                .putInt("alarmIncreaseTime", increase ? increaseTime : 0)
                .putBoolean("alarmVib", prefs.getBoolean(powernap ? "vibrationModePowernap" : "vibrationMode", false))
                .commit();

        PlayerActivity.currentAlarmLabel = label;
        PlayerActivity.currentAlarmId = id;
        PlayerActivity.currentStreamLabel = streamLabel;
        PlayerActivity.currentStreamUrl = streamUrl;

        Intent service = new Intent(context, StreamService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
        // The occurrence that rings now has passed: the calculation schedules the next one.
        if (!powernap) {
            context.startService(new Intent(context, CalcNextAlarmServiceBACKGROUND.class));
        }
    }
}
