/*
 * Cancels a scheduled powernap. onCreate does the work and finishes at once, so the activity
 * itself shows nothing. cancelPowernap is static and needs only a Context. It rebuilds each
 * PendingIntent with the same request code and target receiver, cancels the alarm with it and then
 * cancels the PendingIntent itself. It then removes the notification and writes nextPowernap.
 */
package de.taldavo.benradioclock.activities;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.helper.PendingIntentCategory;
import de.taldavo.benradioclock.helper.PendingIntentHelperKt;
import de.taldavo.benradioclock.receivers.AlarmReceiver;
import de.taldavo.benradioclock.receivers.FakeAlarmReceiver;

/**
 * Opened from the powernap notification: cancels the powernap and closes again.
 */
public class PowernapKiller extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelPowernap(this);
        finish();
    }

    /**
     * Cancels the powernap alarm, its alarm-clock entry and its notification, and marks no
     * powernap as pending.
     */
    public static void cancelPowernap(Context context) {
        final int id = MainActivity.TIMER_ID;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intentFake = new Intent(context, FakeAlarmReceiver.class);
            // FLAG_CANCEL_CURRENT gives a fresh PendingIntent. It matches the stored one by
            // request code and intent, which is all AlarmManager.cancel needs.
            PendingIntent piFake = PendingIntentHelperKt.getCorrectPendingIntent(context, MainActivity.getFakeAlarmId(id), intentFake, PendingIntent.FLAG_CANCEL_CURRENT, PendingIntentCategory.BROADCAST);
            alarmManager.cancel(piFake);
            piFake.cancel();
        }

        Intent intent = new Intent(context, AlarmReceiver.class);
        // Extras are not part of PendingIntent matching, so the match rests on request code id and
        // the AlarmReceiver component.
        intent.putExtra("id", id);
        PendingIntent pi = PendingIntentHelperKt.getCorrectPendingIntent(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT, PendingIntentCategory.BROADCAST);
        alarmManager.cancel(pi);
        // Cancelling the PendingIntent itself means no other holder can still send it.
        pi.cancel();

        // Removes the notification posted under TIMER_ID.
        mNotificationManager.cancel(id);

        // commit writes the value before the activity finishes.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("nextPowernap", 1).commit();
    }
}
