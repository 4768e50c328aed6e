package com.gartaria.app.activity;

import android.content.Context;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.exoplayer.ExoPlayer;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.music.MusicDownloadManagerController;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

public class MusicSearchActivity extends AppCompatActivity {

    /**
     * Sources, caches, queue and history are static and shared by every instance of this activity,
     * and they outlive any single instance.
     */
    private static final List<MusicApiSource> sources = new ArrayList<>();
    private static final Map<String, MusicApiSource> sourceLookup = new LinkedHashMap<>();
    private static final LinkedHashMap<String, CachedResult> searchCache = new LinkedHashMap<>();
    /**
     * This pool is static and is not shut down in onDestroy, so random fetches started without an
     * activity keep running after it is gone.
     */
    private static final ExecutorService randomAudioExecutor = Executors.newFixedThreadPool(4);

    private static final List<MusicTrack> playbackQueue = new ArrayList<>();
    private static final ArrayDeque<MusicTrack> randomBackStack = new ArrayDeque<>();
    private static final ArrayDeque<MusicTrack> randomForwardStack = new ArrayDeque<>();
    private static final PlaybackStateStore playbackStateStore = new PlaybackStateStore();
    private static final List<File> downloadFiles = new ArrayList<>();

    private static PlaybackContextType playbackContext = PlaybackContextType.NONE;
    /**
     * -1 means no entry has been played yet in that context. The next/previous arithmetic below
     * relies on this value.
     */
    private static int playbackQueueIndex = -1;
    private static int playlistTrackIndex = -1;
    private static int downloadFileIndex = -1;

    private static WeakReference<MusicSearchActivity> activeInstance;

    private MusicTrackAdapter trackAdapter;
    private MusicDownloadManagerController embeddedDownloadController;
    private MusicSourceAdapter sourceAdapter;
    private int selectedIndex = 0;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static MusicTrack nowPlaying;

    private final List<RandomAudioCard> randomCards = new ArrayList<>();
    private static RandomAudioType playbackRandomType = null;

    private static ExoPlayer player;
    private static PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;
    private static ImportedPlaylist activePlaylist;

    /**
     * A snapshot of an imported playlist, used by the PLAYLIST playback context.
     * playlistTrackIndex indexes into tracks.
     */
    private static final class ImportedPlaylist {
        final PlaylistProvider provider;
        final String playlistId;
        final String name;
        final List<PlaylistSong> tracks;
        final long importedAt;

