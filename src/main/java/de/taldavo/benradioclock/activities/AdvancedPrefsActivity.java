/*
 * Advanced settings screen. It reads saved choices from the default SharedPreferences into radio
 * buttons and a checkbox, and attaches listeners whose numeric action ids pick what each control
 * does. The custom-stream inputs and button live in static fields so that static helpers and
 * player callbacks can reach the current screen. onDestroy clears them only if they still belong
 * to this instance. A main-thread handler runs the find-stations blinking and is emptied on
 * destroy.
 */
package de.taldavo.benradioclock.activities;

import app.alarmlist.ActivityClickListener;
import app.alarmlist.AdvancedPrefsClickListener;
import app.alarmlist.AdvancedPrefsSeekListener;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.helper.ExoPlayerFactory;
import de.taldavo.benradioclock.helper.KotlinHelpersKt;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.userfeedback.UserFeedbackDialogFindStations;

/**
 * Colour theme, alarm screen, next-alarm notification, custom streams and the favourites backup.
 */
public class AdvancedPrefsActivity extends BaseActivity {

    /**
     * Static so that the player callbacks of ExoPlayerFactory can reach them; null while no
     * instance is shown.
     */
    public static EditText customStreamNameInput;
    /**
     * Set in onCreate and cleared in onDestroy, together with the name input.
     */
    public static EditText customStreamUrlInput;
    /**
     * Private; changed only through enableCustomStreamButton and clearEditTexts.
     */
    private static Button customStreamButton;

    /**
     * Button ids in the order of the theme actions 8 to 16 of AdvancedPrefsClickListener.
     */
    private static final int[] THEME_BUTTONS = {R.id.button_theme_black, R.id.button_theme_light_blue,
            R.id.button_theme_soft_rose, R.id.button_theme_dark_blue, R.id.button_theme_purple,
            R.id.button_theme_cherry, R.id.button_theme_dark_green, R.id.button_theme_mint,
            R.id.button_theme_sunset};

    /**
     * Public so that listeners such as AdvancedPrefsConfirmListener can write through this editor.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    /**
     * Tied to the main looper, so posted work runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public UserFeedbackDialogFindStations feedbackDialog;
    /**
     * Remembered so onDestroy can dismiss it.
     */
    public AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Records the visit with a synchronous commit.
        editor.putBoolean("advancedPrefsVisited", true).commit();

        setContentView(R.layout.activity_advanced_prefs);
        Z_HelperClass.setBackgroundResource(this, findViewById(R.id.layout_advanced_prefs));

        // Action id is 8 plus the button's index: black gives 8, sunset gives 16.
        for (int i = 0; i < THEME_BUTTONS.length; i++) {
            findViewById(THEME_BUTTONS[i]).setOnClickListener(new AdvancedPrefsClickListener(this, 8 + i));
        }

        // darker alarm screen
        RadioButton normalScreen = findViewById(R.id.radio_alarm_screen_normal);
        RadioButton darkerScreen = findViewById(R.id.radio_alarm_screen_darker);
        // With no saved value the normal screen is checked, since the default is false.
        boolean darker = prefs.getBoolean("darkerAlarmScreen", false);
        normalScreen.setChecked(!darker);
        darkerScreen.setChecked(darker);
        normalScreen.setOnClickListener(new AdvancedPrefsClickListener(this, 17));
        darkerScreen.setOnClickListener(new AdvancedPrefsClickListener(this, 18));

        // next-alarm notification
        String noti = prefs.getString("notiNextAlarm", "fixed");
        RadioButton notiFixed = findViewById(R.id.radio_noti_fixed);
        RadioButton notiDeletable = findViewById(R.id.radio_noti_deletable);
        RadioButton notiNone = findViewById(R.id.radio_noti_none);
        notiFixed.setChecked(noti.equals("fixed"));
        notiDeletable.setChecked(noti.equals("deletable"));
        notiNone.setChecked(noti.equals("none"));
        // Actions 5, 6 and 7 pair with fixed, deletable and none.
        notiFixed.setOnClickListener(new AdvancedPrefsClickListener(this, 5));
        notiDeletable.setOnClickListener(new AdvancedPrefsClickListener(this, 6));
        notiNone.setOnClickListener(new AdvancedPrefsClickListener(this, 7));

