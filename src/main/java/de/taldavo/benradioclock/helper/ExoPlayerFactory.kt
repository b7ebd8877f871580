/*
 * Builds and configures ExoPlayer instances for the app's playback uses: a plain stream player, an
 * alarm stream player whose errors drive retries through StreamService, a favourites player that
 * reports readiness to StreamServiceFavs, a test player that saves a station once its stream
 * plays, and a looping player for a bundled sound. The stream builders share one setup: an HTTP
 * source that follows redirects, a media item from the URL, prepare, then autoplay. A null URL
 * leaves the player built but with no media. State is shared through static fields on
 * StreamService and StreamServiceFavs and through dialogPlayer, which only
 * createExoPlayerWithDialog sets and tryToKillDialogPlayer releases.
 */
package de.taldavo.benradioclock.helper

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast
import androidx.core.net.toUri
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.RawResourceDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import de.taldavo.benradioclock.R
import de.taldavo.benradioclock.activities.AdvancedPrefsActivity
import de.taldavo.benradioclock.services.StationUpdater
import de.taldavo.benradioclock.services.StreamService
import de.taldavo.benradioclock.services.StreamServiceFavs
import de.taldavo.benradioclock.helper.Z_HelperClass.centerToast
import de.taldavo.benradioclock.helper.Z_HelperClass.logd
import de.taldavo.benradioclock.helper.Z_HelperClass.readFavsFromFile
import de.taldavo.benradioclock.helper.Z_HelperClass.saveFavsToFile
import de.taldavo.benradioclock.helper.Z_HelperClass.writeToLog
import java.util.UUID

class ExoPlayerFactory {