        ImportedPlaylist(PlaylistProvider provider, String playlistId, @Nullable String name, List<PlaylistSong> tracks, long importedAt) {
            this.provider = provider;
            this.playlistId = playlistId;
            // A null or empty name falls back to the playlist id, so the name is never empty when
            // the id is not.
            this.name = !TextUtils.isEmpty(name) ? name : playlistId;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    /**
     * This decides which source next/previous step through. NONE leads to the unsupported-source
     * toast.
     */
    private enum PlaybackContextType {
        NONE,
        SEARCH_RESULTS,
        RANDOM_FEED,
        DOWNLOADS,
        PLAYLIST
    }

    private static boolean playPreviousInternalStatic(@Nullable MusicSearchActivity activity) {
        switch (playbackContext) {
            case SEARCH_RESULTS:
                // An empty queue is refilled from the saved search before stepping back. Only when
                // restoring fails does the user see the no-previous toast.
                if (playbackQueue.isEmpty() && !restoreSearchQueue()) {
                    if (activity != null) {
                        activity.showNoPreviousTrackToast();
                    }
                    return false;
                }
                if (playbackMode == PlaybackMode.LOOP) {
                    restartCurrentTrackGlobal();
                    return true;
                }
                final int queueCount = playbackQueue.size();
                int previousIndex;
                if (playbackMode == PlaybackMode.SHUFFLE) {
                    // A single-entry queue restarts the current track instead of looking for a
                    // different index.
                    if (queueCount <= 1) {
                        restartCurrentTrackGlobal();
                        return true;
                    }
                    // The loop ends only because the queue holds at least two entries here. Each
                    // draw misses the current index with probability at least one half. If
                    // playbackQueueIndex is -1 or out of range, the first draw is always accepted.
                    do {
                        previousIndex = ThreadLocalRandom.current().nextInt(playbackQueue.size());
                    } while (previousIndex == playbackQueueIndex);
                } else {
                    // Unlike downloads and playlists, search results do not wrap: from index 0
                    // this gives -1 and the range check below reports that there is no previous
                    // track.
                    previousIndex = playbackQueueIndex - 1;
                }
                if (previousIndex < 0 || previousIndex >= playbackQueue.size()) {
                    if (activity != null) {
                        activity.showNoPreviousTrackToast();
                    }
                    return false;
                }
                return playTrackAtQueueIndexInternal(previousIndex, activity);
            case RANDOM_FEED:
                if (randomBackStack.isEmpty()) {
                    if (activity != null) {
                        activity.showNoPreviousTrackToast();
                    }
                    return false;
                }
                // The random feed is an undo/redo history. Going back pushes the current track
                // onto the forward stack, so "next" can return to it without fetching again.
                MusicTrack previous = randomBackStack.pop();
                if (nowPlaying != null) {
                    randomForwardStack.push(nowPlaying);
                }
                // In the random feed the queue always holds exactly the one track being played, at
                // index 0. The history stacks carry everything else.
                playbackContext = PlaybackContextType.RANDOM_FEED;
                playbackQueue.clear();
                playbackQueue.add(previous);
                playbackQueueIndex = 0;
                if (activity != null) {
                    activity.startPlayback(previous);
                } else {
                    startPlaybackInternal(previous, null);
                }
                return true;
            case DOWNLOADS:
                return handleDownloadPreviousInternal(activity);
            case PLAYLIST:
                return handlePlaylistPreviousInternal(activity);
            default:
                if (activity != null) {
                    activity.showUnsupportedSourceToast();
                }
                return false;
        }
    }

    /**
     * When an activity is attached, the request goes through its UI path, which shows loading and
     * failure tips, and this always reports success.
     */
    private static boolean handleRandomNextInternal(boolean interactive, @Nullable MusicSearchActivity activity) {
        if (activity != null) {
            activity.handleRandomNext(interactive);
            return true;
        }
        return handleRandomNextHeadless();
    }

    // Advances the random feed when no activity is attached.
    private static boolean handleRandomNextHeadless() {
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }
        if (!randomForwardStack.isEmpty()) {
            MusicTrack next = randomForwardStack.pop();
            pushRandomHistory(nowPlaying);
            playbackContext = PlaybackContextType.RANDOM_FEED;
            playbackQueue.clear();
            playbackQueue.add(next);
            playbackQueueIndex = 0;
            startPlaybackInternal(next, null);
            return true;
        }
        RandomAudioType type = playbackRandomType;
        if (type == null) {
            return false;
        }
        // This returns true as soon as the fetch is submitted. A failed fetch, or a missing app
        // context, ends silently inside the task. The task updates the shared queue and stacks on
        // a randomAudioExecutor thread.
        randomAudioExecutor.submit(() -> {
            SimpleSong simpleSong = fetchRandomAudio(type);
            if (simpleSong == null || TextUtils.isEmpty(simpleSong.streamUrl)) {
                return;
            }
            MusicTrack track = buildTrackFromSongHeadless(simpleSong, type.sourceId);
            if (track == null) {
                return;
            }
            pushRandomHistory(nowPlaying);
            // A freshly fetched track starts a new branch of history, so any redo entries are
            // dropped. Replaying from the forward stack above keeps them instead.
            randomForwardStack.clear();
            playbackContext = PlaybackContextType.RANDOM_FEED;
            playbackQueue.clear();
            playbackQueue.add(track);
            playbackQueueIndex = 0;
            startPlaybackInternal(track, null);
        });
        return true;
    }

