package com.qualador.peliculasyserieshd;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * The screen a tap on an item opens: shows the item's name and plays its url.
 */
public class ContinueActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continue);
        setTitle(getIntent().getStringExtra("Name"));
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("Url")));
        videoView.start();
    }
}
