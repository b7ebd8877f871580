/*
 * Creates a PendingIntent of the requested category and adds FLAG_IMMUTABLE to the caller's flags
 * on API 31 and later.
 */
package de.taldavo.benradioclock.helper

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

fun getCorrectPendingIntent(context: Context?, id: Int, intent: Intent, flag: Int, category: PendingIntentCategory): PendingIntent {
    // FLAG_IMMUTABLE erforderlich ab API 31
    val flagsPerAPILevel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // For example, FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE, so the
        // receiver cannot fill in the intent afterwards.
        flag or PendingIntent.FLAG_IMMUTABLE
    } else {
        flag
    }
    return when (category) {
        PendingIntentCategory.ACTIVITY -> {
            PendingIntent.getActivity(context, id, intent, flagsPerAPILevel)
        }

        PendingIntentCategory.BROADCAST -> {
            PendingIntent.getBroadcast(context, id, intent, flagsPerAPILevel)
        }

        PendingIntentCategory.SERVICE -> {
            // From API 26 the service is started as a foreground service, which must call
            // startForeground soon after it starts; older versions use a plain service start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Ab API 26 als Foreground-Service starten
                PendingIntent.getForegroundService(context, id, intent, flagsPerAPILevel)
            } else {
                PendingIntent.getService(context, id, intent, flagsPerAPILevel)
            }
        }

    }
}
