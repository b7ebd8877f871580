/*
 * Drives the background-opacity seek bar: each progress change labels the value in tens of percent
 * and paints the panel black with a matching alpha. Releasing the thumb snaps progress back to 7
 * and opens the purchase dialog.
 */
package app.alarmlist;

import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.AdvancedPrefsActivity;

/**
 * General listener on background opacity in AdvancedPrefsActivity
 */
public final class AdvancedPrefsSeekListener implements SeekBar.OnSeekBarChangeListener {

    final private AdvancedPrefsActivity activity;

    final private TextView label;

    final private RelativeLayout panel;

    public AdvancedPrefsSeekListener(AdvancedPrefsActivity activity, TextView label, RelativeLayout panel) {
        this.activity = activity;
        this.label = label;
        this.panel = panel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is shown times ten, so a progress of 4 reads as 40%.
        String text = activity.getText(R.string.background_opacity).toString() + " " + (progress * 10) + "%";
        label.setText(text);
        String color;
        // Colours are #AARRGGBB with black RGB, so only alpha changes; progress 5 gives alpha
        // 0x80, 128 of 255, about half. Values outside 0 to 10 fall to the default.
        switch (progress) {
            case 0:
                color = "#00000000";
                break;
            case 1:
                color = "#1A000000";
                break;
            case 2:
                color = "#33000000";
                break;
            case 4:
                color = "#66000000";
                break;
            case 5:
                color = "#80000000";
                break;
            case 6:
                color = "#99000000";
                break;
            case 7:
                color = "#B3000000";
                break;
            case 8:
                color = "#CC000000";
                break;
            case 9:
                color = "#E6000000";
                break;
            case 10:
                color = "#FF000000";
                break;
            default:
                // progress 3 (30 %)
                color = "#4D000000";
                break;
        }
        panel.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // setProgress fires onProgressChanged when the value changes, so the panel is repainted at
        // 70% before the label is rewritten here.
        seekBar.setProgress(7);
        String text = activity.getText(R.string.background_opacity).toString() + " " + (seekBar.getProgress() * 10) + "%";
        label.setText(text);
        // The purchase dialog opens after every release, whatever value was dragged to.
        activity.createPurchaseDialog(false);
    }
}
