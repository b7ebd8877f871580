/*
 * Top-level helpers used across the app: a short weekday label, view visibility and keyboard
 * helpers, orientation locking, a CSV line parser, the theme colour lookup, a blinking button and
 * alert dialogs. Both dialog builders store the dialog they create in the file-private
 * currentAlertDialog, so tryToKillAlertDialog and getAlert act on whichever dialog was created
 * last. Offline station loading runs on an IO coroutine, sets a start-observing flag on the main
 * thread, and then writes the loaded tags only once, guarded by a first-load flag.
 */
package de.taldavo.benradioclock.helper

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.core.graphics.toColorInt
import androidx.preference.PreferenceManager
import de.taldavo.benradioclock.R
import de.taldavo.benradioclock.viewModel.SharedViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Holds the last dialog made by createAlertDialog or createPopUpDialog, or set through setAlert;
 * each assignment replaces the previous reference without dismissing that dialog.
 */
private var currentAlertDialog: AlertDialog? = null

/**
 * Formats the abbreviated weekday in the context's primary locale and removes dots, commas and
 * spaces, so German "Mo." becomes "Mo". The length depends on the locale: English gives "Mon". If
 * formatting throws, the catch branch matches the full German date against the seven German
 * weekday names and returns the matching string resource.
 */
fun getTwoLetterDay(context: Context, timeInMillis: Long): String {
    return try {
        // From API 24 the configuration holds a locale list, and its first entry is used; older
        // versions only have the single deprecated locale field.
        val locale = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            context.resources.configuration.locales.get(0)
        } else {
            @Suppress("DEPRECATION")
            context.resources.configuration.locale
        }

        val dateFormat = SimpleDateFormat("E", locale ?: Locale.getDefault()) // Standard-Sprache als Fallback
        val dayOfWeek = dateFormat.format(Date(timeInMillis)) ?: "format error :l"
        //E.g. for Locale.GERMANY: "Mo." and "Fr."
        dayOfWeek.replace(".", "").replace(",", "").replace(" ", "")
    } catch (exception: Exception) {
        // Fallback: Wochentag aus dem vollen deutschen Datum ermitteln
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        // In the FULL style the German date contains the spelled-out weekday name, which the when
        // below searches for.
        val germanDateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.GERMAN)
        val day = germanDateFormat.format(calendar.time)
        // Matching ignores case because each check lowercases the text; if no name matches, the
        // first two characters of the formatted date are returned.
        val twoLetterDay = when {
            day.lowercase().contains("montag") -> context.getString(R.string.text_montag)
            day.lowercase().contains("dienstag") -> context.getString(R.string.text_dienstag)
            day.lowercase().contains("mittwoch") -> context.getString(R.string.text_mittwoch)
            day.lowercase().contains("donnerstag") -> context.getString(R.string.text_donnerstag)
            day.lowercase().contains("freitag") -> context.getString(R.string.text_freitag)
            day.lowercase().contains("samstag") -> context.getString(R.string.text_samstag)
            day.lowercase().contains("sonntag") -> context.getString(R.string.text_sonntag)
            else -> germanDateFormat.format(calendar.time).substring(0, 2)
        }
        return twoLetterDay
    }
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Pins the activity to its current orientation while still letting the sensor switch between the
 * two landscape or the two portrait directions; any orientation other than landscape locks to
 * portrait.
 */
fun lockOrientation(activity: Activity) {
    activity.requestedOrientation =
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //"landscape"
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            //"portrait"
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
}

/**
 * Lets the system choose the orientation again, undoing lockOrientation.
 */
fun unLockOrientation(activity: Activity) {
    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}

/**
 * Liest die Offline-Sender CSV-Datei,
 * füllt sie in die DB, und liest sie aus der DB mittels LiveData aus
 * (mit Coroutines im IO Scope).
 */
