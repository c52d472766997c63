/*
 * Reads the M3U file named by the launching intent's data into a list of M3UItem, then shows that
 * same list twice: in a horizontal slider whose adapter is always given the folder type
 * "featured", and in a vertical list that uses the intent's folder type. Both adapters receive the
 * file name without its extension and the group title found while parsing, so readPlaylist must
 * finish before either update call. Typing in the search box filters only the vertical list, and
 * the slider keeps every entry.
 */
package com.qualador.peliculasyserieshd;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualador.peliculasyserieshd.adapters.PremiumItemAdapterSlider;
import com.qualador.peliculasyserieshd.adapters.PremiumItemsAdapter;
import com.qualador.peliculasyserieshd.items.M3UItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens the M3U playlist given as the intent's data in a slider of featured items and in a list
 * whose folder type comes from the extra "folder_type" ("movies" when absent).
 */
public class MainActivity extends Activity {
    /**
     * Group title of the first complete playlist entry; it stays "" when there is no data, no
     * complete entry, or no group-title attribute on that entry.
     */
    private String groupTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Uri data = getIntent().getData();
        // Without intent data both adapters get an empty list. readPlaylist also sets groupTitle
        // as a side effect, and the update calls below read it afterwards.
        List<M3UItem> items = data == null ? new ArrayList<>() : readPlaylist(data);
        String folderType = getIntent().getStringExtra("folder_type");
        if (folderType == null) {
            folderType = "movies";
        }
        String fileName = "";
        if (data != null && data.getLastPathSegment() != null) {
            // Drops the last dot and everything after it: "peliculas.m3u" becomes "peliculas",
            // "a.b.m3u" becomes "a.b", and a name without a dot is kept whole.
            fileName = data.getLastPathSegment().replaceFirst("\\.[^.]*$", "");
        }

        RecyclerView slider = findViewById(R.id.slider);
        slider.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        PremiumItemAdapterSlider sliderAdapter = new PremiumItemAdapterSlider(this);
        slider.setAdapter(sliderAdapter);
        sliderAdapter.update(items, "featured", fileName, groupTitle, "featured");

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        PremiumItemsAdapter listAdapter = new PremiumItemsAdapter(this);
        listAdapter.update(items, folderType, fileName, groupTitle, folderType);
        list.setAdapter(listAdapter);

        EditText search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the list adapter is filtered, so a search leaves the slider's count
                // unchanged.
                listAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Each #EXTINF line makes one item: tvg-id, tvg-logo, the name after the last comma, and the
     * url on the next line that is not a # line. The first entry's group-title is kept.
     */
    private List<M3UItem> readPlaylist(Uri data) {
        List<M3UItem> items = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(data)))) {
            String info = null;
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming lets an indented tag or url line still match the checks below.
                line = line.trim();
                if (line.startsWith("#EXTINF")) {
                    // A second #EXTINF before any url replaces the first. Other # lines between
                    // the info and its url, such as #EXTVLCOPT or the #EXTM3U header, are skipped
                    // without clearing info, and a url line with no pending info is ignored.
                    info = line;
                } else if (info != null && !line.isEmpty() && !line.startsWith("#")) {
                    // The group title is taken only while the list is empty, so later entries with
                    // other groups do not change it.
                    if (items.isEmpty()) {
                        groupTitle = attribute(info, "group-title");
                    }
                    // Taking the text after the last comma keeps commas inside attributes out of
                    // the name: group-title="Drama, Cine",Last part gives "Last part". With no
                    // comma, lastIndexOf returns -1 and the whole line becomes the name.
                    String name = info.substring(info.lastIndexOf(',') + 1).trim();
                    items.add(new M3UItem(attribute(info, "tvg-id"), name, attribute(info, "tvg-logo"), line));
                    // Clearing info means a second url line after one #EXTINF makes no second
                    // item.
                    info = null;
                }
            }
        } catch (IOException | RuntimeException e) {
            // An IOException or RuntimeException is only logged, and the entries parsed before it
            // are still returned.
            Log.d("PLAYLIST", e.toString());
        }
        return items;
    }

    private static String attribute(String info, String name) {
        // Matches the first name="..." pair: tvg-id="tt7" gives "tt7", while a missing attribute,
        // or one without quotes, gives "".
        Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(info);
        return matcher.find() ? matcher.group(1) : "";
    }
}
