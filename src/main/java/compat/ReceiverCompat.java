package compat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registering with no receiver only returns the current sticky intent. From TIRAMISU (33) the
 * export flag is required, and it is not exported here.
 */
public final class ReceiverCompat {

    private ReceiverCompat() {
    }

    public static Intent registerReceiver(Context context, IntentFilter filter) {
        return context.registerReceiver(null, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
