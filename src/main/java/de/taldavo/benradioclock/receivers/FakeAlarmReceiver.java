package de.taldavo.benradioclock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.taldavo.benradioclock.helper.Z_HelperClass;

/**
 * Receives the PendingIntent of the system alarm-clock entry. It fires at the alarm time and when
 * the system's alarm icon is tapped. The alarm itself is rung by AlarmReceiver, scheduled
 * separately, so this only logs and starts nothing.
 */
public class FakeAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Z_HelperClass.writeToLog(context, "FakeAlarmReceiver onReceive()");
    }
}
