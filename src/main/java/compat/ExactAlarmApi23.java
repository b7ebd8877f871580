package compat;

import android.app.AlarmManager;
import android.app.PendingIntent;

/**
 * Exact wake-up alarm that also fires in Doze (API 23 and later).
 */
public final class ExactAlarmApi23 {

    private ExactAlarmApi23() {
    }

    public static void setExactAndAllowWhileIdle(AlarmManager alarmManager, long triggerAtMillis, PendingIntent operation) {
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
    }
}
