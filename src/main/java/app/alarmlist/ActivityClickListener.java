/*
 * Runs one of several activity-specific actions on a button click, chosen by the int fixed at
 * construction. Each branch casts the stored BaseActivity to the activity it expects, and actions
 * 0, 2 and the default also cast the button to CheckBox, so a mismatched pairing throws
 * ClassCastException on the first click.
 */
package app.alarmlist;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import de.taldavo.benradioclock.activities.AdvancedPrefsActivity;
import de.taldavo.benradioclock.activities.AlarmListNew_new_Entry_Activity;
import de.taldavo.benradioclock.activities.BaseActivity;
import de.taldavo.benradioclock.activities.MainActivity;
import de.taldavo.benradioclock.activities.PrefsActivity;
import de.taldavo.benradioclock.helper.KotlinHelpersKt;
import de.taldavo.benradioclock.userfeedback.UserFeedbackDialogFindStations;

public final class ActivityClickListener implements View.OnClickListener {

    /**
     * Values 0 to 3 have their own branches; every other value, negatives included, takes the
     * PrefsActivity default.
     */
    private final int action;

    private final BaseActivity activity;

    private final Button button;

    /**
     * Creates the listener
     *
     * @param activity activity the button belongs to
     * @param button   clicked button
     * @param action   what action is required
     */
    public ActivityClickListener(BaseActivity activity, Button button, int action) {
        this.action = action;
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        switch (action) {

            // apply writes asynchronously, unlike the synchronous commit used for helpClicked
            // further down.
            case (0): // useColouredButtons
                ((AdvancedPrefsActivity) activity).editor.putBoolean("useColouredButtons", ((CheckBox) button).isChecked()).apply();
                break;

            case (1): // find-stations feedback dialog in AdvancedPrefsActivity
                AdvancedPrefsActivity advancedPrefsActivity = ((AdvancedPrefsActivity) activity);
                // A null token removes every pending callback and message on the activity's
                // handler before the dialog opens.
                advancedPrefsActivity.handler.removeCallbacksAndMessages(null);
                advancedPrefsActivity.feedbackDialog = new UserFeedbackDialogFindStations(advancedPrefsActivity);
                advancedPrefsActivity.feedbackDialog.show();
                // Text takes the activity's background colour while the background turns white.
                button.setTextColor(KotlinHelpersKt.getBackgroundColor(advancedPrefsActivity));
                button.setBackgroundColor(Color.WHITE);
                break;
            case (2): // in AlarmListNew_new_Entry_Activity
                ((AlarmListNew_new_Entry_Activity) activity).createPurchaseDialog();
                ((CheckBox) button).setChecked(false);
                break;

            case (3): // in MainActivity
                MainActivity mainActivity = ((MainActivity) activity);
                // Only the first click writes and commits the flag; every click goes on to
                // onTextClick.
                if (!mainActivity.prefs.getBoolean("helpClicked", false)) {
                    mainActivity.prefsEditor.putBoolean("helpClicked", true);
                    mainActivity.prefsEditor.commit();
                }
                mainActivity.onTextClick(button);
                break;
            default:
                // As in action 2, the checkbox is unticked, so this click never leaves it checked.
                PrefsActivity prefsActivity = ((PrefsActivity) activity);
                ((CheckBox) button).setChecked(false);

                prefsActivity.createPurchaseDialog();

                break;
        }
    }
}
