/*
 * Checks how the slider adapter binds rows, chooses between a loaded icon and a letter tile, adds
 * rows in lineal mode, and what a tap on a slider row sends to ContinueActivity.
 */
package com.qualador.peliculasyserieshd;

import static com.qualador.peliculasyserieshd.Screens.GROUP;
import static com.qualador.peliculasyserieshd.Screens.GROUP;
import static com.qualador.peliculasyserieshd.Screens.entries;
import static com.qualador.peliculasyserieshd.Screens.entry;
import static com.qualador.peliculasyserieshd.Screens.name;
import static com.qualador.peliculasyserieshd.Screens.offline;
import static com.qualador.peliculasyserieshd.Screens.open;
import static com.qualador.peliculasyserieshd.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.qualador.peliculasyserieshd.adapters.PremiumItemAdapterSlider;
import com.qualador.peliculasyserieshd.items.M3UItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumItemAdapterSliderTest {

    /**
     * Icon view of a slider row, found by the id cimg.
     */
    private static ImageView icon(MainActivity activity, int position) {
        return row(activity, R.id.slider, position).findViewById(R.id.cimg);
    }

    @Test
    public void bindsSliderRowsWithGlideIconsOrLetterTiles() throws Exception {
        // Row 0 has an http logo, row 1 an empty logo, and row 2 a bare file name as its logo.
        String playlist = entries(1) + entry("tt1", "no logo", "", "u--http://localhost/1.mp4")
                + entry("tt2", "local logo", "logo.png", "u--http://localhost/2.mp4");
        MainActivity activity = open(null, playlist);
        View row = row(activity, R.id.slider, 0);
        assertEquals("Movie 0", name(row));
        // Slider rows have no img_viewed view.
        assertNull(row.findViewById(R.id.img_viewed));
        // Only the http logo is loaded as a real image; the empty logo and the bare logo both fall
        // back to a TextDrawable.
        assertFalse(icon(activity, 0).getDrawable() instanceof TextDrawable);
        assertTrue(icon(activity, 1).getDrawable() instanceof TextDrawable);
        assertTrue(icon(activity, 2).getDrawable() instanceof TextDrawable);

        // With no active network, even the http logo gets a letter tile.
        offline();
        assertTrue(icon(open(null, playlist), 0).getDrawable() instanceof TextDrawable);

        // With the type "series", 23 items give 26 slider rows, the same count the list gives for
        // 23 series entries.
        List<M3UItem> items = new ArrayList<>();
        for (int i = 0; i < 23; i++) {
            items.add(new M3UItem("tt" + i, "Movie " + i, "", "u--http://localhost/" + i + ".mp4"));
        }
        PremiumItemAdapterSlider lineal = new PremiumItemAdapterSlider(activity);
        lineal.update(items, "series", "peliculas", GROUP, "series");
        assertEquals(26, lineal.getItemCount());
    }

    @Test
    public void tapOpensContinueActivityWithDecodedUrl() throws Exception {
        // Builds a "t.." url from the Base64 of a plain url, so the tap has to decode it.
        String encoded = "t.." + Base64.getEncoder().encodeToString("http://localhost/secret.mp4".getBytes());
        MainActivity activity = open(null, entries(1) + entry("tt9", "Encoded", "", encoded));

        row(activity, R.id.slider, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContinueActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Movie 0", intent.getStringExtra("Name"));
        assertEquals("http://localhost/0.png", intent.getStringExtra("imageUrl"));
        // Slider intents put "featured" in folder_type and in the episode path, and the playlist
        // file name "peliculas" in file_name. Unlike list taps, they carry no imdb_id.
        assertEquals("featured/" + GROUP + "/Movie 0", intent.getStringExtra("episode_name"));
        assertEquals("featured", intent.getStringExtra("folder_type"));
        assertEquals("peliculas", intent.getStringExtra("file_name"));
        assertFalse(intent.hasExtra("imdb_id"));
        assertEquals("http://localhost/0.mp4", intent.getStringExtra("Url"));

        // Row 1 is the encoded entry, and its intent holds the decoded url.
        row(activity, R.id.slider, 1).performClick();
        assertEquals("http://localhost/secret.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("Url"));
    }
}
