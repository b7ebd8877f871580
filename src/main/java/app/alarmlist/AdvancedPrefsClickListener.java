/*
 * Reacts to clicks in AdvancedPrefsActivity by a fixed action code. The actions open purchase or
 * confirmation dialogs, save the next-alarm notification mode and restart CalcNextAlarmService,
 * save a colour theme and recreate the activity, set the darker alarm screen flag, or, for any
 * unlisted code, add a custom stream. Dialogs are built with setCancelable(false) and stored in
 * the activity's alertDialog field, replacing whatever dialog it held. Preference writes go
 * through the activity's shared editor and are committed before the service start or recreate that
 * follows them.
 */
package app.alarmlist;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.AdvancedPrefsActivity;
import de.taldavo.benradioclock.helper.KotlinHelpersKt;
import de.taldavo.benradioclock.helper.RadioStation;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.services.CalcNextAlarmService;

import java.util.ArrayList;

/**
 * General listener on button clicks in AdvancedPrefsActivity
 */
public final class AdvancedPrefsClickListener implements View.OnClickListener {

    /**
     * Codes 0 to 18 have cases; any other value runs the custom-stream branch.
     */
    private final int action;

    private final AdvancedPrefsActivity activity;

    /**
     * Creates the listener
     *
     * @param activity AdvancedPrefsActivity
     * @param action   what action is required
     */
    public AdvancedPrefsClickListener(AdvancedPrefsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Specific action for the clicked button
     *
     * @param v Clicked button
     */
    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                activity.createPurchaseDialog(false);
                break;

            case 1: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Not cancelable, so only OK closes it; its DialogClickListener does nothing
                // beyond the dismissal an AlertDialog button already causes.
                builder.setMessage(2131624132).setCancelable(false).setPositiveButton("OK", new DialogClickListener(1));
                activity.alertDialog = builder.create();
                activity.alertDialog.show();
                break;
            }

            case 2:
                activity.createPurchaseDialog(false);
                break;

            case 3: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // OK hands off to AdvancedPrefsConfirmListener with code 1; Cancel only closes the
                // dialog.
                builder.setMessage(activity.getText(R.string.reset_sounds_to_default_are_you_sure).toString()).setCancelable(false)
                        .setPositiveButton("OK", new AdvancedPrefsConfirmListener(activity, 1)).setNegativeButton(R.string.cancel, new DialogClickListener(2));
                activity.alertDialog = builder.create();
                activity.alertDialog.show();
                break;
            }

            case 4: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Same pattern as the sounds reset, with confirm code 2 and the favourites-list
                // message.
                builder.setMessage(activity.getText(R.string.favsListDelete).toString()).setCancelable(false)
                        .setPositiveButton("OK", new AdvancedPrefsConfirmListener(activity, 2)).setNegativeButton(R.string.cancel, new DialogClickListener(3));
                activity.alertDialog = builder.create();
                activity.alertDialog.show();
                break;
            }
            case 5: // notiNextAlarm
                // commit is synchronous, so the mode is stored before CalcNextAlarmService is
                // started; cases 6 and 7 store "deletable" and "none" the same way.
                activity.editor.putString("notiNextAlarm", "fixed").commit();
                activity.startService(new Intent(activity, CalcNextAlarmService.class));
                break;

            case 6: // notiNextAlarm
                activity.editor.putString("notiNextAlarm", "deletable").commit();
                activity.startService(new Intent(activity, CalcNextAlarmService.class));
                break;

            case 7: // notiNextAlarm
                activity.editor.putString("notiNextAlarm", "none").commit();
                activity.startService(new Intent(activity, CalcNextAlarmService.class));
                break;

            case 8:
                // The theme name is committed before recreate, so the new value is stored by the
                // time the activity is rebuilt; the theme cases differ only in the stored name.
                activity.editor.putString("colorTheme", "whiteOnBlack");
                activity.editor.commit();
                activity.recreate();
                break;

            case 9:
                activity.editor.putString("colorTheme", "whiteOnLightBlue");
                activity.editor.commit();
                activity.recreate();
                break;

            case 10:
                activity.editor.putString("colorTheme", "whiteOnSoftRose");
                activity.editor.commit();
                activity.recreate();
                break;

            case 11:
                activity.editor.putString("colorTheme", "whiteOnDarkBlue");
                activity.editor.commit();
                activity.recreate();
                break;

            case 12:
                activity.editor.putString("colorTheme", "whiteOnPurple");
                activity.editor.commit();
                activity.recreate();
                break;

            case 13:
                activity.editor.putString("colorTheme", "whiteOnCherry");
                activity.editor.commit();
                activity.recreate();
                break;

            case 14:
                activity.editor.putString("colorTheme", "whiteOnDarkGreen");
                activity.editor.commit();
                activity.recreate();
                break;

            case 15:
                activity.editor.putString("colorTheme", "whiteOnMint");
                activity.editor.commit();
                activity.recreate();
                break;

            case 16:
                activity.editor.putString("colorTheme", "whiteOnSunset");
                activity.editor.commit();
                activity.recreate();
                break;

            case 17:
                // Only the flag is stored here; unlike the theme cases, the activity is not
                // recreated.
                activity.editor.putBoolean("darkerAlarmScreen", false);
                activity.editor.commit();
                break;

            case 18:
                activity.editor.putBoolean("darkerAlarmScreen", true);
                activity.editor.commit();
                break;

            default: { // customStream
                ArrayList<RadioStation> favs = new ArrayList<>();
                try {
                    // If reading the stored favourites throws, the empty list stays, so the count
                    // below is 0 and the input check runs.
                    favs = Z_HelperClass.readFavsFromFile(activity);
                } catch (Exception e) {
                    // no stored favourites: keep the empty list
                }
                // Ten or more favourites open the purchase dialog with true even when both fields
                // are filled; nine favourites and two non-empty fields reach the player instead.
                if (favs.size() >= 10) {
                    activity.createPurchaseDialog(true);
                } else if (!AdvancedPrefsActivity.customStreamNameInput.getText().toString().isEmpty()
                        && !AdvancedPrefsActivity.customStreamUrlInput.getText().toString().isEmpty()) {
                    try {
                        // The button is disabled before the player is created; the catch
                        // re-enables it so a failed attempt can be retried.
                        AdvancedPrefsActivity.enableCustomStreamButton(Boolean.FALSE);
                        Z_HelperClass.createExoPlayerWithDialog(activity, AdvancedPrefsActivity.customStreamUrlInput.getText().toString(),
                                AdvancedPrefsActivity.customStreamNameInput.getText().toString());
                    } catch (Exception e) {
                        AdvancedPrefsActivity.enableCustomStreamButton(Boolean.TRUE);
                        Z_HelperClass.logd("catch:\n" + e.getMessage());
                        // On failure the exception message is logged and a pop-up shows a string
                        // resource.
                        KotlinHelpersKt.createPopUpDialog(activity, activity.getText(2131624305).toString(), null);
                    }
                } else {
                    // Either field being empty shows a centred toast; duration 0 is
                    // Toast.LENGTH_SHORT.
                    Z_HelperClass.centerToast(activity, activity.getText(2131624302).toString(), 0).show();
                }
                break;
            }
        }
    }
}
