/*
 * Shows a screen of permission entries that fit the device's Android version. onCreate stores a
 * first-visit flag and shows a pop-up dialog at most once per five minutes, saving when it last
 * did so, and then inflates the layout. onResume rebuilds the list of PermissionItem views from
 * scratch each time. It then shows either the list or an empty-state text, depending on how many
 * entries were added. Both methods use the default SharedPreferences, and onResume relies on
 * onCreate having set the binding.
 */
package de.taldavo.benradioclock.activities

import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.preference.PreferenceManager
import de.taldavo.benradioclock.R
import de.taldavo.benradioclock.databinding.ActivityPermissionBinding
import de.taldavo.benradioclock.helper.Z_HelperClass
import de.taldavo.benradioclock.helper.createPopUpDialog
import de.taldavo.benradioclock.helper.gone
import de.taldavo.benradioclock.helper.permissions.PermissionItem
import de.taldavo.benradioclock.helper.visible

class PermissionActivity : BaseActivity() {
    private lateinit var _binding: ActivityPermissionBinding

    /**
     * Set in onCreate. Later code reads them only through null-safe calls, and the pop-up check
     * runs only when both are non-null.
     */
    var prefs: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null

    companion object {
        /**
         * Keys in the default shared prefs. The pop-up key holds epoch milliseconds from
         * System.currentTimeMillis.
         */
        const val PREF_PERMISSIONS_VISITED = "permissionsVisited"
        const val PREF_LAST_PERMISSION_POPUP = "lastPermissionPopupMillis"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Prefs initialisieren
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        editor = prefs?.edit()

        // Ersten Besuch merken
        if (prefs?.getBoolean(PREF_PERMISSIONS_VISITED, false) != true) {
            editor?.putBoolean(PREF_PERMISSIONS_VISITED, true)?.apply()
        }

        // Popup nur alle 5 Minuten
        val p = prefs
        val e = editor
        if (p != null && e != null) {
            val now = System.currentTimeMillis()
            val last = p.getLong(PREF_LAST_PERMISSION_POPUP, 0L)
            // This is the Int 300000, widened to Long in the comparison. With no stored time, last
            // is 0, so the first visit shows the pop-up. Example: last 1000000 and now 1250000
            // give 250000, which is below 300000, so no pop-up appears.
            val fiveMinutes = 5 * 60 * 1000

            if (now - last >= fiveMinutes) {
                createPopUpDialog(this, getString(R.string.WayTooMuchPermissions), null)
                // The time is saved right after the dialog call, so the five minutes count from
                // when it was shown, not from when it was closed.
                e.putLong(PREF_LAST_PERMISSION_POPUP, now).apply()
            }
        }

        // Layout
        _binding = DataBindingUtil.setContentView(this, R.layout.activity_permission)
    }

    override fun onResume() {
        super.onResume()

        Z_HelperClass.setBackgroundResource(this, _binding.layoutAdvancedPrefsNightclock)

        // Clearing first matters because onResume runs on every return to the screen; without it,
        // entries would pile up.
        _binding.permissionContainer?.removeAllViews()

        // Sichere Container-Variable
        val container = _binding.permissionContainer

        if (container != null) {
            // Each block adds one entry when the SDK is at least its level, in this order: battery
            // (M), exact alarms (S), above other apps (Q), phone state (R), notifications
            // (TIRAMISU). A device on R therefore gets the battery, above-apps and phone-state
            // entries.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If this returns early, onResume exits before the visibility update below, and
                // the views keep their previous state.
                val context = container.context ?: return
                container.addView(
                    PermissionItem(
                        context,
                        PermissionItem.PermissionType.IGNORE_BATTERY_OPTIMIZATIONS,
                        getString(R.string.permissions_battery_optimizations_title),
                        getString(R.string.permissions_battery_optimizations_text)
                    )
                )
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val context = container.context ?: return
                container.addView(
                    PermissionItem(
                        context,
                        PermissionItem.PermissionType.SET_EXACT_ALARMS,
                        getString(R.string.permissions_set_exact_alarms_title),
                        getString(R.string.permissions_set_exact_alarms_text)
                    )
                )
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val context = container.context ?: return
                container.addView(
                    PermissionItem(
                        context,
                        PermissionItem.PermissionType.SHOW_ABOVE_OTHER_APPS,
                        getString(R.string.permissions_above_other_apps_title),
                        getString(R.string.permissions_above_other_apps_text)
                    )
                )
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val context = container.context ?: return
                container.addView(
                    PermissionItem(
                        context,
                        PermissionItem.PermissionType.PHONE_STATE_LISTENER,
                        getString(R.string.permissions_phone_State_title),
                        getString(R.string.permissions_phone_state_text)
                    )
                )
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val context = container.context ?: return
                container.addView(
                    PermissionItem(
                        context,
                        PermissionItem.PermissionType.POST_NOTIFICATIONS,
                        getString(R.string.permissions_notification_title),
                        getString(R.string.permissions_notification_text)
                    )
                )
            }
        }

        // Sichtbarkeit je nach Kinderanzahl
        val childCount = _binding.permissionContainer?.childCount ?: 0
        if (childCount == 0) {
            _binding.settingsScrollView?.gone()
            _binding.emptyTextView?.visible()
        } else {
            _binding.settingsScrollView?.visible()
            _binding.emptyTextView?.gone()
        }
    }
}
