/*
 * Runs one of nine deferred callbacks picked by opcode, casting the two untyped values to whatever
 * receiver and argument that branch needs and passing anInt as its integer argument. The caller
 * chooses the opcode when it builds the runnable, so a value of the wrong type surfaces as a
 * ClassCastException only when run() executes. The secondary constructor takes anInt and sounds in
 * the other order and maps them to the same fields, so both argument orders build the same
 * runnable.
 */
package runnables

import a0.M_2
import android.content.pm.PackageManager
import android.util.Pair
import android.widget.Button
import androidx.media3.common.C
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaSource
import androidx.profileinstaller.DeviceProfileWriter
import androidx.profileinstaller.ProfileInstaller
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.Y_2
import de.taldavo.benradioclock.helper.setButtonColors
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

class EventRunnable(
    @JvmField val arrayArrayListMap: Any?,
    @JvmField val sounds: Any?,
    @JvmField val anInt: Int,
    @JvmField val opcode: Int
): Runnable{

    constructor(arrayArrayListMap: Any?, anInt: Int, sounds: Any?, opcode: Int) :
        this(arrayArrayListMap, sounds, anInt, opcode)

    override fun run() {
        when (opcode) {
            0 -> {
                // Iterating a CopyOnWriteArraySet walks a snapshot, so listeners added or removed
                // while an event is invoked do not disturb this loop; holders whose d flag is set
                // are skipped.
                for (listenerHolder in arrayArrayListMap as CopyOnWriteArraySet<androidx.media3.common.util.d_2<*>>) {
                    if (!listenerHolder.d) {
                        // With C.INDEX_UNSET no flag is added to b, but the event is still invoked
                        // on the holder.
                        if (anInt != C.INDEX_UNSET) listenerHolder.b.add(anInt)
                        listenerHolder.c = true
                        @Suppress("UNCHECKED_CAST")
                        (sounds as ListenerSet.Event<Any?>).invoke(listenerHolder.a)
                    }
                }
            }
            1 -> (arrayArrayListMap as DeviceProfileWriter).c.onResultReceived(
                anInt,
                sounds as Serializable?
            )
            2 -> (arrayArrayListMap as ProfileInstaller.DiagnosticsCallback).onResultReceived(
                anInt,
                sounds as PackageManager.NameNotFoundException?
            )
            // The pair carries the window index and the optional media period id, and anInt
            // becomes the state argument.
            3 -> (arrayArrayListMap as M_2).b.h.run {
                val pair = sounds as Pair<*, *>
                onDrmSessionAcquired(
                    /* windowIndex = */ pair.first as Int,
                    /* mediaPeriodId = */ pair.second as MediaSource.MediaPeriodId?,
                    /* state = */ anInt
                )
            }
            4 -> {
                val future = sounds as ListenableFuture<*>
                val aggregateFuture = arrayArrayListMap as Y_2
                try {
                    // A cancelled input cancels the aggregate without interrupting it, after
                    // clearing l.
                    if (future.isCancelled) {
                        aggregateFuture.l = null
                        aggregateFuture.cancel(false)
                    } else {
                        try {
                            // Futures.getDone requires the input to be complete already and
                            // reports a failed input as ExecutionException, whose cause is
                            // unwrapped below so the original error is passed to m.
                            aggregateFuture.j(anInt, Futures.getDone(future))
                        } catch (e: ExecutionException) {
                            aggregateFuture.m(e.cause)
                        } catch (e: Throwable) {
                            aggregateFuture.m(e)
                        }
                    }
                } finally {
                    // Runs in finally so k(null) is called whether the input was cancelled,
                    // succeeded or failed.
                    aggregateFuture.k(null)
                }
            }
            // Only sounds and anInt are used here; arrayArrayListMap is ignored.
            5 -> setButtonColors((sounds as Button), anInt, false)
            // The dispatcher's window index and period id go to the same listener twice, first
            // without and then with anInt as the state.
            6 -> (arrayArrayListMap as DrmSessionEventListener.EventDispatcher).run {
                val superWindowIndex = windowIndex
                val superMediaPeriodId = mediaPeriodId
                (sounds as DrmSessionEventListener).onDrmSessionAcquired(
                    /* windowIndex = */ superWindowIndex,
                    /* mediaPeriodId = */ superMediaPeriodId,
                )
                (sounds as DrmSessionEventListener).onDrmSessionAcquired(
                    /* windowIndex = */ windowIndex,
                    /* mediaPeriodId = */ mediaPeriodId,
                    /* state = */ anInt
                )
            }
            7 -> {
                run {
                    val listenerWithExecutor = arrayArrayListMap as androidx.core.location.d_2
                    // The identity check with === means an equal but distinct executor does not
                    // match, and the fix is then dropped.
                    if (listenerWithExecutor.c === (sounds as Executor)) {
                        listenerWithExecutor.b.onFirstFix(anInt)
                    }
                }
            }
            else -> (arrayArrayListMap as androidx.core.location.e_2).run {
                if (b === (sounds as Executor)) a.onFirstFix(anInt)
            }
        }
    }
}
