package com.gartaria.app.host;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's speaker: Robolectric's own AudioTrack counts every frame written as played at once,
 * so a track ends as soon as it has loaded. Here the head moves at the track's sample rate on the
 * host's clock from play() until pause(), as a phone's does, and never passes what was written.
 */
@Implements(AudioTrack.class)
public class ShadowAudioTrackHost extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private boolean started;
    private long playedMs;
    private long sinceMs;

    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (started && track.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
            playedMs += now - sinceMs;
        }
        sinceMs = now;
    }

    @Override
    @Implementation
    protected void play() {
        advance();
        super.play();
        started = true;
    }

    @Implementation
    protected void native_pause() {
        advance();
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        playedMs = 0;
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        advance();
        long written = super.getPlaybackHeadPosition();
        int rate = track.getSampleRate();
        playedMs = Math.min(playedMs, written * 1000 / rate);
        return (int) (playedMs * rate / 1000);
    }
}
