/*
 * Builds one settings row for a single permission by inflating a bound layout into itself and
 * asking Permissions whether the permission is held. It then shows a check or error icon and a
 * warning icon to match. On Android versions older than the one the permission applies to, the row
 * is hidden and counted as granted. The row's button opens the matching system settings screen,
 * and the title and HTML text are filled in once, at construction. The granted flags are set only
 * in init, so they keep the state found at creation unless a caller changes them.
 */
package de.taldavo.benradioclock.helper.permissions

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Html
import android.text.util.Linkify
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.text.HtmlCompat

import de.taldavo.benradioclock.R
import de.taldavo.benradioclock.databinding.ViewPermissionItemBinding
import de.taldavo.benradioclock.helper.gone
import de.taldavo.benradioclock.helper.visible

/**
 * Only this programmatic constructor exists, with no (Context, AttributeSet) form, so the lint
 * warning is suppressed and the row cannot be inflated from layout XML.
 */
@SuppressLint("ViewConstructor")
class PermissionItem(
    context: Context,
    permissionType: PermissionType,
    title: String,
    text: String
) : ConstraintLayout(context) {

    /**
     * Property initializers run in declaration order before the init block, so the binding is
     * ready when init touches its views.
     */
    private val binding: ViewPermissionItemBinding =
        ViewPermissionItemBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Init assigns only the flag that matches the constructor's permission type; the other flags
     * stay false.
     */
    var batteryGranted = false
    var exactAlarmsGranted = false
    var overlayGranted = false
    var phoneStateGranted = false
    var notificationsGranted = false

    /**
     * Each constant selects one branch in init and one in setConfigureCallback; the trailing
     * comments give the lowest release on which the row is shown.
     */
    enum class PermissionType {
        SHOW_ABOVE_OTHER_APPS,                              // Android 10
        SET_EXACT_ALARMS,                                   // Android 12
        POST_NOTIFICATIONS,                                 // Android 13
        PHONE_STATE_LISTENER,                               // Android 11
        IGNORE_BATTERY_OPTIMIZATIONS,                       // Android 6
    }

    init {
        val sdkVersion = Build.VERSION.SDK_INT
        // Every branch has the same shape. For example, on API 30 SET_EXACT_ALARMS is below S, so
        // the row is hidden and exactAlarmsGranted becomes true without asking the system. The
        // when already covers every constant, so the empty else never runs.
        when (permissionType) {
            PermissionType.IGNORE_BATTERY_OPTIMIZATIONS -> {
                if (sdkVersion < Build.VERSION_CODES.M) {    // Android 6
                    setVisibility(false)
                    batteryGranted = true
                } else {
                    setVisibility(true)
                    batteryGranted = Permissions.isIgnoringBatteryOptimizations(context)
                }
                // Icon and warning are set for hidden rows too, so a hidden row holds the granted
                // look.
                setGrantedIcon(batteryGranted)
                setWarningVisible(!this.batteryGranted)
            }
            PermissionType.SET_EXACT_ALARMS -> {
                if (sdkVersion < Build.VERSION_CODES.S) {            // Android 12
                    setVisibility(false)
                    exactAlarmsGranted = true
                } else {
                    setVisibility(true)
                    exactAlarmsGranted = Permissions.canScheduleExactAlarms(context)
                }
                setGrantedIcon(exactAlarmsGranted)
                setWarningVisible(!this.exactAlarmsGranted)
            }
            PermissionType.SHOW_ABOVE_OTHER_APPS -> {
                if (sdkVersion < Build.VERSION_CODES.Q) {    // Android 10
                    setVisibility(false)
                    overlayGranted = true
                } else {
                    setVisibility(true)
                    overlayGranted = Permissions.canDrawOverlays(context)
                }
                setGrantedIcon(overlayGranted)
                setWarningVisible(!this.overlayGranted)
            }
            PermissionType.PHONE_STATE_LISTENER -> {
                if (sdkVersion < Build.VERSION_CODES.R) {            // Android 11
                    setVisibility(false)
                    phoneStateGranted = true
                } else {
                    setVisibility(true)
                    phoneStateGranted = Permissions.canReadPhoneState(context)
                }
                setGrantedIcon(phoneStateGranted)
                setWarningVisible(!this.phoneStateGranted)
            }
            PermissionType.POST_NOTIFICATIONS -> {
                if (sdkVersion < Build.VERSION_CODES.TIRAMISU) {    // Android 13
                    setVisibility(false)
                    notificationsGranted = true
                } else {
                    setVisibility(true)
                    notificationsGranted = Permissions.canPostNotifications(context)
                }
                setGrantedIcon(notificationsGranted)
                setWarningVisible(!this.notificationsGranted)
            }
            else -> {
            }
        }
        setTitle(title)
        setText(text)
        // The button callback is wired after text and title, and it is wired even for hidden rows.
        setConfigureCallback(permissionType)
    }

    private fun setConfigureCallback(
        permissionType: PermissionType,
    ) {
        when (permissionType) {
            PermissionType.POST_NOTIFICATIONS -> {
                // If the package name is null or empty, the method returns before any listener is
                // set, so the button does nothing for this row.
                val packageName: String? = context?.packageName
                if (packageName.isNullOrEmpty()) {
                    return
                }
                // This settings action reads the target app from EXTRA_APP_PACKAGE instead of from
                // a package: data URI like the other branches.
                val intent = Intent()
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                binding.permissionConfigButton.setOnClickListener {
                    context.startActivity(intent)
                }
            }

            // This action opens the general battery optimization list rather than a page for this
            // app, so no package URI is passed.
            PermissionType.IGNORE_BATTERY_OPTIMIZATIONS -> binding.permissionConfigButton.setOnClickListener {
                context.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
            }
            PermissionType.SET_EXACT_ALARMS -> {
                // The package: URI points the exact-alarm screen at this app's own entry.
                val permissionGrantIntent = Intent(
                    Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                    Uri.parse("package:${context.packageName}")
                )
                binding.permissionConfigButton.setOnClickListener {
                    context.startActivity(permissionGrantIntent)
                }
            }
            PermissionType.SHOW_ABOVE_OTHER_APPS -> {
                val permissionGrantIntent =
                    Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
                binding.permissionConfigButton.setOnClickListener {
                    context.startActivity(permissionGrantIntent)
                }
            }
            PermissionType.PHONE_STATE_LISTENER -> {
                // opens the app's details page in the system settings
                val permissionGrantIntent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                )
                // Uri.fromParts builds the same package: form that the other branches build with
                // Uri.parse, but it encodes the name as the scheme-specific part.
                permissionGrantIntent.data = Uri.fromParts("package", context.packageName, null)
                binding.permissionConfigButton.setOnClickListener {
                    context.startActivity(permissionGrantIntent)
                }
            }

            else -> {}
        }
    }

    /**
     * Granted shows a check mark tinted grey; missing shows an error icon tinted amber.
     */
    private fun setGrantedIcon(permissionGranted: Boolean) {
        val colorResId = if (permissionGranted) R.color.disrespect_grey else R.color.amber
        val color: Int = ContextCompat.getColor(context, colorResId)
        if (permissionGranted) {
            binding.permissionIcon.setImageResource(R.drawable.baseline_check_circle_24)
        } else {
            binding.permissionIcon.setImageResource(R.drawable.baseline_error_24)
        }
        // imageTintList needs API 21. Older releases fall back to a SRC_IN colour filter, which
        // paints the icon's opaque pixels in the colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            binding.permissionIcon.imageTintList = ColorStateList.valueOf(color)
        } else {
            binding.permissionIcon.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
        }
    }

    private fun setText(text: String) {
        val textView = binding.permissionInfoText
        // The test is strictly greater, so API 23 itself takes the deprecated one-argument
        // Html.fromHtml path. FROM_HTML_MODE_LEGACY keeps the older block spacing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            textView.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            textView.text = Html.fromHtml(text)
        }
        // Runs after the text is set and turns plain web URLs in it into clickable spans.
        Linkify.addLinks(textView, Linkify.WEB_URLS)
    }

    private fun setTitle(title: String) {
        binding.permissionInfoTitle.text = title
    }

    /**
     * Toggles the inflated child view held in binding.root; this outer ConstraintLayout keeps its
     * own visibility.
     */
    private fun setVisibility(visible: Boolean) {
        if (visible) binding.root.visible() else binding.root.gone()
    }

    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * Public, so a caller can refresh the warning after a later re-check; init already calls it
     * once for the row's type.
     */
    fun setWarningVisible(show: Boolean) {
        if (show) binding.warningIcon.visible() else binding.warningIcon.gone()
    }
}
