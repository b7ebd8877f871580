/*
 * Reacts to audio focus changes of the favourites stream. A pause is sent to the service as a
 * start intent with the PAUSE extra, while ducking and regaining act directly on the static
 * player's volume.
 */
package servicecallbacks;

import android.content.Intent;
import android.media.AudioManager;

import de.taldavo.benradioclock.services.StreamServiceFavs;

/**
 * Audio focus of the favourites player: a loss pauses it, a duck lowers the volume and a gain
 * restores it.
 */
public class FavsAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    private final StreamServiceFavs service;

    public FavsAudioFocusListener(StreamServiceFavs service) {
        this.service = service;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Checked first so that a focus loss while nothing plays sends no intent to the
                // service.
                if (StreamServiceFavs.isPlaying) {
                    service.startService(new Intent(service.getApplicationContext(), StreamServiceFavs.class).putExtra("PAUSE", true));
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (StreamServiceFavs.player != null) {
                    // Ducking keeps playback at a fifth of full volume; a later AUDIOFOCUS_GAIN
                    // sets it back to 1.
                    StreamServiceFavs.player.setVolume(0.2f);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (StreamServiceFavs.player != null) {
                    StreamServiceFavs.player.setVolume(1f);
                }
                break;
        }
    }
}
