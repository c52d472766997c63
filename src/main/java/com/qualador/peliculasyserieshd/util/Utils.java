/*
 * Offers one shared instance whose method asks the system connectivity service whether the active
 * network is connected.
 */
package com.qualador.peliculasyserieshd.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
    private static final Utils INSTANCE = new Utils();

    public static Utils getInstance() {
        return INSTANCE;
    }

    /** Whether the active network is connected. */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network the info is null, so false is returned.
        return info != null && info.isConnected();
    }
}
