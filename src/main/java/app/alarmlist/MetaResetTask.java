package app.alarmlist;

import de.taldavo.benradioclock.activities.FavPlayerActivity;

/**
 * Clears the stream title and refreshes the play button while nothing plays.
 */
public class MetaResetTask implements Runnable {

    public MetaResetTask(int mode) {
    }

    @Override
    public void run() {
        if (FavPlayerActivity.metaText != null) {
            FavPlayerActivity.metaText.setText("");
        }
        FavPlayerActivity.setPlayButton();
    }
}
