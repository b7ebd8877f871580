/*
 * Drives MainActivity's powernap seek bar. progressToMinutes turns a bar position into minutes,
 * and showMinutes writes them to MainActivity's static label. While the user drags, only the label
 * changes. On release, the powernap is scheduled, or cancelled when the value is 0.
 */
package app.alarmlist;

import android.widget.SeekBar;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.MainActivity;
import de.taldavo.benradioclock.activities.PowernapKiller;

/**
 * Powernap seek bar of MainActivity: progress 0-30 are single minutes, 31-48 five-minute steps up
 * to 120 minutes. Letting go sets the powernap, or cancels it at 0.
 */
public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    private final MainActivity activity;

    /**
     * Text placed before every label value, both for minutes and for the off text.
     */
    private final String prefix;

    public SeekBarChangeListener(MainActivity activity, String prefix) {
        this.activity = activity;
        this.prefix = prefix;
    }

    /**
     * Minutes that a seek bar position stands for, e.g. 33 gives 30 + 3 * 5 = 45.
     */
    private static int progressToMinutes(int progress) {
        // Positions 0 to 30 map one to one; 0 means off.
        if (progress <= 30) {
            return progress;
        }
        // The top position, 48, gives 30 + 18 * 5 = 120.
        return 30 + (progress - 30) * 5;
    }

    private void showMinutes(int minutes) {
        // The label is static and may be unset, in which case nothing is shown.
        if (MainActivity.oneTimeAlarmText == null) {
            return;
        }
        if (minutes == 0) {
            MainActivity.oneTimeAlarmText.setText(prefix + activity.getString(R.string.one_time_alarm_off));
        } else {
            MainActivity.oneTimeAlarmText.setText(prefix + minutes + "m");
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for programmatic changes too, since fromUser is ignored, so the label always
        // follows the bar.
        showMinutes(progressToMinutes(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int minutes = progressToMinutes(seekBar.getProgress());
        // Minutes are scaled by MainActivity's one-minute interval before scheduling.
        if (minutes > 0) {
            activity.createAlarmIntentAndNotification(minutes * MainActivity.ONE_MINUTE_INTERVAL);
        } else {
            // Releasing at 0 cancels any pending powernap instead of scheduling one.
            PowernapKiller.cancelPowernap(activity);
        }
        // Shows the value that was actually applied on release.
        showMinutes(minutes);
    }
}
