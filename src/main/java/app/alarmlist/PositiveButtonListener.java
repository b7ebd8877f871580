/*
 * Handles the positive button of MainActivity's dialogs. The kind picks the action, and only kind
 * 1 does anything: it opens the system overlay-permission screen for this package and expects the
 * result back in MainActivity.
 */
package app.alarmlist;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import de.taldavo.benradioclock.activities.MainActivity;

/**
 * Positive button of MainActivity's dialogs; kind 1 opens this app's overlay-permission settings.
 */
public final class PositiveButtonListener implements DialogInterface.OnClickListener {

    private final int kind;

    private final MainActivity activity;

    public PositiveButtonListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case (1): // alert window permission
                // The package: URI limits the settings screen to this app's own entry, not the
                // list of all apps.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                // The result comes back to MainActivity tagged with ALERT_WINDOW_REQUEST_CODE, so
                // that activity can recheck the permission.
                activity.startActivityForResult(intent, MainActivity.ALERT_WINDOW_REQUEST_CODE);
                break;
            // Kinds other than 1 leave the click without effect.
            default:
                break;
        }
    }
}
