/*
 * Checks that taps on "suh/" entries, from the list and from the slider, are resolved over HTTPS
 * before ContinueActivity starts. A server from UploadHdServer is started once on port 443 over a
 * temporary folder of empty video files and is stopped after all tests. Each tap waits for the
 * asynchronous start and checks that only one activity was queued.
 */
package com.qualador.peliculasyserieshd;

import static com.qualador.peliculasyserieshd.Screens.await;
import static com.qualador.peliculasyserieshd.Screens.entry;
import static com.qualador.peliculasyserieshd.Screens.open;
import static com.qualador.peliculasyserieshd.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import uploadhd.UploadHdServer;

/** Taps on "suh/" items, answered by the stand-in in stubs/uploadhd on this machine. */
// Conscrypt off: as the first security provider it breaks the JDK TLS that the stand-in serves.
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UploadHdTest {
    private static HttpsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        File folder = Files.createTempDirectory("uploadhd").toFile();
        // "both" has two 720p files and one original, "raw" has only an original, and there is no
        // "gone" folder.
        for (String file : new String[]{"both/720p/a.mp4", "both/720p/b.mp4", "both/original/c.mp4", "raw/original/d.mp4"}) {
            File video = new File(folder, file);
            video.getParentFile().mkdirs();
            video.createNewFile();
        }
        server = UploadHdServer.start(folder, 443);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static Intent tap(MainActivity activity, int listId, int position) throws Exception {
        row(activity, listId, position).performClick();
        // Resolution is asynchronous, so the test polls until an activity is queued; when none
        // arrives, the intent returned is null.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A second queued start would mean that one tap opened two screens.
        assertNull(shadowOf(activity).getNextStartedActivity());
        return intent;
    }

    @Test
    public void bothAdaptersOpenTheResolvedUrl() throws Exception {
        String encoded = "t.." + Base64.getEncoder().encodeToString("suh/both".getBytes());
        MainActivity activity = open("movies", entry("tt1", "Both", "", "u--suh/both") + entry("tt2", "Encoded", "", encoded));

        Intent fromList = tap(activity, R.id.list, 0);
        assertEquals(ContinueActivity.class.getName(), fromList.getComponent().getClassName());
        assertEquals("Both", fromList.getStringExtra("Name"));
        // For "both" the 720p file b.mp4 is chosen, even though an original file also exists.
        assertEquals("https://storage.uploadhd.com/both/720p/b.mp4", fromList.getStringExtra("Url"));
        // Slider row 1 is the "t.." entry, which decodes to "suh/both" and resolves the same way.
        assertEquals("https://storage.uploadhd.com/both/720p/b.mp4", tap(activity, R.id.slider, 1).getStringExtra("Url"));
    }

    @Test
    public void originalIsTheFallbackAndAnUnknownIdOpensNothing() throws Exception {
        MainActivity activity = open("movies", entry("tt1", "Raw", "", "u--suh/raw") + entry("tt2", "Gone", "", "suh/gone"));
        // Without a 720p folder, the original file d.mp4 is used.
        assertEquals("https://storage.uploadhd.com/raw/original/d.mp4", tap(activity, R.id.list, 0).getStringExtra("Url"));
        // An id with no folder on the server starts no activity, from either the list or the
        // slider; "suh/gone" has no prefix, so it is used as a plain url.
        assertEquals(null, tap(activity, R.id.list, 1));
        assertEquals(null, tap(activity, R.id.slider, 1));
    }
}
