package com.qualador.peliculasyserieshd.util;

import android.content.Context;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Item urls are stored as "t.." followed by the Base64-encoded url, as "u--" followed by the url,
 * or as the plain url.
 */
public class SecureRequestTokensGenerator {
    private static final String BASE64_TAG = "t..";
    private static final String PLAIN_TAG = "u--";
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The url to play from an item's url as stored. */
    public static String decodeHash(String url, Context context) {
        if (url.startsWith(BASE64_TAG)) {
            return new String(Base64.decode(url.substring(BASE64_TAG.length()), Base64.DEFAULT));
        }
        if (url.startsWith(PLAIN_TAG)) {
            return url.substring(PLAIN_TAG.length());
        }
        return url;
    }

    /** n random letters and digits. */
    public static String rndChar(int n) {
        StringBuilder builder = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
