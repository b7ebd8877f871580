/*
 * Binds each preference view to a SharedPreferences key. bindCheckBox and bindSeekBar load the
 * stored value, or a default, into the view, and write every change back at once through the
 * shared editor with commit. A seek bar maps a range min..max onto a progress that starts at 0 and
 * stores the value times factor. This lets snooze be chosen in minutes and stored in milliseconds.
 * The powernap spinner lists the current station first and the favourites after it, and a
 * selection stores its url and label.
 */
package de.taldavo.benradioclock.activities;

import app.alarmlist.ActivityClickListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.helper.RadioStation;
import de.taldavo.benradioclock.helper.Z_HelperClass;

import java.util.ArrayList;

/**
 * Alarm and powernap preferences: volume, snooze, volume ramp, vibration, powernap station,
 * auto-off and the sorting of the alarm list.
 */
public class PrefsActivity extends BaseActivity {

    public SharedPreferences prefs;
    /**
     * One editor is shared by all listeners, and each change is committed right away.
     */
    public SharedPreferences.Editor editor;
    public AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Marks the preferences screen as visited.
        editor.putBoolean("alarmPrefsVisited", true).commit();

        setContentView(R.layout.activity_prefs);
        Z_HelperClass.setBackgroundResource(this, findViewById(R.id.layout_prefs));

        AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // alarmVolume is stored in steps of the music stream, from 0 to this maximum, and defaults
        // to full volume.
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // alarm
        bindSeekBar(R.id.seekbar_alarm_volume, R.id.text_alarm_volume, R.string.prefs_alarm_volume, "alarmVolume", 0, maxVolume, 1, maxVolume);
        // snooze time is stored in milliseconds, chosen in minutes (1 to 30)
        bindSeekBar(R.id.seekbar_snooze_time, R.id.text_snooze_time, R.string.prefs_snooze_time, "snoozeTime", 1, 30, 60000, 300000);
        bindCheckBox(R.id.checkbox_increase_volume, "increaseVolumeOverTime", true);
        // Stored as chosen, 5 to 120, default 30.
        bindSeekBar(R.id.seekbar_increase_time, R.id.text_increase_time, R.string.prefs_increase_time, "increaseTime", 5, 120, 1, 30);
        bindCheckBox(R.id.checkbox_vibration, "vibrationMode", false);
        // auto-off in minutes, 0 keeps the alarm on
        bindSeekBar(R.id.seekbar_auto_off, R.id.text_auto_off, R.string.prefs_auto_off, "autoOffVal", 0, 60, 1, 0);

        // powernap
        bindCheckBox(R.id.checkbox_powernap_increase_volume, "powernapIncreaseVolumeOverTime", true);
        // Uses the same range and default as the alarm's increase time, under a separate key.
        bindSeekBar(R.id.seekbar_powernap_increase_time, R.id.text_powernap_increase_time, R.string.prefs_increase_time, "powernapIncreaseTime", 5, 120, 1, 30);
        bindCheckBox(R.id.checkbox_powernap_vibration, "vibrationModePowernap", false);
        bindPowernapStation();

        // alarm list
        bindCheckBox(R.id.switch_sort_by_time, "sortByTime", true);
        bindCheckBox(R.id.switch_sort_weekly_first, "sortWeeklyFirst", true);
        bindCheckBox(R.id.switch_sort_deactivated_to_bottom, "sortDeactivatedToBottom", true);

        // premium option: stays unchecked
        CheckBox premium = findViewById(R.id.checkbox_premium_own_sound);
        // Set unchecked every time the screen opens, whatever was tapped before.
        premium.setChecked(false);
        premium.setOnClickListener(new ActivityClickListener(this, premium, 4));
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog that is still showing so it does not outlive the activity.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Only informs: tells what the full version adds and where to get it; nothing is unlocked.
     */
    public void createPurchaseDialog() {
        // There is only a positive button, and with a null listener it just closes the dialog.
        alertDialog = new AlertDialog.Builder(this)
                .setMessage(getText(R.string.purchase_dialog_text).toString())
                .setCancelable(true)
                .setPositiveButton(getText(R.string.ok).toString(), null)
                .create();
        alertDialog.show();
    }

    private void bindCheckBox(int id, final String key, boolean defaultValue) {
        CompoundButton box = findViewById(id);
        box.setChecked(prefs.getBoolean(key, defaultValue));
        box.setOnCheckedChangeListener((button, checked) -> editor.putBoolean(key, checked).commit());
    }

    /**
     * The bar runs from min to max; the pref stores the chosen value times factor.
     */
    private void bindSeekBar(int seekId, int labelId, final int format, final String key, final int min, int max, final int factor, int defaultValue) {
        SeekBar bar = findViewById(seekId);
        final TextView label = findViewById(labelId);
        // Integer division turns the stored value back into units. Example: snoozeTime 300000 /
        // 60000 = 5.
        int value = prefs.getInt(key, defaultValue) / factor;
        bar.setMax(max - min);
        // The value is clamped into min..max. Example for snooze (min 1, max 30): the bar gets max
        // 29, 5 minutes becomes progress 4, and the label shows 4 + 1 = 5. A value below min shows
        // as progress 0.
        bar.setProgress(Math.max(0, Math.min(max, value) - min));
        label.setText(getString(format, bar.getProgress() + min));
        // The listener is attached after setProgress, so loading the stored value does not write
        // it back.
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                label.setText(getString(format, progress + min));
                // Example: snooze progress 9 stores (9 + 1) * 60000 = 600000.
                editor.putInt(key, (progress + min) * factor).commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * The current powernap station first, then the favourites.
     */
    private void bindPowernapStation() {
        final ArrayList<RadioStation> stations = new ArrayList<>();
        String currentUrl = prefs.getString("timerStream", "");
        // The stored station is always entry 0, even with an empty url, so the spinner's initial
        // selection shows the saved choice.
        stations.add(new RadioStation(prefs.getString("timerLabel", ""), currentUrl));
        for (RadioStation fav : Z_HelperClass.readFavsFromFile(this)) {
            // The favourite with the current url is skipped so the station does not appear twice.
            if (!fav.getUrl().equals(currentUrl)) {
                stations.add(fav);
            }
        }
        ArrayList<String> names = new ArrayList<>();
        for (RadioStation station : stations) {
            names.add(station.getName());
        }
        Spinner spinner = findViewById(R.id.spinner_powernap_station);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The spinner reports its initial selection 0 once, which writes the stored station back
        // unchanged.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                editor.putString("timerStream", stations.get(position).getUrl());
                editor.putString("timerLabel", stations.get(position).getName());
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
