package app.alarmlist;

import android.media.AudioManager;

import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.services.StreamService;

/**
 * Audio focus of the alarm player: a duck lowers the alarm, a gain restores it. A loss is only
 * logged, so the alarm keeps ringing; calls are handled by CallStateListener.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    private final StreamService service;
    private final int kind;

    public AudioFocusListener(StreamService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Z_HelperClass.writeToLog(service, "StreamService: audio focus change " + focusChange + " (" + kind + ")");
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (StreamService.player != null) {
                    StreamService.player.setVolume(0.2f);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (StreamService.player != null) {
                    StreamService.player.setVolume(1f);
                }
                break;
        }
    }
}
