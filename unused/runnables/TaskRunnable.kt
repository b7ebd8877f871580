/*
 * Runs one of thirty deferred tasks picked by opcode, casting target and key to the receiver and
 * argument that branch needs. Branches cover network-type notification, one-way cancellation
 * between futures, batched playback-info updates, message delivery, audio track release, seek-map
 * handling, audio and video listener events, database invalidation, window layout and split
 * callbacks, download callbacks and ad playback state updates. Several branches wrap the main call
 * in try/finally so the follow-up step, such as scheduleNext, themeDelegate.a() or the shared
 * release counter, still runs when the main work throws. A mismatch between opcode and the stored
 * values shows up as ClassCastException only when run() executes.
 */
package runnables

import a0.X_2
import a0.w_2
import android.content.Context
import android.media.AudioTrack
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.motion.widget.ViewTransition
import androidx.lifecycle.DispatchQueue
import androidx.media3.common.AdPlaybackState
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.Timeline
import androidx.media3.common.VideoSize
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.ConditionVariable
import androidx.media3.common.util.Log
import androidx.media3.common.util.NetworkTypeObserver
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.`ExoPlayerImplInternal$PlaybackInfoUpdate`
import androidx.media3.exoplayer.PlayerMessage
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.drm.OfflineLicenseHelper
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.source.M_2
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.metadata.icy.IcyHeaders
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.TransactionExecutor
import androidx.window.embedding.ExtensionEmbeddingBackend
import androidx.window.layout.SidecarWindowBackend
import androidx.window.layout.WindowLayoutInfo
import com.google.common.base.Supplier
import com.google.common.collect.ImmutableCollection
import com.google.common.util.concurrent.Callables
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.google.common.util.concurrent.Y_2
import java.io.IOException
import java.util.ArrayList
import java.util.Random

