/*
 * Registers a broadcast receiver. On Android 13 and later it passes an explicit exported or
 * not-exported flag, which the platform requires for receivers of non-system broadcasts; older
 * versions use the plain two-argument call.
 */
package de.taldavo.benradioclock.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

fun Context.registerReceiverSafely(
    receiver: BroadcastReceiver,
    filter: IntentFilter,
    exported: Boolean = false,
) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, if (exported) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED)
        else
            registerReceiver(receiver, filter)
