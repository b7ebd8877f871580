/*
 * Turns phone call states into the volume of StreamService's two static players, so a sounding
 * alarm goes quiet during a call. The players are read anew on each change, so players created
 * after this listener was registered are reached too.
 */
package servicecallbacks;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.media3.exoplayer.ExoPlayer;

import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.services.StreamService;

/**
 * A ringing or answered call silences the alarm players; back to idle, they play at full volume
 * again.
 */
public class CallStateListener extends PhoneStateListener {
    private final StreamService service;

    public CallStateListener(StreamService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // Any state other than these three leaves the volumes as they are.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Z_HelperClass.writeToLog(service, "StreamService: call, muting alarm");
                setVolume(0f);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                setVolume(1f);
                break;
        }
    }

    /**
     * This is player volume on a 0 to 1 scale, not the system stream volume; a player that is null
     * is skipped.
     */
    private static void setVolume(float volume) {
        ExoPlayer player = StreamService.player;
        if (player != null) {
            player.setVolume(volume);
        }
        ExoPlayer offlinePlayer = StreamService.offlinePlayer;
        if (offlinePlayer != null) {
            offlinePlayer.setVolume(volume);
        }
    }
}
