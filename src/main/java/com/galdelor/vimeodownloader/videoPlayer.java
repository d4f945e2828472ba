/*
 * Plays the video at the link in the "vid" extra, with the standard playback controls.
 */
package com.galdelor.vimeodownloader;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sawapps.video.downloader.R;

public class videoPlayer extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        VideoView videoView = (VideoView) findViewById(R.id.videoview);
        MediaController controller = new MediaController(this);
        // Anchoring to the VideoView places the play/pause and seek bar over the video when it is
        // touched.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // The extra may be a file path or a network link; Uri.parse accepts either form.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("vid")));
        // VideoView defers the start until the media is prepared, so calling it right after
        // setVideoURI is enough.
        videoView.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, which arrives as android.R.id.home, closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