class TaskRunnable(
    @JvmField val opcode: Int,
    @JvmField val target: Any?
    , @JvmField val key: Any?
) : Runnable {
    override fun run() {
        when (opcode) {
            0 -> {
                (key as NetworkTypeObserver.Listener).onNetworkTypeChanged((target as NetworkTypeObserver).networkType)
            }
            1 -> {
                // Cancellation flows one way: a cancelled target cancels key without interrupting
                // it, while a target that completed normally or with an error leaves key alone.
                if ((target as SettableFuture<*>).isCancelled) {
                    (key as ListenableFuture<*>).cancel(false)
                }
            }
            2 -> {
                // From API 28 the handler comes from V0.e_2.a; older versions get a plain Handler
                // on the main looper.
                val handler = if (Build.VERSION.SDK_INT >= 28) V0.e_2.a(Looper.getMainLooper())
                else Handler(Looper.getMainLooper())
                // Math.max(1000, 1) is 1000, so nextInt is 0 to 999 and the delay below falls
                // between 5000 and 5999 ms.
                val nextInt = Random().nextInt(Math.max(1000, 1))
                handler.postDelayed(V0.b(key as Context, 0), (nextInt + 5000).toLong())
            }
            3 -> {
                val player = target as androidx.media3.exoplayer.c
                val update = key as `ExoPlayerImplInternal$PlaybackInfoUpdate`
                player.G -= update.operationAcks
                val pendingOperationAcks = player.G
                if (update.positionDiscontinuity) {
                    player.H = update.discontinuityReason
                    player.I = true
                }
                if (update.hasPlayWhenReadyChangeReason) {
                    player.J = update.playWhenReadyChangeReason
                }
                if (pendingOperationAcks == 0) {
                    val newTimeline: Timeline = update.playbackInfo.a
                    // When the timeline changes from non-empty to empty, v0 and w0 are reset to -1
                    // and 0.
                    if (!player.u0.a.isEmpty() && newTimeline.isEmpty()) {
                        player.v0 = -1
                        player.w0 = 0L
                    }
                    if (!newTimeline.isEmpty()) {
                        val timelines = (newTimeline as X_2).k.asList()
                        // The new timeline must hold exactly as many child timelines as player.n,
                        // and each one is copied into the w_2 at the same index.
                        Assertions.checkState(timelines.size == player.n.size)
                        for (index in timelines.indices) {
                            (player.n[index] as w_2).b = timelines[index]
                        }
                    }
                    var positionDiscontinuity = true
                    var discontinuityWindowStartPositionUs = C.TIME_UNSET
                    // A discontinuity is reported only if one was flagged in I; otherwise the
                    // start position stays C.TIME_UNSET.
                    if (player.I) {
                        // The same period id and position as in u0 mean nothing actually moved, so
                        // a flagged discontinuity is dropped.
                        if (update.playbackInfo.b == player.u0.b && update.playbackInfo.d == player.u0.r) {
                            positionDiscontinuity = false
                        }
                        if (positionDiscontinuity) {
                            // For a content period the window position is the period's offset in
                            // its window plus the period position, e.g. an offset of 2,000,000 us
                            // and a position of 500,000 us give 2,500,000 us; ads and empty
                            // timelines use the raw position.
                            if (!newTimeline.isEmpty() && !update.playbackInfo.b.isAd()) {
                                val playbackInfo = update.playbackInfo
                                val periodId = playbackInfo.b
                                val positionUs = playbackInfo.d
                                val period = player.m
                                newTimeline.getPeriodByUid(periodId.periodUid, period)
                                discontinuityWindowStartPositionUs = period.positionInWindowUs + positionUs
                            } else {
                                discontinuityWindowStartPositionUs = update.playbackInfo.d
                            }
                        }
                    } else {
                        discontinuityWindowStartPositionUs = C.TIME_UNSET
                        positionDiscontinuity = false
                    }
                    player.I = false
                    player.y(
                        update.playbackInfo, 1, player.J, positionDiscontinuity, player.H,
                        discontinuityWindowStartPositionUs, -1, false
                    )
                }
            }
            4 -> {
                val message = key as PlayerMessage
                try {
                    // A checked ExoPlaybackException is logged and rethrown as a RuntimeException,
                    // so the failure surfaces on whichever thread runs this task.
                    androidx.media3.exoplayer.e_2.b(message)
                } catch (e: ExoPlaybackException) {
                    Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                    throw RuntimeException(e)
                }
            }
            5 -> {
                val runnable = key as Runnable
                val themeDelegate = target as androidx.appcompat.app.P_2
                // themeDelegate.a() runs after the runnable whether it returns normally or throws.
                try {
                    runnable.run()
                    return
                } finally {
                    themeDelegate.a()
                }
            }
            6 -> {
                val viewTransition = target as ViewTransition
                val eventPost = viewTransition.p
                val eventPostArr = key as Array<View>
                // A tag id of -1 is skipped; otherwise every view gets the current nanoTime under
                // tag p and has tag q cleared.
                if (eventPost != -1) {
                    eventPostArr.forEach {
                        it.setTag(viewTransition.p, System.nanoTime())
                    }
                }
                if (viewTransition.q != -1) {
                    eventPostArr.forEach {
                        it.setTag(viewTransition.q, null)
                    }
                }
                return
            }
            7 -> {
                val dispatchQueue = target as DispatchQueue
                val runnable = key as Runnable
                // When the queue has no room, the runnable is not dropped silently; an exception
                // is thrown instead. Otherwise drainQueue then runs the queued work.
                if (!dispatchQueue.d.offer(runnable)) {
                    throw IllegalStateException("cannot enqueue any more runnables")
                }
                dispatchQueue.drainQueue()
            }
            8 -> {
                val player = target as SimpleBasePlayer
                Util.castNonNull(player.f)
                val pendingOperations = player.d
                // Removes the completed operation; only when none remain and g is false is q
                // called with the current state.
                pendingOperations.remove(key as ListenableFuture<*>)
                if (pendingOperations.isEmpty() && !player.g) {
                    player.q(player.state, false, false)
                }
            }
            9 -> {
                Util.castNonNull((target as AudioRendererEventListener.EventDispatcher).b)
                    .onAudioDecoderReleased(key as String)
            }
            10 -> {
                val audioTrack = target as AudioTrack
                val conditionVariable = key as ConditionVariable
                // The condition variable is opened in finally so a thread waiting on it is
                // released even if flush or release throws.
                try {
                    audioTrack.flush()
                    audioTrack.release()
                } finally {
                    conditionVariable.open()
                    // The shared counter j0 is changed only while holding h0's lock; the task that
                    // brings it to zero shuts down i0 and clears it, e.g. two pending releases
                    // take it from 2 to 1 and then to 0.
                    synchronized(DefaultAudioSink.h0) {
                        DefaultAudioSink.j0--
                        if (DefaultAudioSink.j0 == 0) {
                            DefaultAudioSink.i0.shutdown()
                            DefaultAudioSink.i0 = null
                        }
                    }
                }
            }
            11 -> {
                val mediaPeriod = target as M_2
                val icyHeaders: IcyHeaders? = mediaPeriod.r
                val seekMap = key as SeekMap
                // When ICY headers are present the seek map is replaced by an unseekable one, yet
                // z still takes the duration from the original seek map.
                mediaPeriod.y = if (icyHeaders == null) seekMap else SeekMap.Unseekable(C.TIME_UNSET)
                mediaPeriod.z = seekMap.durationUs
                // The duration counts as unknown only when F is false and the seek map reports
                // C.TIME_UNSET, and B is then 7 instead of 1.
                val durationUnknown = !mediaPeriod.F && seekMap.durationUs == C.TIME_UNSET
                mediaPeriod.A = durationUnknown
                mediaPeriod.B = if (durationUnknown) 7 else 1
                mediaPeriod.g.onSourceInfoRefreshed(mediaPeriod.z, seekMap.isSeekable, mediaPeriod.A)
                // e() is called only while v is false.
                if (!mediaPeriod.v) {
                    mediaPeriod.e()
                }
            }
            12 -> {
                Util.castNonNull((target as VideoRendererEventListener.EventDispatcher).b)
                    .onVideoSizeChanged(key as VideoSize)
            }
            13 -> {
                Util.castNonNull((target as VideoRendererEventListener.EventDispatcher).b)
                    .onVideoCodecError(key as Exception)
            }
            14 -> {
                Util.castNonNull((target as VideoRendererEventListener.EventDispatcher).b)
                    .onVideoDecoderReleased(key as String)
            }
            15 -> {
                val client = target as MultiInstanceInvalidationClient
                val tables = key as Array<String>
                // The spread operator passes the array elements as separate vararg table names.
                client.invalidationTracker.notifyObserversByTableNames(*tables)
            }
            16 -> {
                val command = target as Runnable
                val transactionExecutor = key as TransactionExecutor
                // scheduleNext runs in finally, so the executor moves on to the next queued
                // command even when this one throws.
                try {
                    command.run()
                } finally {
                    transactionExecutor.scheduleNext()
                }
            }
            17 -> {
                (target as SidecarWindowBackend.WindowLayoutChangeCallbackWrapper).c.accept(
                    key as WindowLayoutInfo
                )
            }
            18 -> {
                (target as Y_2).k(
                    key as ImmutableCollection<*>?
                )
            }
            19 -> {
                val runnable = key as Runnable
                val thread = Thread.currentThread()
                val name = thread.name
                // Callables.b is called first with the supplied string and, after the runnable,
                // again with the saved original name, but the second call happens only if the
                // first returned true.
                val restoreName = Callables.b((target as Supplier<*>).get() as String, thread)
                try {
                    runnable.run()
                } finally {
                    if (restoreName) {
                        Callables.b(name, thread)
                    }
                }
            }
            20 -> {
                val context = target as Context
                val view = key as View
                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
            21 -> {
                val holder = target as androidx.media3.exoplayer.drm.d_2
                val manager = holder.d
                // Nothing happens unless manager.o is non-zero and holder.c is false; in that case
                // checkNotNull throws if manager.s is null, the result of manager.a goes into
                // holder.b, and the holder is added to manager.m.
                if (manager.o != 0 && !holder.c) {
                    val looper: Looper = Assertions.checkNotNull(manager.s)
                    holder.b = manager.a(looper, holder.a, key as Format, false)
                    manager.m.add(holder)
                }
            }
            22 -> {
                val future = key as SettableFuture<Void?>
                val helper = target as OfflineLicenseHelper
                // Any Throwable from release completes the future exceptionally instead of
                // escaping, so a waiter on the future always gets an outcome.
                try {
                    helper.b.release()
                    future.set(null)
                } catch (e: Throwable) {
                    future.setException(e)
                }
            }
            23 -> {
                val bundle = target as androidx.media3.exoplayer.hls.playlist.b
                bundle.i = false
                bundle.b(key as Uri)
            }
            24 -> {
                val wrapper = target as ExtensionEmbeddingBackend.SplitListenerWrapper
                val kek = key as ArrayList<*>
                wrapper.c.accept(kek)
            }
            25 -> {
                DownloadHelper.DEFAULT_TRACK_SELECTOR_PARAMETERS_WITHOUT_CONTEXT
                val downloadHelper = target as DownloadHelper
                (key as DownloadHelper.Callback).onPrepared(
                    downloadHelper
                )
            }
            26 -> {
                val downloadHelper2 = target as DownloadHelper
                // checkNotNull throws if the helper's i is null before the prepare error can be
                // reported.
                Assertions.checkNotNull(downloadHelper2.i).onPrepareError(
                    downloadHelper2, key as IOException
                )
            }
            27 -> {
                val currentDownloads: List<Download> =
                    (target as androidx.media3.exoplayer.offline.c).b.currentDownloads
                DownloadService.a(key as DownloadService, currentDownloads)
            }
            28 -> {
                val holder = target as androidx.media3.exoplayer.source.ads.a_2
                val adsMediaSource = holder.b
                val periodId = key as MediaSource.MediaPeriodId
                // The period id's ad group index and index within the group say which ad finished
                // preparing.
                adsMediaSource.n.handlePrepareComplete(
                    adsMediaSource,
                    periodId.adGroupIndex,
                    periodId.adIndexInAdGroup
                )
            }
            else -> {
                val adStateUpdate = target as androidx.media3.exoplayer.source.ads.b
                val adPlaybackState = key as AdPlaybackState
                // Updates are ignored once b is set. On the first state, w gets one empty array
                // per ad group, e.g. three groups give three empty arrays; later states must keep
                // the same group count or checkState throws.
                if (!adStateUpdate.b) {
                    val adsMediaSource = adStateUpdate.c
                    val adsMediaSourceAdPlaybackState = adsMediaSource.v
                    if (adsMediaSourceAdPlaybackState == null) {
                        val adGroups: Array<Array<k0.c>?> =
                            arrayOfNulls(adPlaybackState.adGroupCount)

                        // fill puts an empty array in every slot, so w holds no null entries.
                        adGroups.fill(emptyArray())
                        adsMediaSource.w = adGroups
                    } else {
                        Assertions.checkState(adPlaybackState.adGroupCount == adsMediaSourceAdPlaybackState.adGroupCount)
                    }
                    // The new state is stored before a() and b() run, so both see it.
                    adsMediaSource.v = adPlaybackState
                    adsMediaSource.a()
                    adsMediaSource.b()
                }
            }
        }
    }
}