    private void handleRandomNext(boolean interactive) {
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrack();
            return;
        }
        if (!randomForwardStack.isEmpty()) {
            MusicTrack next = randomForwardStack.pop();
            pushRandomHistory(nowPlaying);
            playbackContext = PlaybackContextType.RANDOM_FEED;
            playbackQueue.clear();
            playbackQueue.add(next);
            playbackQueueIndex = 0;
            startPlayback(next);
            return;
        }
        RandomAudioType type = playbackRandomType;
        if (type == null) {
            if (interactive) {
                PopTip.show(getString(R.string.music_player_source_not_supported));
            }
            return;
        }
        // The playing track is captured before the async fetch. History then records the track
        // that was current when "next" was requested, even if nowPlaying changes while the fetch
        // runs.
        MusicTrack previous = nowPlaying;
        PopTip.show(getString(R.string.music_player_loading_next));
        randomAudioExecutor.submit(() -> {
            SimpleSong simpleSong = fetchRandomAudio(type);
            if (simpleSong == null || TextUtils.isEmpty(simpleSong.streamUrl)) {
                runOnUiThread(() -> PopTip.show(getString(R.string.music_player_random_fetch_failed)));
                return;
            }
            MusicTrack track = buildTrackFromSong(simpleSong, type.sourceId);
            // The queue and history are updated on the UI thread, after the fetch has finished on
            // the pool thread.
            runOnUiThread(() -> {
                pushRandomHistory(previous);
                randomForwardStack.clear();
                playbackContext = PlaybackContextType.RANDOM_FEED;
                playbackQueue.clear();
                playbackQueue.add(track);
                playbackQueueIndex = 0;
                startPlayback(track);
            });
        });
    }

    private static boolean handleDownloadNextInternal(boolean interactive, @Nullable MusicSearchActivity activity) {
        if (downloadFiles.isEmpty()) {
            if (interactive && activity != null) {
                activity.showNoNextTrackToast();
            }
            return false;
        }

        // LOOP repeats the current track on both next and previous, whichever context is active.
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }

        int nextIndex;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            // Shuffle needs at least two entries to pick a different one. A single file is
            // restarted instead.
            if (downloadFiles.size() <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            do {
                nextIndex = ThreadLocalRandom.current().nextInt(downloadFiles.size());
            } while (nextIndex == downloadFileIndex);
        } else {
            int idx = downloadFileIndex + 1;
            // Sequential order wraps around. With 3 files, index 2 moves to 0. A starting index of
            // -1 moves to 0.
            nextIndex = idx >= downloadFiles.size() ? 0 : idx;
        }