        CheckBox colouredButtons = findViewById(R.id.checkbox_coloured_buttons);
        // Coloured buttons default to on.
        colouredButtons.setChecked(prefs.getBoolean("useColouredButtons", true));
        colouredButtons.setOnClickListener(new ActivityClickListener(this, colouredButtons, 0));

        findViewById(R.id.button_advanced_info).setOnClickListener(new AdvancedPrefsClickListener(this, 1));
        findViewById(R.id.button_premium_themes).setOnClickListener(new AdvancedPrefsClickListener(this, 0));
        findViewById(R.id.button_premium_background).setOnClickListener(new AdvancedPrefsClickListener(this, 2));

        // background opacity: a premium option, the bar snaps back to 70 %
        TextView opacityLabel = findViewById(R.id.text_background_opacity);
        RelativeLayout opacityPanel = findViewById(R.id.panel_background_opacity);
        SeekBar opacityBar = findViewById(R.id.seekbar_background_opacity);
        // The label shows progress times 10 percent: a progress of 7 gives 70%.
        opacityLabel.setText(getText(R.string.background_opacity).toString() + " " + (opacityBar.getProgress() * 10) + "%");
        opacityBar.setOnSeekBarChangeListener(new AdvancedPrefsSeekListener(this, opacityLabel, opacityPanel));

        findViewById(R.id.button_reset_sounds).setOnClickListener(new AdvancedPrefsClickListener(this, 3));
        findViewById(R.id.button_delete_favs).setOnClickListener(new AdvancedPrefsClickListener(this, 4));

        // These assignments replace views held from any earlier instance.
        customStreamNameInput = findViewById(R.id.edit_custom_stream_name);
        customStreamUrlInput = findViewById(R.id.edit_custom_stream_url);
        customStreamButton = findViewById(R.id.button_add_custom_stream);
        customStreamButton.setOnClickListener(new AdvancedPrefsClickListener(this, 19));

        Button findStations = findViewById(R.id.button_find_stations_feedback);
        findStations.setOnClickListener(new ActivityClickListener(this, findStations, 1));
        // Blinking runs on this handler, which onDestroy empties.
        KotlinHelpersKt.triggerFindStationButtonBlinking(this, handler, findStations);

        // Export is called with false; import takes only the activity.
        findViewById(R.id.button_export_favs).setOnClickListener(v -> Z_HelperClass.exportFavs(this, false));
        findViewById(R.id.button_import_favs).setOnClickListener(v -> Z_HelperClass.importFavs(this));
    }

    @Override
    public void onDestroy() {
        // Drops all pending callbacks, the blinking included, so none run after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        ExoPlayerFactory.Companion.tryToKillDialogPlayer();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // A newer instance may already have stored its own views; comparing the button's context
        // keeps those in place.
        if (customStreamButton != null && customStreamButton.getContext() == this) {
            customStreamNameInput = null;
            customStreamUrlInput = null;
            customStreamButton = null;
        }
        // Called last, after the static views are cleared.
        super.onDestroy();
    }

    /**
     * Only informs: tells what the full version adds and where to get it; nothing is unlocked.
     *
     * @param favsLimitReached true when the free favourites list is full
     */
    public void createPurchaseDialog(boolean favsLimitReached) {
        // When the limit was reached, its notice goes before the general text, separated by a
        // blank line.
        String message = getText(R.string.purchase_dialog_text).toString();
        if (favsLimitReached) {
            message = getText(R.string.purchase_dialog_favs_limit).toString() + "\n\n" + message;
        }
        // The OK button has no listener, so it only closes the dialog.
        alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getText(R.string.ok).toString(), null)
                .create();
        alertDialog.show();
    }

    /**
     * Static, so callers without an activity reference can use it. It skips any field that is
     * null, then enables the add button again.
     */
    public static void clearEditTexts() {
        if (customStreamNameInput != null) {
            customStreamNameInput.setText("");
        }
        if (customStreamUrlInput != null) {
            customStreamUrlInput.setText("");
        }
        enableCustomStreamButton(Boolean.TRUE);
    }

    /**
     * Has no effect while no screen holds the button.
     */
    public static void enableCustomStreamButton(Boolean enable) {
        if (customStreamButton != null) {
            customStreamButton.setEnabled(enable);
        }
    }
}
