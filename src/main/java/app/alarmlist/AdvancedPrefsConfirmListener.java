/*
 * Handles the OK button of AdvancedPrefsActivity's confirmation dialogs. The kind passed at
 * construction picks which reset runs on confirm. Both resets go through the activity's public
 * editor or the activity as a context, so that activity must already have run onCreate.
 */
package app.alarmlist;

import android.content.DialogInterface;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.AdvancedPrefsActivity;
import de.taldavo.benradioclock.helper.RadioStation;
import de.taldavo.benradioclock.helper.Z_HelperClass;

import java.util.ArrayList;

/**
 * OK listener of the confirmation dialogs in AdvancedPrefsActivity
 */
public final class AdvancedPrefsConfirmListener implements DialogInterface.OnClickListener {

    /**
     * 1 resets the alarm sounds and stations, 2 empties the favourites file.
     */
    private final int kind;

    private final AdvancedPrefsActivity activity;

    public AdvancedPrefsConfirmListener(AdvancedPrefsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1: {
                // the same defaults MainActivity seeds on first start
                String defaultStreamUrl = "http://stream.srg-ssr.ch/m/rsc_de/mp3_128";
                // All five keys are staged on the activity's shared editor and written together by
                // the single commit below.
                activity.editor.putInt("audioFile", R.raw.nocturne);
                activity.editor.putString("streamLabel", "Radio Swiss Classic");
                // The alarm stream and the timer stream both get the same default URL and label.
                activity.editor.putString("primaryStream", defaultStreamUrl);
                activity.editor.putString("timerLabel", "Radio Swiss Classic");
                activity.editor.putString("timerStream", defaultStreamUrl);
                // commit writes synchronously, so the reset is on disk before the dialog closes.
                activity.editor.commit();
                break;
            }
            case 2:
                // Saving a new empty list replaces whatever favourites were stored.
                Z_HelperClass.saveFavsToFile(activity, new ArrayList<RadioStation>());
                break;
            // Any other kind does nothing.
            default:
                break;
        }
    }
}
