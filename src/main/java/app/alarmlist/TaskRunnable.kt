@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.alarmlist

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.location.Location
import android.os.Build
import android.view.Surface
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.activity.ComponentActivity
import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedDispatcher
import androidx.constraintlayout.helper.widget.Carousel
import androidx.core.app.o_2
import androidx.core.app.p_2
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.common.util.Assertions
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.room.InvalidationTracker

import binding.ServiceBinding
import com.google.common.util.concurrent.Uninterruptibles
import com.google.common.util.concurrent.m1_2
import deferred.DeferredTask
import events.TimedListenerEvent
import location.LocationUpdateListener
import preparation.PreparationListener
import scheduling.ScheduledAction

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
     * Each kind casts target to a different type, so a target of the wrong type throws
     * ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> {
                (target as AlarmListNew_new_Entry_Activity).createSaveDialog()
            }
            1 -> {
                val activity = this.target as FavPlayerActivity
                FavPlayerActivity.metaFailures = 0
                // Polls every 2.5 s until endThread is set. The loop blocks its thread, so it runs
                // off the main thread and posts UI changes through runOnUiThread.
                while (!FavPlayerActivity.endThread) {
                    var meta = ""
                    try {
                        Thread.sleep(2500)
                        meta = Z_HelperClass.getMetaData()
                        if (!StreamServiceFavs.isPlaying) {
                            activity.runOnUiThread(MetaResetTask(0))
                            continue
                        }
                        if (meta.isNotEmpty()) {
                            activity.runOnUiThread(MetaUpdateTask(meta, 0))
                            FavPlayerActivity.metaFailures = 0
                        }
                        // An empty result posts MetaUpdateTask with mode 1. metaFailures then
                        // counts 1, 2, 3, 4 and stops rising at 4, because 4 > 3 skips the
                        // increment.
                        if (meta.isNotEmpty()) continue
                        activity.runOnUiThread(MetaUpdateTask(meta, 1))
                        if (FavPlayerActivity.metaFailures > 3) continue
                        FavPlayerActivity.metaFailures = FavPlayerActivity.metaFailures + 1
                    } catch (e: Exception) {
                        // A failed sleep or metadata read is only logged, and polling continues.
                        Z_HelperClass.logd(e.message)
                    }
                }
            }
            2 -> {
                (target as MainActivity).finish()
            }
            3 -> {
                // The first tap only hides the hint and arms the decline. A second tap marks the
                // terms as declined and closes the activity.
                val activity = target as TermsOfUseActivity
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
                val activity = this.target as StreamServiceFavs
                StreamServiceFavs.playbackTimestamp = 0
                activity.watchdogStarted = true
                // The outer loop exists so that an exception inside the tick loop is logged and
                // ticking resumes through the catch's continue. Only a normal break out of the
                // inner loop reaches the cleanup and the return.
                while (true) {
                    try {
                        while (true) {
                            Thread.sleep(2500)
                            StreamServiceFavs.playbackTimestamp++
                            val ticks = StreamServiceFavs.playbackTimestamp
                            // This is checked after each sleep, so a stop, kill or pause is
                            // noticed within one 2.5 s tick.
                            if (!StreamServiceFavs.serviceRunning || StreamServiceFavs.isKilling || StreamServiceFavs.isPaused) break
                            // refresh the stream metadata on the first tick and every 12th tick after
                            if (ticks == 1L || ticks % 12 == 0L) {
                                // Ticks are 2.5 s apart, so tick 1 is at 2.5 s, tick 12 at 30 s
                                // and tick 24 at 60 s.
                                val updater = IcyStreamMetaCommon()
                                if (StreamServiceFavs.serviceRunning && StreamServiceFavs.isPlaying && !StreamServiceFavs.isKilling) {
                                    updater.execute(activity, StreamServiceFavs.streamToBePlayed)
                                }
                            }
                            // The notification is rebuilt and re-posted on every tick under id
                            // 600000, which replaces the previous one.
                            val notification = Z_HelperClass.createNotification(
                                activity.applicationContext,
                                600000,
                                StreamServiceFavs.nameToBePlayed,
                                activity.applicationContext.getText(R.string.menu_audioplayer).toString(),
                                activity.applicationContext.getText(R.string.btn_pauseSound).toString(),
                                activity.applicationContext.getText(R.string.btn_playSound).toString(),
                                true,
                                R.drawable.notification_pause
                            )
                            val nm = activity.applicationContext.getSystemService( Context.NOTIFICATION_SERVICE ) as NotificationManager
                            nm.notify( 600000, notification)
                        }
                        // Leaving the tick loop cancels notification 600000 and clears the
                        // metadata. If the player is only paused and not being killed, a
                        // notification is posted again under the same id.
                        val nm = activity.getSystemService( Context.NOTIFICATION_SERVICE ) as NotificationManager
                        nm.cancel(600000)
                        Z_HelperClass.setMetaData("")
                        if (StreamServiceFavs.isPaused && !StreamServiceFavs.isKilling) {
                            val notification = Z_HelperClass.createNotification(
                                activity.applicationContext,
                                600000,
                                StreamServiceFavs.nameToBePlayed,
                                activity.applicationContext.getText(R.string.menu_audioplayer).toString(),
                                activity.applicationContext.getText(R.string.btn_pauseSound).toString(),
                                activity.applicationContext.getText(R.string.btn_playSound).toString(),
                                true,
                                R.drawable.notification_pause
                            )
                            val nm2 = activity.applicationContext.getSystemService( Context.NOTIFICATION_SERVICE ) as NotificationManager
                            nm2.notify( 600000, notification)
                        }
                    } catch (e: Exception) {
                        Z_HelperClass.logd(e.message)
                        continue
                    }
                    // watchdogStarted stays true for the whole life of this loop and is cleared
                    // only here, on the normal exit path.
                    activity.watchdogStarted = false
                    return
                }
            }
            6 -> (target as DeferredTask).perform()
            7 -> (target as ComponentActivity).invalidateMenu()
            8 -> ComponentDialog.a(target as ComponentDialog)
            9 -> (target as OnBackPressedDispatcher).onBackPressed()
            10 -> {
                val carousel = target as Carousel
                carousel.i.setTransitionDuration(carousel.v)
                if (carousel.u < carousel.h) {
                    carousel.i.transitionToState(carousel.n, carousel.v)
                } else {
                    carousel.i.transitionToState(carousel.o, carousel.v)
                }
            }
            11 -> {
                val activity = target as Activity
                // An activity that is already finishing is not restarted.
                if (!activity.isFinishing) {
                    val sdk = Build.VERSION.SDK_INT
                    // On API 28 and above recreate() is used directly.
                    if (sdk >= 28) {
                        activity.recreate()
                    } else {
                        val isApi26Or27 = sdk == 26 || sdk == 27
                        val relaunchMethod = p_2.f
                        // relaunch through the activity thread where possible; any failure falls back to recreate()
                        if ((!isApi26Or27 || relaunchMethod != null) && (p_2.e != null || p_2.d != null)) {
                            try {
                                val token = p_2.c.get(activity)
                                if (token != null) {
                                    val mainThread = p_2.b.get(activity)
                                    if (mainThread != null) {
                                        val application = activity.application
                                        val callbacks = o_2(activity)
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        val handler = p_2.g
                                        handler.post(PairRunnable(1, callbacks, token, false))
                                        try {
                                            if (isApi26Or27) {
                                                relaunchMethod.invoke(mainThread, token, null, null, 0, false, null, null, false, false)
                                            } else {
                                                activity.recreate()
                                            }
                                        } finally {
                                            // This post is in finally, so it is queued whether the
                                            // relaunch returns or throws.
                                            handler.post(PairRunnable(2, application, callbacks, false))
                                        }
                                        // Returning skips the plain recreate() below. That
                                        // fallback runs whenever the token or main thread is null
                                        // or any step throws.
                                        return
                                    }
                                }
                            } catch (ignored: Throwable) {
                            }
                        }
                        activity.recreate()
                    }
                }
            }
            12 -> {
                val processLifecycleOwner = target as ProcessLifecycleOwner
                processLifecycleOwner.dispatchPauseIfNeeded()
                processLifecycleOwner.dispatchStopIfNeeded()
            }
            13 -> {
                val callback = target as androidx.media3.exoplayer.mediacodec.f
                synchronized(callback.a) {
                    if (!callback.l) {
                        // The decrement and the checks run under one lock. Reaching exactly zero
                        // takes one path, and going below zero reports an IllegalStateException
                        // instead.
                        if (--callback.k <= 0L) {
                            if (callback.k < 0L) {
                                callback.b(IllegalStateException())
                            } else {
                                callback.a()
                            }
                        }
                    }
                }
            }
            14 -> stopTracker()
            15 -> {
                val collector = target as DefaultAnalyticsCollector
                val eventTime: AnalyticsListener.EventTime = collector.generateCurrentPlayerMediaPeriodEventTime()
                collector.sendEvent(eventTime, 1028, TimedListenerEvent( eventTime, 5))
                collector.f.release()
            }
            16 -> {
                val future = target as m1_2
                // wait for completion, ignoring any failure
                try {
                    // getUninterruptibly keeps waiting through interrupts. The following execute()
                    // runs whether the wait succeeded or failed.
                    Uninterruptibles.getUninterruptibly(future.d)
                } catch (ignored: Throwable) {
                }
                future.b.execute()
            }

            17 -> {
                val reference = target as androidx.media3.exoplayer.drm.d_2
                // Guarded by a flag set after the release, so repeated runs release and remove
                // only once.
                if (!reference.c) {
                    reference.b?.release(reference.a)
                    reference.d.m.remove(reference)
                    reference.c = true
                }
            }
            18 -> (target as androidx.media3.exoplayer.drm.b).release(null)
            19 -> (target as PreparationListener).onPrepared()
            20 -> {
                val helper = target as DownloadHelper
                Assertions.checkNotNull(helper.i).onPrepared( helper )
            }
            21 -> (target as ScheduledAction).execute()
            22 -> {
                val binding = target as ServiceBinding
                // Unbinding twice throws. The flag is cleared before unbindService, so it reads
                // unbound even if that call throws.
                if (!binding.bound) {
                    throw IllegalStateException("bindService must be called before unbind")
                }
                binding.bound = false
                binding.context.unbindService( binding )
            }
            23 -> {
                val view = target as SphericalGLSurfaceView
                val videoSurface: Surface? = view.h
                if (videoSurface != null) {
                    // Listeners are told the surface is destroyed before it is released.
                    for (listener in view.a) {
                        listener.onVideoSurfaceDestroyed(videoSurface)
                    }
                }
                if (view.g != null) view.g!!.release()
                if (videoSurface != null) videoSurface.release()
                // Both fields are nulled after release, so a second run finds nothing to release
                // or report.
                view.g = null
                view.h = null
            }
            else -> {
                // Any kind not listed above lands here. The last location is cleared, then the
                // listener is called with a null Location, so it must accept null.
                val listener = target as LocationUpdateListener
                listener.lastLocation = null
                listener.onLocationChanged( null as Location?)
            }
        }
    }

    private fun stopTracker() {
        val invalidationTracker = target as InvalidationTracker
        synchronized( invalidationTracker.o ) {
            invalidationTracker.h = false
            invalidationTracker.j.resetTriggerState()
            val closeable = invalidationTracker.i
            if (closeable != null) {
                closeable.close()
            }
        }
    }
}
