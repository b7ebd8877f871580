/*
 * Handles the cancel button of MainActivity's overlay-permission dialog by dismissing the dialog
 * the activity keeps in its alertWindowDialog field.
 */
package app.alarmlist;

import android.content.DialogInterface;

import de.taldavo.benradioclock.activities.MainActivity;

/**
 * Negative button of MainActivity's overlay-permission dialog: closes the dialog.
 */
public final class NegativeButtonListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    public NegativeButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The field is checked because the activity may not hold a dialog when this runs.
        if (activity.alertWindowDialog != null) {
            activity.alertWindowDialog.dismiss();
        }
    }
}
