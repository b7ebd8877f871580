/*
 * Runs one of six tasks on an untyped target, chosen by kind, and casts the target to the class
 * that task expects. Kinds 0, 2, 3 and 4 are one-shot UI actions. Kind 1 polls stream metadata
 * every 2.5 seconds and posts update or reset tasks to the player's UI thread until
 * FavPlayerActivity.endThread is set. Kind 5 is a service watchdog that reposts the playback
 * notification on each tick, refreshes metadata periodically, and on stop cancels the notification
 * and clears the metadata. Kinds 1 and 5 sleep in loops, so they block whatever thread runs them.
 */
package app.alarmlist

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import de.taldavo.benradioclock.R
import de.taldavo.benradioclock.activities.AlarmListNew_new_Entry_Activity
import de.taldavo.benradioclock.activities.FavPlayerActivity
import de.taldavo.benradioclock.activities.MainActivity
import de.taldavo.benradioclock.activities.TermsOfUseActivity
import de.taldavo.benradioclock.helper.IcyStreamMetaCommon
import de.taldavo.benradioclock.helper.Z_HelperClass
import de.taldavo.benradioclock.services.StreamServiceFavs

/**
 * Runnable that performs one of several tasks on its target, selected by [kind].
 */
class TaskRunnable( val kind: Int, val target: Any ) : Runnable {

    /**
     * A target of the wrong class throws ClassCastException at the cast, which lies outside any
     * try block. A kind outside 0 to 5 does nothing.
     */
    override fun run() {
        when (kind) {
            0 -> {
                (target as AlarmListNew_new_Entry_Activity).createSaveDialog()
            }
            1 -> {
                val activity = this.target as FavPlayerActivity
                FavPlayerActivity.metaFailures = 0
                // endThread is checked only once per pass, so after it is set the loop can still
                // sleep and poll once more.
                while (!FavPlayerActivity.endThread) {
                    var meta = ""
                    try {
                        Thread.sleep(2500)
                        meta = Z_HelperClass.getMetaData()
                        // While nothing is playing, the display is reset and the failure counter
                        // is left untouched.
                        if (!StreamServiceFavs.isPlaying) {
                            activity.runOnUiThread(MetaResetTask(0))
                            continue
                        }
                        // Non-empty metadata is posted with flag 0 and clears the failure count.
                        // Empty metadata is posted with flag 1 on every pass.
                        if (meta.isNotEmpty()) {
                            activity.runOnUiThread(MetaUpdateTask(meta, 0))
                            FavPlayerActivity.metaFailures = 0
                        }
                        if (meta.isNotEmpty()) continue
                        activity.runOnUiThread(MetaUpdateTask(meta, 1))
                        // The counter stops growing at 4. From 3 it becomes 4, and after that the
                        // check above skips the increment.
                        if (FavPlayerActivity.metaFailures > 3) continue
                        FavPlayerActivity.metaFailures = FavPlayerActivity.metaFailures + 1
                    } catch (e: Exception) {
                        // An interrupted sleep lands here too and is only logged, so interrupting
                        // the thread does not end the loop.
                        Z_HelperClass.logd(e.message)
                    }
                }
            }
            2 -> {
                (target as MainActivity).finish()
            }
            3 -> {
                val activity = target as TermsOfUseActivity
                // The first call hides the hint and arms the flag. A second call records the
                // decline and closes the screen.
                if (!TermsOfUseActivity.declineTapped) {
                    activity.hintView.visibility = View.GONE
                    TermsOfUseActivity.declineTapped = true
                } else {
                    MainActivity.termsDeclined = true
                    activity.finish()
                }
            }
            4 -> {
                val view = target as View
                val imm = view.context.getSystemService( Context.INPUT_METHOD_SERVICE ) as InputMethodManager
                imm.showSoftInput(view, 0)
            }
            5 -> {
                val service = this.target as StreamServiceFavs
                // The tick count restarts at zero for each watchdog run.
                StreamServiceFavs.watchdogTicks = 0
                service.watchdogStarted = true
                while (true) {
                    try {
                        while (true) {
                            Thread.sleep(2500)
                            StreamServiceFavs.watchdogTicks++
                            val ticks = StreamServiceFavs.watchdogTicks
                            // The exit check runs after the sleep and the increment, so the last
                            // tick is counted even though it does no work.
                            if (!StreamServiceFavs.serviceRunning || StreamServiceFavs.isKilling || StreamServiceFavs.isPaused) break
                            // refresh the stream metadata on the first tick and every 12th tick after
                            if (ticks == 1L || ticks % 12 == 0L) {
                                val updater = IcyStreamMetaCommon()
                                // Playing and killing are checked again, because the tick
                                // condition alone does not look at them.
                                if (StreamServiceFavs.serviceRunning && StreamServiceFavs.isPlaying && !StreamServiceFavs.isKilling) {
                                    updater.execute(service, StreamServiceFavs.streamToBePlayed)
                                }
                            }
                            // The notification is rebuilt and reposted under the same id on every
                            // tick while running.
                            val notification = Z_HelperClass.createNotification(
                                service.applicationContext,
                                MainActivity.STREAM_SERVICE_FAVS_ID,
                                StreamServiceFavs.nameToBePlayed,
                                service.applicationContext.getText(R.string.btn_pauseSound).toString(),
                                service.applicationContext.getText(R.string.btn_playSound).toString(),
                                service.applicationContext.getText(R.string.dismiss).toString(),
                                true,
                                R.drawable.notification_pause
                            )
                            val nm = service.applicationContext.getSystemService( Context.NOTIFICATION_SERVICE ) as NotificationManager
                            nm.notify( MainActivity.STREAM_SERVICE_FAVS_ID, notification)
                        }
                        // Once the inner loop ends, the notification is removed and the stored
                        // metadata is emptied.
                        val nm = service.getSystemService( Context.NOTIFICATION_SERVICE ) as NotificationManager
                        nm.cancel(MainActivity.STREAM_SERVICE_FAVS_ID)
                        Z_HelperClass.setMetaData("")
                        // A pause that is not part of killing puts the notification back.
                        if (StreamServiceFavs.isPaused && !StreamServiceFavs.isKilling) {
                            val notification = Z_HelperClass.createNotification(
                                service.applicationContext,
                                MainActivity.STREAM_SERVICE_FAVS_ID,
                                StreamServiceFavs.nameToBePlayed,
                                service.applicationContext.getText(R.string.btn_pauseSound).toString(),
                                service.applicationContext.getText(R.string.btn_playSound).toString(),
                                service.applicationContext.getText(R.string.dismiss).toString(),
                                true,
                                R.drawable.notification_pause
                            )
                            val nm2 = service.applicationContext.getSystemService( Context.NOTIFICATION_SERVICE ) as NotificationManager
                            nm2.notify( MainActivity.STREAM_SERVICE_FAVS_ID, notification)
                        }
                    } catch (e: Exception) {
                        Z_HelperClass.logd(e.message)
                        // After an exception, the outer loop re-enters the inner loop without
                        // resetting ticks.
                        continue
                    }
                    // The flag is cleared only on a normal exit, not after an exception.
                    service.watchdogStarted = false
                    return
                }
            }
        }
    }
}
