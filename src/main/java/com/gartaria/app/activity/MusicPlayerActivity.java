/*
 * Mirrors the active track's state by polling every half second while visible, rather than
 * listening for player events. The ticker posts render, which reads the active track and player
 * from MusicSearchActivity's static members. render redraws track details only when the track
 * object changes, and refreshes the buttons, seek bar and time labels on every tick. Button taps
 * and seeks go back to MusicSearchActivity or its player, and the page closes itself once no track
 * is active.
 */
package com.gartaria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.exoplayer.ExoPlayer;

import com.gartaria.app.R;
import com.gartaria.app.util.HotkpImageLoader;

import java.util.Locale;

/**
 * The full player page for the active track, opened from the mini bar and the notification; it
 * drives playback through MusicSearchActivity's static calls.
 */
public class MusicPlayerActivity extends AppCompatActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after each render, so it keeps running until onPause removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            render();
            handler.postDelayed(this, 500);
        }
    };

    private TextView titleView;
    private TextView artistView;
    private TextView qualityView;
    private TextView lyricView;
    private TextView currentTimeView;
    private TextView durationView;
    private ImageView coverView;
    private ImageButton playPauseButton;
    private ImageButton modeButton;
    private SeekBar progress;
    /**
     * The track last drawn. It is compared by reference, so titles, lyrics and cover are set once
     * per track and not on every tick.
     */
    private MusicSearchActivity.MusicTrack shownTrack;

    public static Intent createIntent(Context context) {
        return new Intent(context, MusicPlayerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_music_player);
        titleView = findViewById(R.id.playerTitle);
        artistView = findViewById(R.id.playerArtist);
        qualityView = findViewById(R.id.playerQuality);
        lyricView = findViewById(R.id.playerLyricPreview);
        currentTimeView = findViewById(R.id.playerCurrentTime);
        durationView = findViewById(R.id.playerDuration);
        coverView = findViewById(R.id.playerCover);
        playPauseButton = findViewById(R.id.playerPlayPause);
        modeButton = findViewById(R.id.playerModeButton);
        progress = findViewById(R.id.playerProgress);
        findViewById(R.id.playerBackButton).setOnClickListener(v -> finish());
        findViewById(R.id.playerPrev).setOnClickListener(v -> MusicSearchActivity.requestPlayPrevious());
        findViewById(R.id.playerNext).setOnClickListener(v -> MusicSearchActivity.requestPlayNext(true));
        // Renders straight after the toggle so the icon flips without waiting up to 500 ms for the
        // next tick.
        playPauseButton.setOnClickListener(v -> {
            MusicSearchActivity.togglePlaybackGlobal();
            render();
        });
        modeButton.setOnClickListener(v -> {
            MusicSearchActivity.cyclePlaybackMode();
            render();
        });
        findViewById(R.id.playerDownload).setOnClickListener(v -> MusicSearchActivity.downloadActiveTrack());
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only when the thumb is released, not on every progress change during a drag.
            // With no active player the drag is ignored, and the next tick snaps the bar back.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ExoPlayer player = MusicSearchActivity.getActivePlayer();
                if (player != null) {
                    player.seekTo(seekBar.getProgress());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started in onResume and removed in onPause, so polling runs only while the page is in
        // the foreground and is never posted twice.
        handler.post(ticker);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(ticker);
    }

    private void render() {
        MusicSearchActivity.MusicTrack track = MusicSearchActivity.getActiveTrack();
        // With no active track there is nothing to show, so the page closes; the ticker is stopped
        // by the onPause that follows.
        if (track == null) {
            finish();
            return;
        }
        if (track != shownTrack) {
            shownTrack = track;
            titleView.setText(track.getTitle());
            artistView.setText(track.getArtist());
            qualityView.setText(track.getQuality());
            lyricView.setText(TextUtils.isEmpty(track.getLyrics()) ? getString(R.string.music_download_no_lyrics) : track.getLyrics());
            // An in-memory cover bitmap takes priority over the URL; the URL load uses the music
            // icon as its placeholder and error image.
            if (track.getCoverBitmap() != null) {
                coverView.setImageBitmap(track.getCoverBitmap());
            } else {
                HotkpImageLoader.load(coverView, track.getCoverUrl(), builder -> builder.placeholder(R.drawable.ic_icon_music)
                        .error(R.drawable.ic_icon_music));
            }
        }
        boolean playing = MusicSearchActivity.isPlaying();
        playPauseButton.setImageResource(playing ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
        playPauseButton.setContentDescription(getString(playing ? R.string.music_player_button_pause : R.string.music_player_button_play));
        modeButton.setImageResource(MusicSearchActivity.getPlaybackModeIconRes());
        modeButton.setContentDescription(getString(MusicSearchActivity.getPlaybackModeLabelRes()));
        ExoPlayer player = MusicSearchActivity.getActivePlayer();
        // ExoPlayer reports a negative duration while it is unknown, so it is clamped to 0, which
        // leaves an empty seek bar and "0:00".
        long duration = player == null ? 0 : Math.max(0, player.getDuration());
        long position = player == null ? 0 : player.getCurrentPosition();
        // Milliseconds are cast to int for the seek bar, which holds for any track shorter than
        // about 24 days.
        progress.setMax((int) duration);
        progress.setProgress((int) position);
        currentTimeView.setText(format(position));
        durationView.setText(format(duration));
    }

    /**
     * Formats whole seconds as minutes and two-digit seconds: 125000 ms gives 125 s and "2:05".
     * Minutes do not roll into hours, so 3725000 ms gives "62:05".
     */
    private static String format(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}
