/*
 * Plays one video URL full screen with a media3 ExoPlayer and a custom controller layout. The
 * static open method packs the URL, title and optional referer into extras. onCreate reads them
 * back and builds an HTTP data source that sends the referer as a Referer header when one is
 * given. It then starts playback at once. The controller's play and pause buttons swap visibility
 * as the player's play-when-ready state changes, and the player is released when the activity is
 * destroyed.
 */
package com.gartaria.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import com.gartaria.app.R;
import com.gartaria.app.databinding.ViewFullscreenPlayerControllerBinding;

import java.util.Collections;

/**
 * Plays a video from its URL full screen; the controller's back button closes it.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * Extra keys written by open and read in onCreate; both must use the same names.
     */
    private static final String EXTRA_URL = "extra_video_url";
    private static final String EXTRA_TITLE = "extra_video_title";
    private static final String EXTRA_REFERER = "extra_video_referer";

    private ExoPlayer player;

    /** Opens the player; the referer, when given, is sent with the video's requests. */
    public static void open(Context context, String url, String title, @Nullable String referer) {
        Intent intent = new Intent(context, VideoPlayerActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_REFERER, referer);
        // Starting an activity from a Context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        String referer = getIntent().getStringExtra(EXTRA_REFERER);
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory();
        // A null or empty referer sends no Referer header at all.
        if (!TextUtils.isEmpty(referer)) {
            http.setDefaultRequestProperties(Collections.singletonMap("Referer", referer));
        }
        // The data source goes into the media source factory, so every request for this media
        // carries the header.
        player = new ExoPlayer.Builder(this).setMediaSourceFactory(new DefaultMediaSourceFactory(http)).build();
        PlayerView playerView = findViewById(R.id.player_view);
        playerView.setPlayer(player);
        ViewGroup controller = playerView.findViewById(androidx.media3.ui.R.id.exo_controller);
        // Binds the custom controller views through the first child of the exo_controller view.
        // That child must be the root of the fullscreen controller layout.
        ViewFullscreenPlayerControllerBinding controls = ViewFullscreenPlayerControllerBinding.bind(controller.getChildAt(0));
        controls.controllerTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));
        controls.controllerBack.setOnClickListener(v -> finish());
        controls.exoPlay.setOnClickListener(v -> player.play());
        controls.exoPause.setOnClickListener(v -> player.pause());
        // Exactly one of the two buttons is visible: pause while the player wants to play, and
        // play otherwise.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                controls.exoPlay.setVisibility(playWhenReady ? View.GONE : View.VISIBLE);
                controls.exoPause.setVisibility(playWhenReady ? View.VISIBLE : View.GONE);
            }
        });
        // The media must be set and prepared before play has anything to start.
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra(EXTRA_URL)));
        player.prepare();
        player.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player must not be used after release.
        player.release();
    }
}