fun addOfflineStationsToDbAndPrepareLiveData(context: Context, sharedViewModel: SharedViewModel) {

    // A new scope is created on every call and is not tied to any lifecycle, so loading continues
    // after the caller is gone.
    CoroutineScope(Dispatchers.IO).launch {
        val offlineStationsLoader = OfflineStationsLoader(context, sharedViewModel)
        // The result may be null; in that case the tag-writing step below is skipped, but
        // isStartObserving is still set.
        val offlineStations = offlineStationsLoader.addStationsToDbAndGetLiveData()

        tmpScopesHolder = TmpScopesHolder
        // The flag is switched on the main thread, and only after the database step has returned.
        withContext(Dispatchers.Main) {
            tmpScopesHolder.isStartObserving = true
        }

        offlineStations?.let { offlineStationsTags ->
            GlobalScope.launch(Dispatchers.IO) {
                launch {
                    // The first-load flag lets the tags be written only once, because later calls
                    // see true and leave the stored tags alone. The value is cast to Boolean, so
                    // it must already hold a Boolean at this point.
                    if (getVariableValue("isFirstOfflineStationTagsListLoadDone") as Boolean == false) {
                        setVariableValue(
                            FIELD_NAME_OFFLINE_STATIONS_TAGS,
                            offlineStationsTags,
                            "KotlinHelpers",
                            89
                        )
                        // The flag is written after the tags, so a run that stops between the two
                        // calls leaves the flag false and the tags are written again on the next
                        // call.
                        setVariableValue(
                            "isFirstOfflineStationTagsListLoadDone",
                            true,
                            "KotlinHelpers",
                            90
                        )
                    }
                }
            }
        }
    }
}

/**
 * Dismisses the tracked dialog if there is one; the reference itself is kept.
 */
fun tryToKillAlertDialog() {
    currentAlertDialog?.dismiss()
}

/**
 * Shows a dialog with a positive button, and adds the negative and neutral buttons only when their
 * labels are neither null nor empty. Every callback is optional. Clicking a standard AlertDialog
 * button also closes the dialog.
 */
fun createAlertDialog(
        context: Context,
        msg: String,
        cancelable: Boolean,
        okayText: String = context.getString(R.string.ok),
        onOkayClickCallback: (() -> Unit)?,
        cancelText: String? = context.getString(R.string.cancel),
        onCancelClickCallback: (() -> Unit)? = null,
        neutralText: String? = null,
        onNeutralClickCallback: (() -> Unit)? = null
    ) {
        // The dialog is stored in currentAlertDialog before show, so tryToKillAlertDialog can
        // close it later.
        AlertDialog.Builder(context)
            .setMessage(msg)
            .setCancelable(cancelable)
            .setPositiveButton(okayText) { _, _ -> onOkayClickCallback?.invoke() }
            .apply {
                if (!cancelText.isNullOrEmpty()) {
                    this.setNegativeButton(cancelText) { _, _ -> onCancelClickCallback?.invoke() }
                }
                if (!neutralText.isNullOrEmpty()) {
                    this.setNeutralButton(neutralText) { _, _ -> onNeutralClickCallback?.invoke() }
                }
            }
            .create().also { currentAlertDialog = it }
            ?.show()
    }

/**
 * Ganz wichtig: Vor einer anderen Funktion/Anzeige immer prüfen, ob es eine Popup-Dialog
 * bereits gibt (die ja vorher ihren Zweck verfolgt haben mag), und sie ggf. wegmachen
 * (siehe oben).
 */
    fun createPopUpDialog(ctx: Context?, message: String?, onOkayClickCallback: (() -> Unit)?) {
    // Builds a dialog that cannot be cancelled and has a single "OK" button, so the user can leave
    // it only through that button. Like createAlertDialog, it replaces the tracked dialog.
    val builder: AlertDialog.Builder = AlertDialog.Builder(ctx)
    builder.setMessage(message)
        .setCancelable(false)
        .setPositiveButton("OK") { _, _ -> onOkayClickCallback?.invoke() }

    val alert: AlertDialog = builder.create()
    currentAlertDialog = alert
    alert.show()
}

/**
 * getAlert and setAlert let other code read or replace the tracked dialog; after setting null,
 * tryToKillAlertDialog does nothing.
 */
fun getAlert() = currentAlertDialog
fun setAlert(alert: AlertDialog?) {
    currentAlertDialog = alert
}
/**
 * Focus is cleared through the view's own context, and only when that context is an Activity; the
 * input method service comes from the context argument. The view's window token ties the hide
 * request to its window.
 */
