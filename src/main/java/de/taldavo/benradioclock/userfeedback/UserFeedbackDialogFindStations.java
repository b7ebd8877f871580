/*
 * Shows a cancelable dialog on the given AdvancedPrefsActivity whose positive button opens
 * FindStationActivity; cancel only closes it.
 */
package de.taldavo.benradioclock.userfeedback;

import android.app.AlertDialog;
import android.content.Intent;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.AdvancedPrefsActivity;
import de.taldavo.benradioclock.activities.FindStationActivity;

/**
 * Points the user who misses a station to the station search.
 */
public class UserFeedbackDialogFindStations {

    private final AdvancedPrefsActivity activity;

    public UserFeedbackDialogFindStations(AdvancedPrefsActivity activity) {
        this.activity = activity;
    }

    public void show() {
        // Kept in the activity's alertDialog field, so the activity holds the shown dialog; a
        // later show replaces that reference.
        activity.alertDialog = new AlertDialog.Builder(activity)
                .setMessage(activity.getText(R.string.feedback_find_stations_text).toString())
                .setCancelable(true)
                .setPositiveButton(activity.getText(R.string.feedback_find_stations_button).toString(),
                        (dialog, which) -> activity.startActivity(new Intent(activity, FindStationActivity.class)))
                .setNegativeButton(activity.getText(R.string.cancel).toString(), null)
                .create();
        activity.alertDialog.show();
    }
}