    companion object {
        /**
         * Holds the latest test player from createExoPlayerWithDialog. It is not cleared after
         * release, so it may still point at a released player.
         */
        var dialogPlayer : ExoPlayer? = null

        fun createExoPlayer(ctx: Context, url: String?): ExoPlayer {
            // Cross-protocol redirects let a stream URL redirect between http and https, which the
            // HTTP data source refuses unless this is set.
            val dataSourceFactoryExo = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
            val exoPlayer = ExoPlayer
                .Builder(ctx)
                .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactoryExo))
                .build()
            (url?.toUri())?.let { uri ->
                val mediaItem = MediaItem.fromUri(uri)
                // Reached only for a non-null url. With null the player is returned idle with no
                // media item, so no error callback fires either.
                exoPlayer.setMediaItem(mediaItem)
                exoPlayer.prepare()
                exoPlayer.playWhenReady = true
            }
            // This listener only logs state changes. The caller owns the player and must release
            // it.
            exoPlayer.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_ENDED -> logd("ended")
                        Player.STATE_READY -> logd("ready")
                        Player.STATE_BUFFERING -> logd("buffering")
                        Player.STATE_IDLE -> logd("idle")
                    }
                }

                // Shows a toast but neither releases nor retries. The player stays in its error
                // state until the caller acts.
                override fun onPlayerError(error: PlaybackException) {
                    logd("onPlayerError")
                    ctx.let {
                        centerToast(ctx, it.getText(R.string.wrong_url_or_no_internet) .toString(), Toast.LENGTH_SHORT).show()
                    }
                    super.onPlayerError(error)
                }
            })

            return exoPlayer
        }

        /**
         * Same build as createExoPlayer, but the listener writes to the file log and uses the
         * static error counters on StreamService to pick between retrying and falling back to the
         * local file.
         */
        fun createExoPlayerAlarm(ctx: Context, url: String?): ExoPlayer {
            val dataSourceFactoryExo = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
            val exoPlayer = ExoPlayer
                .Builder(ctx)
                .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactoryExo))
                .build()
            (url?.toUri())?.let { uri ->
                val mediaItem = MediaItem.fromUri(uri)
                exoPlayer.setMediaItem(mediaItem)
                exoPlayer.prepare()
                exoPlayer.playWhenReady = true
            }
            exoPlayer.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_ENDED -> logd("ended")
                        Player.STATE_READY -> {
                            logd("ready")
                            writeToLog(ctx, "ready")
                            // A recovery after errors lowers the count by one, but only while it
                            // is above 2. From 4, two READY events give 3 and then 2, and it stays
                            // at 2. playerError itself is never reset here.
                            if(StreamService.playerError) {
                                if(StreamService.playerErrors > 2) {
                                    StreamService.playerErrors -= 1
                                }
                            }
                        }
                        Player.STATE_BUFFERING -> {
                            logd("buffering")
                            writeToLog(ctx, "buffering")
                        }
                        Player.STATE_IDLE -> logd("idle")
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    ctx.let {
                        centerToast(ctx, it.getText(R.string.wrong_url_or_no_internet) .toString(), Toast.LENGTH_SHORT).show()
                    }
                    // Error ladder by count: the first error also starts StationUpdater. Counts 1
                    // to 5 call playerTryAgain, and from 6 on playerStartLocalFile is called. For
                    // example, the fifth error still retries and the sixth falls back.
                    StreamService.playerError = true
                    StreamService.playerErrors += 1
                    logd("onPlayerError ${StreamService.playerErrors}")
                    if(StreamService.playerErrors == 1)
                        ctx.startService(Intent(ctx, StationUpdater::class.java).setAction("(from ExoPlayerFactory onPlayerError())"))
                    if(StreamService.playerError && StreamService.playerErrors <= 5)
                        StreamService.playerTryAgain()
                    if(StreamService.playerError && StreamService.playerErrors > 5)
                        StreamService.playerStartLocalFile()
                    // The player is released inside its own error callback, so the reference the
                    // caller holds can no longer play after this.
                    exoPlayer.release()
                    super.onPlayerError(error)
                }
            })

            return exoPlayer
        }

        /**
         * Plays a user-entered URL as a test. Its first READY shows a confirmation, appends the
         * station to the favourites file and clears the input fields. An error shows a popup
         * instead.
         */
        fun createExoPlayerWithDialog(ctx: Context, url: String?, name: String) {

            // The test player of an earlier call is released before it is replaced.
            tryToKillDialogPlayer()
            // The logging and toast listener from createExoPlayer stays attached, so an error
            // shows that toast as well as the popup below.
            val exoPlayer = createExoPlayer(ctx, url)
            // Kept so tryToKillDialogPlayer can release it.
            dialogPlayer = exoPlayer
            exoPlayer.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    super.onPlaybackStateChanged(playbackState)
                    when (playbackState) {
                        Player.STATE_READY -> {
                            AlertDialog.Builder(ctx)
                                .setMessage(ctx.getText(R.string.stream_added).toString())
                                .setCancelable(false)
                                .setPositiveButton("OK", DialogInterface.OnClickListener(fun (dialog: DialogInterface, id: Int) {
                                    dialog.dismiss()
                                })).create().show()

                            // The whole list is read, appended to and written back. Adding the
                            // same name or URL twice gives two entries with different random ids.
                            val allFavs = readFavsFromFile(ctx)   //assuming file exists!!!
                            allFavs.add(RadioStation(UUID.randomUUID().toString(), name, url))
                            saveFavsToFile(ctx, allFavs)

                            // Runs after the save, so the fields are cleared only once the station
                            // has been stored.
                            AdvancedPrefsActivity.clearEditTexts()
                            // A live stream that buffers again reaches READY again: add it once.
                            exoPlayer.removeListener(this)
                        }

                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    logd("onPlayerError")
                    createPopUpDialog(ctx, ctx.getText(R.string.wrong_url_or_no_client_cert).toString(), null)
                    // Sets the custom stream button back to enabled after a failed test, so
                    // another URL can be submitted.
                    AdvancedPrefsActivity.enableCustomStreamButton(true)
                    super.onPlayerError(error)
                }
            })
        }


        /**
         * Unlike the other stream builders, this one adds no onPlayerError handler. Errors reach
         * only listeners that the caller adds itself.
         */
        fun getExoplayerFavs(ctx: Context, url: String?): ExoPlayer {
            val dataSourceFactoryExo = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)

            val exoPlayer = ExoPlayer
                .Builder(ctx)
                .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactoryExo))
                .build()
            (url?.toUri())?.let { uri ->
                val mediaItem = MediaItem.fromUri(uri)
                exoPlayer.setMediaItem(mediaItem)
                exoPlayer.prepare()
                exoPlayer.playWhenReady = true
            }
            exoPlayer.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_ENDED -> logd("ended")
                        // Each READY marks the favourites service as playing and zeroes its buffer
                        // error count, so that count restarts after every successful recovery.
                        Player.STATE_READY -> {
                            logd("ready")
                            StreamServiceFavs.isPlaying = true
                            StreamServiceFavs.bufferErrors = 0
                        }
                        Player.STATE_BUFFERING -> logd("buffering")
                        Player.STATE_IDLE -> logd("idle")
                    }
                }
            })
            return exoPlayer
        }

        /**
         * Plays the bundled raw resource wakeup1 without any network. DefaultDataSourceFactory can
         * resolve the raw resource URI, which an HTTP-only source could not.
         */
        fun getOfflineLoopPlayer(context: Context) : ExoPlayer {
            val exoPlayer = ExoPlayer.Builder(context).build()
            val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "Radio Alarm Clock"))
            val mediaSourceFactory = ProgressiveMediaSource.Factory(dataSourceFactory)
            val mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(
                RawResourceDataSource.buildRawResourceUri(R.raw.wakeup1)
            ))
            exoPlayer.setMediaSource(mediaSource )
            exoPlayer.prepare()
            // REPEAT_MODE_ONE loops the sound with no end, so it plays until the caller stops or
            // releases the player.
            exoPlayer.repeatMode = ExoPlayer.REPEAT_MODE_ONE
            exoPlayer.playWhenReady = true
            logd("trying to play offline... NOW")
            return exoPlayer
        }

        /**
         * Exceptions from release are logged and swallowed, so a failed release does not block
         * creating the next test player.
         */
        fun tryToKillDialogPlayer(){
            try {
                dialogPlayer?.release()
            }catch (e : Exception){
                logd("error releasing dialogPlayer!")
            }
        }
    }
}
