/*
 * Keeps a media-style foreground notification and a MediaSessionCompat in step with the playback
 * state that MusicSearchActivity holds in static members. The static helpers start the service
 * with an update action, or stop it when there is no active playback. onStartCommand handles the
 * notification's button intents, while the session callback handles media buttons. Both forward
 * the request to MusicSearchActivity and then rebuild the notification from the active track and
 * playing flag. The session is created in onCreate and released in onDestroy, and
 * buildNotification writes to it, so a notification can only be built between those two calls.
 */
package com.gartaria.app.music;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.gartaria.app.R;
import com.gartaria.app.activity.MusicPlayerActivity;
import com.gartaria.app.activity.MusicSearchActivity;

/**
 * Foreground service that mirrors the music playback state inside Android's
 * notification shade. The notification is rebuilt on each update so that the action
 * buttons (play/pause/next/previous) remain in sync with the current playback.
 */
public class MusicPlaybackService extends Service {

    private static final String CHANNEL_ID = "music_playback_channel";
    /**
     * The bare placeholder and the full notification share this ID, so each startForeground call
     * replaces one notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 13852;

    /**
     * UPDATE is also the fallback in onStartCommand when the intent or its action is null.
     */
    private static final String ACTION_UPDATE = "com.gartaria.app.music.action.UPDATE";
    private static final String ACTION_PLAY_PAUSE = "com.gartaria.app.music.action.PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.gartaria.app.music.action.NEXT";
    private static final String ACTION_PREVIOUS = "com.gartaria.app.music.action.PREVIOUS";
    private static final String ACTION_STOP = "com.gartaria.app.music.action.STOP";

    private MediaSessionCompat mediaSession;

    /**
     * With no active playback the service is stopped rather than started, so
     * startForegroundService is only called when a track can be shown.
     */
    public static void startOrUpdate(Context context) {
        Context appContext = context.getApplicationContext();
        if (!MusicSearchActivity.hasActivePlayback()) {
            stop(appContext);
            return;
        }
        Intent intent = new Intent(appContext, MusicPlaybackService.class).setAction(ACTION_UPDATE);
        ContextCompat.startForegroundService(appContext, intent);
    }

    /**
     * Makes the same playback check as startOrUpdate, so both calls reach the same outcome; the
     * only difference is that stop gets the caller's context here.
     */
    public static void updateNotification(Context context) {
        if (!MusicSearchActivity.hasActivePlayback()) {
            stop(context);
            return;
        }
        startOrUpdate(context);
    }

