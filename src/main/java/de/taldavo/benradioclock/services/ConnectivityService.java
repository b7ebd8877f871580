package de.taldavo.benradioclock.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helper that tells whether the device has a connected network. Not an Android service.
 */
public class ConnectivityService {
    private final Context context;

    public ConnectivityService(Context context) {
        this.context = context;
    }

    public boolean isOffline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
