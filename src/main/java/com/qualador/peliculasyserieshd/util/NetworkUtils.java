/*
 * Reads the width, in pixels, from the context's display metrics.
 */
package com.qualador.peliculasyserieshd.util;

import android.content.Context;

public class NetworkUtils {

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
