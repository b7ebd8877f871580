/*
 * Requests the notification runtime permission on API 33 and later when notifications are
 * disabled. The launcher is registered in the constructor, so an instance must be created while
 * the activity can still register for results, before it is started.
 * checkAndHandleNotificationPermission can be called afterwards, and the outcome of the request is
 * only logged.
 */
package de.taldavo.benradioclock.helper

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

class NotificationPermissionHandler(_activity: AppCompatActivity) {

    private val activity: AppCompatActivity = _activity

    /**
     * The result callback only logs whether the user granted or denied the permission; nothing
     * else here reacts to the answer.
     */
    private val permissionLauncher: ActivityResultLauncher<String>? =
        _activity.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                // Berechtigung erteilt
                Z_HelperClass.logd("notification_permission: GRANTED")
            } else {
                // Berechtigung verweigert
                Z_HelperClass.logd("notification_permission: DENIED")
            }
        }

    fun checkAndHandleNotificationPermission() {
        val manager = NotificationManagerCompat.from(activity)
        val areNotificationsEnabled = manager.areNotificationsEnabled()

        // The permission is examined only when notifications are disabled on API 33 or later;
        // older versions have no runtime permission for this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !areNotificationsEnabled) {
            when {
                // If the permission is already granted, no request is launched, even though
                // notifications are reported as disabled.
                ContextCompat.checkSelfPermission(
                    activity,
                    POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED -> {
                    Z_HelperClass.logd("notification_permission: PERMISSION GRANTED")
                }

                // The rationale case and the default case launch the same request and differ only
                // in their log text, so no explanation is shown first.
                ActivityCompat.shouldShowRequestPermissionRationale(activity, POST_NOTIFICATIONS) -> {
                    Z_HelperClass.logd("notification_permission: SHOW_RATIONALE")
                    permissionLauncher?.launch(POST_NOTIFICATIONS)
                }

                else -> {
                    Z_HelperClass.logd("notification_permission: DO REQUEST PERMISSION")
                    permissionLauncher?.launch(POST_NOTIFICATIONS)
                }
            }
        } else {
            Z_HelperClass.logd("notification_permission: ${if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) "not on api 33+ - " else ""}notifications are ENABLED")
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                Z_HelperClass.logd("notification_permission: notificationPermission GRANTED (checkAndHandleNotificationPermission)")
            }
        }
    }
}
