package app.alarmlist;

import de.taldavo.benradioclock.activities.FavPlayerActivity;

/**
 * Shows the stream title on the favourites player screen. Mode 0 shows meta, mode 1 is an empty
 * read and clears the shown title.
 */
public class MetaUpdateTask implements Runnable {
    private final String meta;
    private final int mode;

    public MetaUpdateTask(String meta, int mode) {
        this.meta = meta;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (FavPlayerActivity.metaText == null) {
            return;
        }
        if (mode == 0) {
            FavPlayerActivity.metaText.setText(meta);
        } else {
            FavPlayerActivity.metaText.setText("");
        }
    }
}
