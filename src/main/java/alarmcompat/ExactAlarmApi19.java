package alarmcompat;

import android.app.AlarmManager;
import android.app.PendingIntent;

/**
 * Exact wake-up alarm (API 19 and later).
 */
public final class ExactAlarmApi19 {

    private ExactAlarmApi19() {
    }

    public static void setExact(AlarmManager alarmManager, long triggerAtMillis, PendingIntent operation) {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
    }
}
