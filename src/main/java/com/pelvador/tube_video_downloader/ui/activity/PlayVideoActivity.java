/*
 * Plays the video at the path or URL in the "videoPathKey" extra in a VideoView that fills the
 * screen and starts at once, with a MediaController for pause and seek.
 */
package com.pelvador.tube_video_downloader.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the "videoPathKey" extra, with playback controls.
 */
public class PlayVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);

        MediaController mediaController = new MediaController(this);
        // Anchoring places the controller's bar over the video view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(getIntent().getStringExtra("videoPathKey"));
        videoView.start();
    }
}
