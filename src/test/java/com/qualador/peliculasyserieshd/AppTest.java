/*
 * Runs the app's screens end to end under Robolectric: parsing a playlist into both lists,
 * searching, tapping a row, decoding each url format, and starting playback in ContinueActivity.
 */
package com.qualador.peliculasyserieshd;

import static com.qualador.peliculasyserieshd.Screens.await;
import static com.qualador.peliculasyserieshd.Screens.count;
import static com.qualador.peliculasyserieshd.Screens.entries;
import static com.qualador.peliculasyserieshd.Screens.name;
import static com.qualador.peliculasyserieshd.Screens.open;
import static com.qualador.peliculasyserieshd.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.VideoView;

import com.qualador.peliculasyserieshd.util.SecureRequestTokensGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void mainActivityListsFiltersAndOpensPlaylist() throws Exception {
        // With no folder_type extra the list falls back to movies, and three entries fill both the
        // slider and the list.
        MainActivity activity = open(null, entries(3));
        assertEquals(3, count(activity, R.id.slider));
        assertEquals(3, count(activity, R.id.list));

        ((EditText) activity.findViewById(R.id.search)).setText("movie 2");
        // Filtering publishes its results later, so the test polls; "movie 2" matches "Movie 2"
        // regardless of case.
        assertEquals(true, await(() -> count(activity, R.id.list) == 1));
        assertEquals(3, count(activity, R.id.slider));
        // Position 0 of the filtered list is Movie 2, so the intent carries that item's name and
        // decoded url.
        row(activity, R.id.list, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Movie 2", intent.getStringExtra("Name"));
        assertEquals("http://localhost/2.mp4", intent.getStringExtra("Url"));
    }

    @Test
    public void playlistRules() throws Exception {
        // The first entry has no attributes and an #EXTVLCOPT line before its url; the second has
        // a comma inside group-title and a "u--" url.
        String playlist = "#EXTINF:-1,Bare\n#EXTVLCOPT:http-user-agent=x\nhttp://localhost/bare.mp4\n"
                + "#EXTINF:-1 tvg-id=\"tt7\" group-title=\"Drama, Cine\",Last part\nu--http://localhost/7.mp4\n";
        MainActivity activity = open(null, playlist);
        assertEquals(2, count(activity, R.id.list));
        row(activity, R.id.list, 0).performClick();
        Intent bare = shadowOf(activity).getNextStartedActivity();
        assertEquals("Bare", bare.getStringExtra("Name"));
        // Missing tvg-logo and tvg-id become empty strings. The group title comes from the first
        // entry, which has none, so the middle part of "movies//Bare" is empty.
        assertEquals("", bare.getStringExtra("imageUrl"));
        assertEquals("", bare.getStringExtra("imdb_id"));
        assertEquals("movies//Bare", bare.getStringExtra("episode_name"));
        assertEquals("http://localhost/bare.mp4", bare.getStringExtra("Url"));
        // Only the text after the last comma becomes the name.
        assertEquals("Last part", name(row(activity, R.id.list, 1)));

        // Built without an intent, so there is no data and both lists stay empty.
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, count(empty, R.id.slider));
        assertEquals(0, count(empty, R.id.list));
    }

    @Test
    public void decodeHashReadsEachUrlFormat() {
        // The Base64, prefixed and plain forms all decode to the same url, and no Context is
        // needed.
        assertEquals("http://localhost/a.mp4", SecureRequestTokensGenerator.decodeHash("t..aHR0cDovL2xvY2FsaG9zdC9hLm1wNA==", null));
        assertEquals("http://localhost/a.mp4", SecureRequestTokensGenerator.decodeHash("u--http://localhost/a.mp4", null));
        assertEquals("http://localhost/a.mp4", SecureRequestTokensGenerator.decodeHash("http://localhost/a.mp4", null));
    }

    @Test
    public void continueActivityShowsNameAndPlaysUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContinueActivity.class)
                .putExtra("Name", "Movie 0").putExtra("Url", "http://localhost/0.mp4");
        ContinueActivity activity = Robolectric.buildActivity(ContinueActivity.class, intent).setup().get();
        assertEquals("Movie 0", activity.getTitle().toString());
        // The shadow shows that the url was set and start was called.
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        assertEquals("http://localhost/0.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