        // The index is stored before playback starts, so the next shuffle draw excludes this file
        // even if playing it fails.
        downloadFileIndex = nextIndex;
        File target = downloadFiles.get(nextIndex);
        if (activity != null) {
            activity.playDownloadEntryAt(nextIndex);
        } else {
            playDownloadedFileHeadless(target);
        }
        return true;
    }

    private static boolean handleDownloadPreviousInternal(@Nullable MusicSearchActivity activity) {
        if (downloadFiles.isEmpty()) {
            if (activity != null) {
                activity.showNoPreviousTrackToast();
            }
            return false;
        }
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }

        int targetIndex;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            if (downloadFiles.size() <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            do {
                targetIndex = ThreadLocalRandom.current().nextInt(downloadFiles.size());
            } while (targetIndex == downloadFileIndex);
        } else {
            int idx = downloadFileIndex - 1;
            // The backward step wraps to the last file. With 3 files, index 0 or -1 moves to 2.
            targetIndex = idx < 0 ? downloadFiles.size() - 1 : idx;
        }

        downloadFileIndex = targetIndex;
        File target = downloadFiles.get(targetIndex);
        if (activity != null) {
            activity.playDownloadEntryAt(targetIndex);
        } else {
            playDownloadedFileHeadless(target);
        }
        return true;
    }

    private static boolean handlePlaylistNextInternal(boolean interactive, @Nullable MusicSearchActivity activity) {
        if (activePlaylist == null || activePlaylist.tracks.isEmpty()) {
            if (interactive && activity != null) {
                activity.showNoNextTrackToast();
            }
            return false;
        }

        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }

        final int total = activePlaylist.tracks.size();
        int nextIndex;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            if (total <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            do {
                nextIndex = ThreadLocalRandom.current().nextInt(total);
            } while (nextIndex == playlistTrackIndex);
        } else {
            int candidate = playlistTrackIndex + 1;
            // With 4 tracks, index 3 wraps to 0.
            nextIndex = candidate >= total ? 0 : candidate;
        }

        // The index is stored before the track is resolved, so a failed resolve still advances the
        // position.
        playlistTrackIndex = nextIndex;
        return resolveAndPlayPlaylistTrackInternal(nextIndex, false, activity);
    }

    private static boolean handlePlaylistPreviousInternal(@Nullable MusicSearchActivity activity) {
        if (activePlaylist == null || activePlaylist.tracks.isEmpty()) {
            if (activity != null) {
                activity.showNoPreviousTrackToast();
            }
            return false;
        }
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }

        final int total = activePlaylist.tracks.size();
        int targetIndex;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            if (total <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            do {
                targetIndex = ThreadLocalRandom.current().nextInt(total);
            } while (targetIndex == playlistTrackIndex);
        } else {
            int candidate = playlistTrackIndex - 1;
            // With 4 tracks, index 0 wraps to 3.
            targetIndex = candidate < 0 ? total - 1 : candidate;
        }

        playlistTrackIndex = targetIndex;
        return resolveAndPlayPlaylistTrackInternal(targetIndex, false, activity);
    }

    private void restartCurrentTrack() {
        // ExoPlayer is used from the main thread, so the seek and play are posted there. It does
        // nothing when no player exists.
        runOnMainThread(() -> {
            ExoPlayer currentPlayer = player;
            if (currentPlayer == null) {
                return;
            }
            currentPlayer.seekTo(0L);
            currentPlayer.play();
        });
    }

    private void cyclePlaybackModeInternal() {
        playbackMode = nextPlaybackModeValue(playbackMode);
        PopTip.show(getString(getPlaybackModeLabelResId()));
        // The new mode is persisted after the tip is shown, so it outlives this activity.
        playbackStateStore.updateMode(playbackMode);
    }

    // Cycles SEQUENTIAL -> SHUFFLE -> LOOP -> SEQUENTIAL.
    private static PlaybackMode nextPlaybackModeValue(PlaybackMode mode) {
        switch (mode) {
            case SEQUENTIAL:
                return PlaybackMode.SHUFFLE;
            case SHUFFLE:
                return PlaybackMode.LOOP;
            default:
                return PlaybackMode.SEQUENTIAL;
        }
    }

    private int getPlaybackModeIconResId() {
        return resolvePlaybackModeIcon(playbackMode);
    }

    private int getPlaybackModeLabelResId() {
        return resolvePlaybackModeLabel(playbackMode);
    }

    private static int resolvePlaybackModeIcon(PlaybackMode mode) {
        switch (mode) {
            case SHUFFLE:
                return R.drawable.ic_player_mode_shuffle;
            case LOOP:
                return R.drawable.ic_player_mode_loop;
            default:
                return R.drawable.ic_player_mode_sequence;
        }
    }

    private static int resolvePlaybackModeLabel(PlaybackMode mode) {
        switch (mode) {
            case SHUFFLE:
                return R.string.music_player_mode_shuffle;
            case LOOP:
                return R.string.music_player_mode_loop;
            default:
                return R.string.music_player_mode_sequence;
        }
    }

    private MusicTrack buildTrackFromSong(SimpleSong song, String sourceId) {
        // This never yields null here, because the internal builder always returns a new track
        // when it is given a context.
        return Objects.requireNonNull(buildTrackFromSongInternal(song, sourceId, this));
    }

    @Nullable
    private static MusicTrack buildTrackFromSongHeadless(SimpleSong song, String sourceId) {
        // Without an application context the title and singer fallbacks cannot be loaded. The
        // fetched song is then dropped and null is returned.
        Context appContext = getAppContext();
        if (appContext == null) {
            return null;
        }
        return buildTrackFromSongInternal(song, sourceId, appContext);
    }

    private static MusicTrack buildTrackFromSongInternal(SimpleSong song, String sourceId, Context context) {
        // An empty title or singer is replaced by a localized resource string, so the track always
        // shows some text.
        String title = firstNonEmpty(song.title, context.getString(R.string.music_search_title));
        String singer = firstNonEmpty(song.singer, context.getString(R.string.music_artist_unknown));
        return new MusicTrack(sourceId, title, singer, null, song.coverUrl, song.pageUrl, song.streamUrl, song.lyrics, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelOngoingCall();
        // Only the per-instance executor stops here. Random fetches on the static pool are left
        // running.
        executor.shutdownNow();
        MusicDownloadManagerController controller = embeddedDownloadController;
        if (controller != null) {
            controller.destroy();
        }
        for (RandomAudioCard card : randomCards) {
            card.dispose();
        }
        // The static player, queue and history stay as they are, so playback can continue after
        // the screen closes. Only the search cache is dropped.
        searchCache.clear();
        cleanupActiveLocalPlaybackFile(null);
        WeakReference<MusicSearchActivity> instanceRef = activeInstance;
        // The shared reference is cleared only while it still points to this instance. A newer
        // instance that registered before this onDestroy keeps its registration.
        if ((instanceRef != null ? instanceRef.get() : null) == this) {
            activeInstance = null;
        }
    }

    private void loadSources() {
        sources.clear();
        sources.add(new MusicApiSource("wyy", getString(R.string.music_source_wyy),
                getString(R.string.music_source_desc_wyy),
                "https://sdkapi.hhlqilongzhu.cn/api/dgMusic_wyy/", "gm", ResponseMode.SUMMARY_THEN_DETAIL));
        sources.add(new MusicApiSource("kugou", getString(R.string.music_source_kugou),
                getString(R.string.music_source_desc_kugou),
                "https://sdkapi.hhlqilongzhu.cn/api/dgMusic_kugou/", "msg", ResponseMode.SUMMARY_THEN_DETAIL));
        sources.add(new MusicApiSource("kuwo", getString(R.string.music_source_kuwo),
                getString(R.string.music_source_desc_kuwo),
                "https://sdkapi.hhlqilongzhu.cn/api/dgMusic_kuwo/", "msg", ResponseMode.SUMMARY_THEN_DETAIL));
        sources.add(new MusicApiSource("migu", getString(R.string.music_source_migu),
                getString(R.string.music_source_desc_migu),
                "https://sdkapi.hhlqilongzhu.cn/api/dgMusic_migu/", "msg", ResponseMode.SUMMARY_THEN_DETAIL));
        sources.add(new MusicApiSource("bodian", getString(R.string.music_source_bodian),
                getString(R.string.music_source_desc_bodian),
                "https://sdkapi.hhlqilongzhu.cn/api/dgMusic_bodian/", "gm", ResponseMode.SUMMARY_THEN_DETAIL));
        sources.add(new MusicApiSource("qq", getString(R.string.music_source_qq),
                getString(R.string.music_source_desc_qq),
                "https://sdkapi.hhlqilongzhu.cn/api/QQmusic/", "msg", ResponseMode.SUMMARY_THEN_DETAIL));
        sources.add(new MusicApiSource("qishui", getString(R.string.music_source_qishui),
                getString(R.string.music_source_desc_qishui),
                "https://www.hhlqilongzhu.cn/api/dg_qishuimusic.php", "msg", ResponseMode.SUMMARY_THEN_DETAIL));
        // The lookup is rebuilt from the list in list order. If two sources shared an id, the
        // later one would replace the earlier entry.
        sourceLookup.clear();
        for (MusicApiSource source : sources) {
            sourceLookup.put(source.id, source);
        }
        // The adapter gets its own copy, so the later sources.clear() does not empty the list it
        // is showing. The selection is applied after the list is submitted.
        sourceAdapter.submitList(new ArrayList<>(sources));
        sourceAdapter.setSelectedIndex(selectedIndex);
        trackAdapter.setSourceLookup(sourceLookup);
    }

    private static final class MusicApiSource {
        final String id;
        final String name;
        final String description;
        final String endpoint;
        final String queryParam;
        final ResponseMode mode;

        MusicApiSource(String id, String name, String description, String endpoint, String queryParam, ResponseMode mode) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.endpoint = endpoint;
            this.queryParam = queryParam;
            this.mode = mode;
        }
    }

    private enum ResponseMode {
        DIRECT_JSON,
        SUMMARY_THEN_DETAIL
    }

    private static final class SimpleSong {
        final String title;
        final String singer;
        final String coverUrl;
        final String pageUrl;
        final String streamUrl;
        final String subtitle;
        final String lyrics;

        SimpleSong(String title, String singer, String coverUrl, String pageUrl, String streamUrl, String subtitle, String lyrics) {
            this.title = title;
            this.singer = singer;
            this.coverUrl = coverUrl;
            this.pageUrl = pageUrl;
            this.streamUrl = streamUrl;
            this.subtitle = subtitle;
            this.lyrics = lyrics;
        }
    }

    public enum PlaybackMode {
        SEQUENTIAL,
        SHUFFLE,
        LOOP
    }
}
