package com.qualador.peliculasyserieshd.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

public class Constant {
    /** Banner ads allowed; 0 means no limit, and lineal lists then space their ad rows further apart. */
    public static int BANNER_ADS_LIMIT = 1;

    /** A client for HTTPS requests; it checks the server's certificate. */
    public static AsyncHttpClient getHttpsClient(Context context) {
        return new AsyncHttpClient();
    }
}
