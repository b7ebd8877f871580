/*
 * Checks, one permission at a time, whether the app holds the special and runtime permissions it
 * relies on, and logs each result through Z_HelperClass.logd and writeToLog. Every check returns
 * true below the Android version where its permission applies, so on older releases that
 * permission counts as granted. The two aggregate checks chain the single checks with
 * short-circuit &&, so once one fails, the later checks and their log lines are skipped.
 */
package de.taldavo.benradioclock.helper.permissions

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import de.taldavo.benradioclock.helper.Z_HelperClass

class Permissions {

    companion object {

        /**
         * Settings.canDrawOverlays exists from API 23 but is consulted only from API 29, so on API
         * 23 to 28 this returns true without asking.
         */
        fun canDrawOverlays(context: Context): Boolean {
            var granted = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                granted = Settings.canDrawOverlays(context)
            }
            Z_HelperClass.logd("permission check: canDrawOverlays: $granted")
            Z_HelperClass.writeToLog(context,"permission check: canDrawOverlays: $granted")
            return granted
        }

        /**
         * Reads the user's notification toggle for the app, consulted only from API 33.
         */
        fun canPostNotifications(context: Context): Boolean {
            var granted = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                granted = NotificationManagerCompat.from(context).areNotificationsEnabled()
            }
            Z_HelperClass.logd("permission check: canPostNotifications: $granted")
            Z_HelperClass.writeToLog(context,"permission check: canPostNotifications: $granted")
            return granted
        }

        /**
         * READ_PHONE_STATE is consulted only from API 30; below that the result is true.
         */
        fun canReadPhoneState(context: Context): Boolean {
            var granted = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                granted = (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED)
            }
            Z_HelperClass.logd("permission check: canReadPhoneState: $granted")
            Z_HelperClass.writeToLog(context,"permission check: canReadPhoneState: $granted")
            return granted
        }

        fun canScheduleExactAlarms(context: Context): Boolean {
            var granted = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // AlarmManager.canScheduleExactAlarms exists only from API 31, so the call sits
                // inside the S guard.
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                granted = alarmManager.canScheduleExactAlarms()
            }
            Z_HelperClass.logd("permission check: canScheduleExactAlarms: $granted")
            Z_HelperClass.writeToLog(context,"permission check: canScheduleExactAlarms: $granted")
            return granted
        }

        /**
         * Covers only overlay and exact alarms. Battery, phone state and notifications are checked
         * only in hasAllPermissions. If overlays are denied, canScheduleExactAlarms is never
         * called.
         */
        fun hasAllAlarmPermissions(context: Context): Boolean {
            // check SDK and permissions
            val sdk = Build.VERSION.SDK_INT
            Z_HelperClass.logd("permission check: SDK: $sdk")
            Z_HelperClass.writeToLog(context,"permission check: SDK: $sdk")
            return canDrawOverlays(context) && canScheduleExactAlarms(context)
        }

        fun hasAllPermissions(context: Context): Boolean {
            val sdk = Build.VERSION.SDK_INT
            Z_HelperClass.logd("permission check: SDK: $sdk")
            Z_HelperClass.writeToLog(context,"permission check: SDK: $sdk")
            // The checks run left to right and stop at the first false. For example, a denied
            // battery exemption means phone state and notifications are never checked or logged.
            return canDrawOverlays(context) && canScheduleExactAlarms(context)
                    && isIgnoringBatteryOptimizations(context) && canReadPhoneState(context)
                    && canPostNotifications(context)
        }

        fun isIgnoringBatteryOptimizations(context: Context): Boolean {
            // Both the service and the package name come from the application context.
            // PowerManager.isIgnoringBatteryOptimizations needs API 23, which matches the guard
            // below.
            val powerManager = context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            val packageName = context.applicationContext.packageName
            var granted = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                granted = powerManager.isIgnoringBatteryOptimizations(packageName)
            }
            Z_HelperClass.logd("permission check: isIgnoringBatteryOptimizations: $granted")
            Z_HelperClass.writeToLog(context,"permission check: isIgnoringBatteryOptimizations: $granted")
            return granted
        }
    }
}
