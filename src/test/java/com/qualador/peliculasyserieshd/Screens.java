/*
 * Test helpers that write a playlist into the app cache, launch MainActivity on it, and read rows
 * and counts back from its RecyclerViews. Each row read idles the main looper first, and await
 * polls a condition for asynchronous work such as filtering and network taps.
 */
package com.qualador.peliculasyserieshd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Starts MainActivity on a playlist written for the test, and reads its rows. */
final class Screens {
    /**
     * Group title written into every entry built here, so MainActivity parses Cine as the group
     * for these playlists.
     */
    static final String GROUP = "Cine";

    static String entry(String id, String name, String logo, String url) {
        // One #EXTINF line with tvg-id, tvg-logo and group-title and the name after the comma,
        // followed by the url line.
        return "#EXTINF:-1 tvg-id=\"" + id + "\" tvg-logo=\"" + logo + "\" group-title=\"" + GROUP + "\"," + name + "\n" + url + "\n";
    }

    /** count entries "Movie i", id "tti", logo on localhost, url "u--http://localhost/i.mp4". */
    static String entries(int count) {
        StringBuilder playlist = new StringBuilder();
        for (int i = 0; i < count; i++) {
            playlist.append(entry("tt" + i, "Movie " + i, "http://localhost/" + i + ".png", "u--http://localhost/" + i + ".mp4"));
        }
        return playlist.toString();
    }

    static MainActivity open(String folderType, String playlist) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "peliculas.m3u");
        // The parser skips the #EXTM3U header line, and this file name makes the adapters' file
        // name "peliculas".
        Files.write(file.toPath(), ("#EXTM3U\n" + playlist).getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        // A null folder type sends no extra, so MainActivity uses movies.
        if (folderType != null) {
            intent.putExtra("folder_type", folderType);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static View row(MainActivity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Idling runs pending layout so that holders exist; a position that is not laid out gives
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static int count(MainActivity activity, int listId) {
        // Counts adapter items, ad rows included, rather than views on screen.
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.item_name)).getText().toString();
    }

    static void offline() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes Utils.isNetworkAvailable return false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds or a few seconds pass; returns the condition. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of idling plus a 10 ms sleep, so roughly three seconds or more.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
