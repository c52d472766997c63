/*
 * Drives the vertical list adapter through MainActivity. It checks the layout and image size
 * chosen per folder type, the ad rows inserted between items, search that ignores case and returns
 * one row for duplicate entries, the viewed marker stored in DatabaseHelper, what a tap sends to
 * ContinueActivity, and icons online and offline. Rows are read back through Screens, which idles
 * the main looper first. The ad test changes shared static state and restores it in a finally
 * block.
 */
package com.qualador.peliculasyserieshd;

import static com.qualador.peliculasyserieshd.Screens.GROUP;
import static com.qualador.peliculasyserieshd.Screens.await;
import static com.qualador.peliculasyserieshd.Screens.count;
import static com.qualador.peliculasyserieshd.Screens.entries;
import static com.qualador.peliculasyserieshd.Screens.entry;
import static com.qualador.peliculasyserieshd.Screens.name;
import static com.qualador.peliculasyserieshd.Screens.offline;
import static com.qualador.peliculasyserieshd.Screens.open;
import static com.qualador.peliculasyserieshd.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.qualador.peliculasyserieshd.adapters.PremiumItemsAdapter;
import com.qualador.peliculasyserieshd.db.DatabaseHelper;
import com.qualador.peliculasyserieshd.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class PremiumItemsAdapterTest {

    /**
     * Expected marker tint: the colour resource applied with SRC_IN, compared by equality against
     * the filter the adapter set.
     */
    private static PorterDuffColorFilter tint(Context context, int color) {
        return new PorterDuffColorFilter(context.getColor(color), PorterDuff.Mode.SRC_IN);
    }

    @Test
    public void bindsRowsPerFolderType() throws Exception {
        // Rows for movies use the layout tagged item_premium.
        MainActivity movies = open("movies", entries(3));
        View row = row(movies, R.id.list, 1);
        assertEquals("item_premium", row.getTag());
        assertEquals("Movie 1", name(row));
        int width = movies.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams image = row.findViewById(R.id.cimg).getLayoutParams();
        // The image spans the screen width and is width / 3 + 130 tall; at 480 pixels wide that is
        // 160 + 130 = 290, using integer division.
        assertEquals(width, image.width);
        assertEquals(width / 3 + 130, image.height);

        // The featured folder type picks its own layout tag.
        assertEquals("item_premium_featured", row(open("featured", entries(3)), R.id.list, 0).getTag());

        MainActivity series = open("series", entries(10));
        // Ten series entries give 11 rows. One ad row sits at position 8, so row 7 is still Movie
        // 7 and row 9 holds Movie 8.
        assertEquals(11, count(series, R.id.list));
        assertEquals("item_premium_lineal", row(series, R.id.list, 7).getTag());
        assertEquals("Movie 7", name(row(series, R.id.list, 7)));
        assertEquals("Movie 8", name(row(series, R.id.list, 9)));
    }

    @Test
    public void bannerRowsEveryEighthRowThenEverySixteenth() throws Exception {
        // Seventeen entries give 19 rows: ads at rows 8 and 16, items 0 to 7 at rows 0 to 7, items
        // 8 to 14 at rows 9 to 15, and items 15 and 16 at rows 17 and 18.
        MainActivity series = open("series", entries(17));
        assertEquals(19, count(series, R.id.list));
        ViewGroup ad = row(series, R.id.list, 8).findViewById(R.id.linearLayout_ad_adapter);
        // The ad row's first child is a TextView showing Ad.
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());
        assertEquals("Movie 14", name(row(series, R.id.list, 15)));
        assertTrue(row(series, R.id.list, 16).findViewById(R.id.linearLayout_ad_adapter) != null);
        MainActivity longer = open("series", entries(23));
        // Twenty-three entries add a third ad at row 24, giving 26 rows with Movie 22 last at row
        // 25.
        assertEquals(26, count(longer, R.id.list));
        assertEquals("Movie 22", name(row(longer, R.id.list, 25)));

        // LIST_AD_DELTA is a static field of the adapter; it is read by reflection so it can be
        // set back to 8 after the unlimited case.
        Field delta = PremiumItemsAdapter.class.getDeclaredField("LIST_AD_DELTA");
        delta.setAccessible(true);
        int limit = Constant.BANNER_ADS_LIMIT;
        // With BANNER_ADS_LIMIT at 0 the ads spread out: 17 entries give 18 rows, row 8 is Movie
        // 8, and the only ad is at row 16.
        Constant.BANNER_ADS_LIMIT = 0;
        try {
            MainActivity unlimited = open("series", entries(17));
            assertEquals(18, count(unlimited, R.id.list));
            assertEquals("Movie 8", name(row(unlimited, R.id.list, 8)));
            assertTrue(row(unlimited, R.id.list, 16).findViewById(R.id.linearLayout_ad_adapter) != null);
        } finally {
            Constant.BANNER_ADS_LIMIT = limit;
            delta.setInt(null, 8);
        }
    }

    @Test
    public void searchMatchesNamesIgnoringCaseWithoutDuplicates() throws Exception {
        // Three movies plus the same Other entry twice.
        String playlist = entries(3) + entry("x", "Other", "", "u--http://localhost/o.mp4") + entry("x", "Other", "", "u--http://localhost/o.mp4");
        MainActivity activity = open("movies", playlist);
        EditText search = activity.findViewById(R.id.search);
        // Filtering runs off the main thread; the list that the rows read changes only on publish.
        Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        filtering.setAccessible(true);
        filtering.invoke(((PremiumItemsAdapter) ((RecyclerView) activity.findViewById(R.id.list)).getAdapter()).getFilter(), "OTH");
        // performFiltering returns results without publishing them, so all 5 rows remain, the
        // duplicates included.
        assertEquals(5, count(activity, R.id.list));

        search.setText("OTH");
        // Both Other entries are equal M3UItems and "OTH" matches them regardless of case, yet
        // only one row results.
        assertTrue(await(() -> count(activity, R.id.list) == 1));
        assertEquals("Other", name(row(activity, R.id.list, 0)));
        // A match can start in the middle of a name: "vie 2" finds Movie 2.
        search.setText("vie 2");
        assertTrue(await(() -> count(activity, R.id.list) == 1));
        assertEquals("Movie 2", name(row(activity, R.id.list, 0)));
        search.setText("");
        // An empty query brings back every entry, the duplicate included.
        assertTrue(await(() -> count(activity, R.id.list) == 5));
    }

    @Test
    public void viewedMarkerTogglesAndIsKept() throws Exception {
        MainActivity activity = open("series", entries(2));
        ImageView marker = row(activity, R.id.list, 1).findViewById(R.id.img_viewed);
        DatabaseHelper database = new DatabaseHelper(activity);
        // A viewed row is stored under a title made of the folder type, group title and item name
        // joined by spaces, with the folder type as its type.
        String title = "series " + GROUP + " Movie 1";

        marker.performClick();
        // Tapping the marker stores the row and tints the marker with colorAccent.
        assertEquals(tint(activity, R.color.colorAccent), marker.getColorFilter());
        assertTrue(database.getViewedContent(title, "series"));
        // A fresh activity reads the same database, so its marker is tinted too.
        ImageView reopened = row(open("series", entries(2)), R.id.list, 1).findViewById(R.id.img_viewed);
        assertEquals(tint(activity, R.color.colorAccent), reopened.getColorFilter());
        RecyclerView list = activity.findViewById(R.id.list);
        PremiumItemsAdapter adapter = (PremiumItemsAdapter) list.getAdapter();
        PremiumItemsAdapter.ItemHolder viewedHolder = (PremiumItemsAdapter.ItemHolder) list.findViewHolderForAdapterPosition(1);
        // Binding position 0, which is not viewed, into the same holder resets the tint, so a
        // reused holder does not keep the previous row's state. Binding position 1 again restores
        // it before the next click.
        adapter.bindViewHolder(viewedHolder, 0);
        assertEquals(tint(activity, R.color.bar_icon_tint_color), marker.getColorFilter());
        adapter.bindViewHolder(viewedHolder, 1);

        // A second tap deletes the row and returns the tint to bar_icon_tint_color.
        marker.performClick();
        assertEquals(tint(activity, R.color.bar_icon_tint_color), marker.getColorFilter());
        assertFalse(database.getViewedContent(title, "series"));
    }

    @Test
    public void tapOpensContinueActivityWithDecodedUrl() throws Exception {
        String encoded = "t.." + Base64.getEncoder().encodeToString("http://localhost/secret.mp4".getBytes());
        MainActivity activity = open("movies", entries(1) + entry("tt9", "Encoded", "", encoded));

        row(activity, R.id.list, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContinueActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Movie 0", intent.getStringExtra("Name"));
        assertEquals("http://localhost/0.png", intent.getStringExtra("imageUrl"));
        // List taps send movies as the folder type, the path folder/group/name, the file name
        // without its extension, and the tvg-id as imdb_id.
        assertEquals("movies/" + GROUP + "/Movie 0", intent.getStringExtra("episode_name"));
        assertEquals("movies", intent.getStringExtra("folder_type"));
        assertEquals("peliculas", intent.getStringExtra("file_name"));
        assertEquals("tt0", intent.getStringExtra("imdb_id"));
        assertEquals("http://localhost/0.mp4", intent.getStringExtra("Url"));
        // Opening an item also records it as viewed.
        assertTrue(new DatabaseHelper(activity).getViewedContent("movies " + GROUP + " Movie 0", "movies"));

        row(activity, R.id.list, 1).performClick();
        // Row 1 carries a "t.." url, and the intent gets the decoded one.
        assertEquals("http://localhost/secret.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("Url"));
    }

    @Test
    public void featuredTapOpensAsMovieButListStaysFeatured() throws Exception {
        MainActivity activity = open("featured", entries(2));
        RecyclerView list = activity.findViewById(R.id.list);
        row(activity, R.id.list, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A featured list row opens as a movie: folder_type and file_name are both movies, not
        // featured and not the playlist name.
        assertEquals("movies", intent.getStringExtra("folder_type"));
        assertEquals("movies", intent.getStringExtra("file_name"));
        assertEquals("movies/" + GROUP + "/Movie 0", intent.getStringExtra("episode_name"));
        assertEquals("tt0", intent.getStringExtra("imdb_id"));

        // Setting the same adapter again rebinds the rows: the layout tag stays featured, and
        // after the tap the marker shows the item as viewed.
        list.setAdapter(list.getAdapter());
        View row = row(activity, R.id.list, 0);
        assertEquals("item_premium_featured", row.getTag());
        assertEquals(tint(activity, R.color.colorAccent), ((ImageView) row.findViewById(R.id.img_viewed)).getColorFilter());
    }

    @Test
    public void iconLoadsOnlineAndIsLetterTileOffline() throws Exception {
        ImageView online = row(open("movies", entries(1)), R.id.list, 0).findViewById(R.id.cimg);
        // Online, the http logo loads into a drawable that is not a letter tile.
        assertTrue(online.getDrawable() != null && !(online.getDrawable() instanceof TextDrawable));

        // With the active network cleared, the adapter falls back to a TextDrawable.
        offline();
        ImageView offline = row(open("movies", entries(1)), R.id.list, 0).findViewById(R.id.cimg);
        assertTrue(offline.getDrawable() instanceof TextDrawable);
    }
}