fun hideKeyboard(context: Context, view: View, clearCurrentFocus: Boolean = true) {
    if (clearCurrentFocus) {
        (view.context as? Activity)?.currentFocus?.clearFocus()
    }
    val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hide the soft keyboard
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

/**
 * Makes the view focusable in both touch and non-touch mode before requesting focus, then asks for
 * the keyboard 100 ms later so the focus change can take effect first.
 */
fun takeFocusAndShowKeyboard(context: Context, view: View) {
    view.isFocusable = true
    view.isFocusableInTouchMode = true
    view.requestFocus()
    view.requestFocusFromTouch()
    // The Handler without arguments binds to the calling thread's looper, so this must run on a
    // thread that has one, normally the main thread.
    val handler = Handler()
    handler.postDelayed(Runnable {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }, 100)
}

    /**
     * Sorgt dafür, dass der uebergebene Button in 2 Farben blinkt,
     * und dringend dazu auffordert, mal auf den Button zu klicken :D
     */
    fun triggerFindStationButtonBlinking(context: Context, blinkHandler: Handler, button: Button) {
        // removeCallbacksAndMessages(null) clears everything queued on blinkHandler, including an
        // earlier blink loop. The first phase is shown at once, and then the same Runnable reposts
        // itself every 750 ms. The loop stops only when blinkHandler's queue is cleared again.
        val backgroundColor = getBackgroundColor(context)
        var evenCycle = true
        blinkHandler.removeCallbacksAndMessages(null)
        setButtonColors(button, backgroundColor, evenCycle)
        blinkHandler.postDelayed(object : Runnable {
            override fun run() {
                evenCycle = !evenCycle
                setButtonColors(button, backgroundColor, evenCycle)
                blinkHandler.postDelayed(this, 750)
            }
        }, 750)
    }

    /**
     * Even phase: white text on the theme colour; odd phase: the two colours are swapped.
     */
    private fun setButtonColors(button: Button, backgroundColor: Int, evenCycle: Boolean) {
        if (evenCycle) {
            button.setTextColor(Color.WHITE)
            button.setBackgroundColor(backgroundColor)
        } else {//!evenCycle
            button.setTextColor(backgroundColor)
            button.setBackgroundColor(Color.WHITE)
        }
    }

/**
 * Returns a RadioStation built from the seven fields in order. A line with any other field count,
 * or one that throws while being parsed, is passed to Z_HelperClass.logd and gives null.
 */
fun parseCSVLine(csvLine: String): RadioStation? {
    try {
        // Splits only on commas followed by an even number of quotes up to the end of the line,
        // which means commas outside quoted fields. Each field then loses its surrounding quotes,
        // so a,"b,c",d gives a, b,c and d.
        val regex = ",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)".toRegex()
        val fields = csvLine.split(regex).map { it.trim('"') }
        // Sicherstellen, dass das Array die richtige Struktur hat
        if (fields.size == 7) {
            return RadioStation(
                fields[0],
                fields[1],
                fields[2],
                fields[3],
                fields[4],
                fields[5],
                fields[6]
            )
        } else {
            Z_HelperClass.logd("Skipping line due to incorrect number of fields: $csvLine")
        }
    } catch (e: Exception) {
        Z_HelperClass.logd("Error parsing line: $csvLine, error: ${e.message}")
    }
    return null
}

/**
 * Maps the "colorTheme" preference to a hex string and parses it with toColorInt. A missing
 * preference defaults to "whiteOnBlack", which, like any unknown value, takes the else branch.
 */
fun getBackgroundColor(context: Context): Int {
    val mPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    val colorTheme = mPrefs.getString("colorTheme", "whiteOnBlack")
    /**
     * Farben mal ohne Variablen-Ersetzung
     */
    return when (colorTheme) {
        "whiteOnCherry" -> "#560000"
        "whiteOnSoftRose" -> "#D078CF"
        "whiteOnPurple" -> "#4E0766"
        "whiteOnSunset" -> "#823D00"
        "whiteOnDarkGreen" -> "#143E14"
        "whiteOnMint" -> "#006666"
        "whiteOnLightBlue" -> "#4362FF"
        "whiteOnDarkBlue" -> "#1F2E77"
        else -> "#252525"
    }.toColorInt()
}
