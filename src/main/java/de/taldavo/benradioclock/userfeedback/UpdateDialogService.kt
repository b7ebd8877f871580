/*
 * Checks the shown flag, shows the dialog when it is not set and sets it right after, so the
 * dialog counts as shown once created, whether or not the user reads it.
 */
package de.taldavo.benradioclock.userfeedback

import android.content.Context
import de.taldavo.benradioclock.R
import de.taldavo.benradioclock.helper.UPDATE_DIALOG_HAS_BEEN_SHOWN
import de.taldavo.benradioclock.helper.createPopUpDialog
import de.taldavo.benradioclock.helper.getFromPrefs
import de.taldavo.benradioclock.helper.saveToPrefs

/**
 * Shows the what's-new dialog once; UPDATE_DIALOG_HAS_BEEN_SHOWN remembers that it was shown.
 */
class UpdateDialogService(private val context: Context) {

    fun showUpdateDialogIfNeeded() {
        // A missing flag reads as false.
        if (getFromPrefs(context, UPDATE_DIALOG_HAS_BEEN_SHOWN, false) == true) return
        createPopUpDialog(context, context.getString(R.string.update_dialog_text), null)
        saveToPrefs(context, UPDATE_DIALOG_HAS_BEEN_SHOWN, true)
    }
}
