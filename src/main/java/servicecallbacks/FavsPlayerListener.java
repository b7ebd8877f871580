/*
 * Recovers the favourites stream from playback errors by swapping in a fresh player. It shares the
 * error count and the killing, paused and playing flags with StreamServiceFavs through static
 * fields. After every change of playing state and after every error it refreshes
 * FavPlayerActivity's play button.
 */
package servicecallbacks;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import de.taldavo.benradioclock.activities.FavPlayerActivity;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.services.StreamServiceFavs;

/**
 * Player errors of the favourites player: each one is counted in bufferErrors and the stream is
 * retried with a new player; after MAX_ERRORS in a row the service stops itself.
 */
public class FavsPlayerListener implements Player.Listener {
    public static final int MAX_ERRORS = 5;
    private final StreamServiceFavs service;

    public FavsPlayerListener(StreamServiceFavs service) {
        this.service = service;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        FavPlayerActivity.setPlayButton();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Because the check below is <= MAX_ERRORS, errors 1 to 5 each bring a retry and the sixth
        // stops the service.
        StreamServiceFavs.bufferErrors++;
        Z_HelperClass.logd("favs player error " + StreamServiceFavs.bufferErrors + ": " + error.getMessage());
        if (StreamServiceFavs.player != null) {
            StreamServiceFavs.player.release();
        }
        // There is no retry while the service is being killed or is paused, whatever the count.
        if (StreamServiceFavs.bufferErrors <= MAX_ERRORS && !StreamServiceFavs.isKilling && !StreamServiceFavs.isPaused) {
            StreamServiceFavs.player = Z_HelperClass.createExoPlayerFavs(service.getApplicationContext(), StreamServiceFavs.streamToBePlayed);
            StreamServiceFavs.player.setVolume(1f);
            // Each new player gets a new listener, because the listener was attached to the player
            // that was just released.
            StreamServiceFavs.player.addListener(new FavsPlayerListener(service));
        } else {
            StreamServiceFavs.isPlaying = false;
            service.stopSelf();
        }
        FavPlayerActivity.setPlayButton();
    }
}