    /**
     * stopService has no effect when the service is not running, so this can be called at any
     * time.
     */
    public static void stop(Context context) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, MusicPlaybackService.class);
        appContext.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        // Created before any onStartCommand runs, because buildNotification sets metadata and
        // state on this session and reads its token.
        mediaSession = new MediaSessionCompat(this, "MusicPlaybackService");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            // onPlay and onPause both go to the same toggle, so the result depends on the current
            // playing state, not on which callback fired.
            @Override
            public void onPlay() {
                MusicSearchActivity.togglePlaybackGlobal();
                updateForegroundNotification();
            }

            @Override
            public void onPause() {
                MusicSearchActivity.togglePlaybackGlobal();
                updateForegroundNotification();
            }

            @Override
            public void onSkipToNext() {
                MusicSearchActivity.requestPlayNext(true);
                updateForegroundNotification();
            }

            @Override
            public void onSkipToPrevious() {
                MusicSearchActivity.requestPlayPrevious();
                updateForegroundNotification();
            }

            @Override
            public void onStop() {
                stopSelfWithNotification();
            }
        });
        // An active session is required for the system to deliver media button events to the
        // callback above.
        mediaSession.setActive(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after START_STICKY delivers a null intent, which is treated as a plain
        // refresh.
        String action = intent != null && intent.getAction() != null ? intent.getAction() : ACTION_UPDATE;

        // Play/pause, next and previous fall through to the rebuild below. For example, tapping
        // pause while playing toggles isPlaying to false, and the new notification shows the play
        // icon and is no longer ongoing.
        if (ACTION_PLAY_PAUSE.equals(action)) {
            MusicSearchActivity.togglePlaybackGlobal();
        } else if (ACTION_NEXT.equals(action)) {
            MusicSearchActivity.requestPlayNext(true);
        } else if (ACTION_PREVIOUS.equals(action)) {
            MusicSearchActivity.requestPlayPrevious();
        } else if (ACTION_STOP.equals(action)) {
            // Playback is halted first, then the service goes, and NOT_STICKY keeps the system
            // from restarting it.
            MusicSearchActivity.stopPlaybackGlobal();
            stopSelfWithNotification();
            return START_NOT_STICKY;
        }

        MusicSearchActivity.MusicTrack track = MusicSearchActivity.getActiveTrack();
        // With no active track, or without notification permission on Android 13+, the service
        // stops instead of posting. A start by startForegroundService must still reach
        // startForeground, so a bare notification is given first and goes with the service.
        if (track == null || !hasNotificationPermission(this)) {
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_icon_music).build());
            stopSelfWithNotification();
            return START_NOT_STICKY;
        }

        startForeground(NOTIFICATION_ID, buildNotification(track));
        // STICKY lets the system recreate the service, which then arrives here with a null intent
        // and rebuilds from the current track.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        // Removes the notification even if stopSelf was reached without stopSelfWithNotification.
        stopForeground(true);
    }

    /**
     * Calling startForeground again with the same ID updates the posted notification in place. A
     * track that vanished between actions stops the service.
     */
    private void updateForegroundNotification() {
        MusicSearchActivity.MusicTrack track = MusicSearchActivity.getActiveTrack();
        if (track == null) {
            stopSelfWithNotification();
            return;
        }
        startForeground(NOTIFICATION_ID, buildNotification(track));
    }

    private void stopSelfWithNotification() {
        // The notification is removed before the service stops, so it is not left behind in the
        // shade.
        stopForeground(true);
        stopSelf();
    }

    private Notification buildNotification(MusicSearchActivity.MusicTrack track) {
        // This flag sets the session state, the play/pause icon and label, and whether the
        // notification is ongoing.
        boolean playing = MusicSearchActivity.isPlaying();
        Bitmap artwork = track.getCoverBitmap();
        if (artwork == null) {
            artwork = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon_music);
        }

        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.getArtist())
                .build());
        // The action bitmask tells controllers which transport controls are supported. The
        // position is reported as unknown, since the service does not track it, and speed 1
        // applies only while playing.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                        PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                        1f)
                .build());

        Intent openIntent = MusicPlayerActivity.createIntent(this);
        // CLEAR_TOP with SINGLE_TOP brings an existing player activity to the front and delivers
        // the intent to it, instead of stacking a new instance.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each PendingIntent uses its own request code (100 to 104). FLAG_IMMUTABLE is required on
        // Android 12 and later, and UPDATE_CURRENT refreshes any extras from createIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                100,
                openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PendingIntent playPauseIntent = PendingIntent.getService(this,
                101,
                new Intent(this, MusicPlaybackService.class).setAction(ACTION_PLAY_PAUSE),
                PendingIntent.FLAG_IMMUTABLE);
        PendingIntent nextIntent = PendingIntent.getService(this,
                102,
                new Intent(this, MusicPlaybackService.class).setAction(ACTION_NEXT),
                PendingIntent.FLAG_IMMUTABLE);
        PendingIntent prevIntent = PendingIntent.getService(this,
                103,
                new Intent(this, MusicPlaybackService.class).setAction(ACTION_PREVIOUS),
                PendingIntent.FLAG_IMMUTABLE);
        // Fires when the user dismisses the notification, which setOngoing allows only while
        // paused, and leads to the ACTION_STOP branch.
        PendingIntent deleteIntent = PendingIntent.getService(this,
                104,
                new Intent(this, MusicPlaybackService.class).setAction(ACTION_STOP),
                PendingIntent.FLAG_IMMUTABLE);

        // The order of addAction calls fixes the indices 0, 1 and 2 that
        // setShowActionsInCompactView uses, so reordering these changes the compact layout.
        NotificationCompat.Action previousAction = new NotificationCompat.Action(
                R.drawable.ic_player_prev,
                getString(R.string.music_player_prev),
                prevIntent);
        NotificationCompat.Action playPauseAction = new NotificationCompat.Action(
                playing ? R.drawable.ic_player_pause : R.drawable.ic_player_play,
                getString(playing ? R.string.music_player_button_pause : R.string.music_player_button_play),
                playPauseIntent);
        NotificationCompat.Action nextAction = new NotificationCompat.Action(
                R.drawable.ic_player_next,
                getString(R.string.music_player_next),
                nextIntent);

        // OnlyAlertOnce stops the frequent rebuilds from re-alerting. The notification is ongoing
        // only while playing, so a paused one can be swiped away.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_icon_music)
                .setContentTitle(track.getTitle())
                .setContentText(track.getArtist())
                .setLargeIcon(artwork)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setOnlyAlertOnce(true)
                .setOngoing(playing)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(previousAction)
                .addAction(playPauseAction)
                .addAction(nextAction)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2)
                        .setShowCancelButton(false))
                .build();
    }

    private void createNotificationChannel() {
        // Channels exist only from Android 8.0. Creating an existing channel again leaves its
        // importance alone and only updates its name and description.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                getString(R.string.music_player_notification_channel),
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(getString(R.string.music_player_notification_channel_desc));
        manager.createNotificationChannel(channel);
    }

    private static boolean hasNotificationPermission(Context context) {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13, so earlier versions
        // always count as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }
}
