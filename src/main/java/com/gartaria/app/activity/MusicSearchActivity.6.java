package com.gartaria.app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import com.gartaria.app.databinding.LayoutMusicPlayerBarBinding;
import com.gartaria.app.music.MusicPackageIO;
import com.gartaria.app.music.MusicPlaybackService;
import com.gartaria.app.util.HotkpImageLoader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import org.json.JSONObject;

public class MusicSearchActivity extends AppCompatActivity {

    /**
     * Cached search results expire 3 minutes (180000 ms) after they were stored.
     */
    private static final long CACHE_TTL_MS = TimeUnit.MINUTES.toMillis(3);
    private static final Map<String, MusicApiSource> sourceLookup = new LinkedHashMap<>();

    private static final LinkedHashMap<String, CachedResult> searchCache = new LinkedHashMap<>();
    /**
     * A single thread runs downloads one at a time, in submission order.
     */
    private static final ExecutorService musicDownloadExecutor = Executors.newSingleThreadExecutor();

    private static final okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient.Builder()
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Calls are registered and cancelled from different threads, hence the copy-on-write list.
     */
    private static final CopyOnWriteArrayList<Call> runningCalls = new CopyOnWriteArrayList<>();
    private static ExoPlayer player;
    private static boolean playerListenerAttached = false;
    private static MusicTrack nowPlaying;
    private static PlaybackContextType playbackContext = PlaybackContextType.NONE;
    private static final List<MusicTrack> playbackQueue = new ArrayList<>();
    private static int playbackQueueIndex = -1;
    private static RandomAudioType playbackRandomType;
    private static final java.util.ArrayDeque<MusicTrack> randomBackStack = new java.util.ArrayDeque<>();
    private static final java.util.ArrayDeque<MusicTrack> randomForwardStack = new java.util.ArrayDeque<>();
    private static final PlaybackStateStore playbackStateStore = new PlaybackStateStore();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ImportedPlaylist activePlaylist;
    private static int playlistTrackIndex = -1;
    private static final java.util.Map<Integer, MusicTrack> playlistResolvedCache = new java.util.HashMap<>();
    private static File activeDownloadDirectory;
    private static final List<File> downloadFiles = new ArrayList<>();
    private static int downloadFileIndex = -1;
    private static File activeLocalPlaybackFile;

    private ActivityMusicSearchBinding binding;
    private LayoutMusicPlayerBarBinding playerBinding;
    private PlaylistAdapter playlistAdapter;

    private final List<ImportedPlaylist> importedPlaylists = new ArrayList<>();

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

    private static final class CachedResult {
        final List<MusicTrack> tracks;
        final long timestampMs;
        final SourceStatus status;

        CachedResult(List<MusicTrack> tracks, long timestampMs, SourceStatus status) {
            this.tracks = tracks;
            this.timestampMs = timestampMs;
            this.status = status;
        }
    }

    private static final class SourceStatus {
        final boolean loading;
        final boolean success;
        final int resultCount;
        final long latencyMs;
        final String message;

        SourceStatus(boolean loading, boolean success, int resultCount, long latencyMs, String message) {
            this.loading = loading;
            this.success = success;
            this.resultCount = resultCount;
            this.latencyMs = latencyMs;
            this.message = message;
        }

        /**
         * A loading status is neither successful nor failed, and it has no count or latency.
         */
        static SourceStatus loading() {
            return new SourceStatus(true, false, 0, 0, null);
        }

        static SourceStatus success(int resultCount, long latencyMs) {
            return new SourceStatus(false, true, resultCount, latencyMs, null);
        }

        static SourceStatus error(String message) {
            // An empty or null message is replaced by the default failure text, so error statuses
            // always carry a message.
            return new SourceStatus(false, false, 0, 0,
                    TextUtils.isEmpty(message) ? "接口请求失败" : message);
        }
    }

    private enum PlaylistProvider {
        NETEASE(R.string.music_playlist_provider_netease, "netease"),
        QQ(R.string.music_playlist_provider_qq, "qq"),
        KUGOU(R.string.music_playlist_provider_kugou, "kugou");

        final int labelRes;
        final String id;

        PlaylistProvider(int labelRes, String id) {
            this.labelRes = labelRes;
            this.id = id;
        }
    }

    private enum PlaybackContextType {
        NONE,
        SEARCH_RESULTS,
        RANDOM_FEED,
        DOWNLOADS,
        PLAYLIST
    }

    private static final class SimpleSong {
        @NonNull
        final String title;
        @NonNull
        final String singer;
        @Nullable
        final String coverUrl;
        @Nullable
        final String pageUrl;
        @NonNull
        final String streamUrl;
        @Nullable
        final String subtitle;
        @Nullable
        final String lyrics;

        SimpleSong(@NonNull String title, @NonNull String singer, @Nullable String coverUrl, @Nullable String pageUrl,
                   @NonNull String streamUrl, @Nullable String subtitle, @Nullable String lyrics) {
            this.title = title;
            this.singer = singer;
            this.coverUrl = coverUrl;
            this.pageUrl = pageUrl;
            this.streamUrl = streamUrl;
            this.subtitle = subtitle;
            this.lyrics = lyrics;
        }
    }

    @Nullable
    private static SimpleSong fetchRandomAudio(@NonNull RandomAudioType type) {
        // Providers are matched by their declaration order.
        switch (type.provider.ordinal()) {
            case 0:
                return fetchHotSongData();
            case 1:
                return fetchXimalayaAudio(type.endpoint);
            case 2:
                return fetchSingDuckAudio(type.endpoint);
            // Provider ordinals 0, 1 and 2 map to the three fetchers above, so reordering or
            // inserting a PlaylistProvider constant changes which fetcher runs; any later ordinal
            // yields no audio.
            default:
                return null;
        }
    }

    @Nullable
    private static SimpleSong fetchXimalayaAudio(@NonNull String endpoint) {
        try {
            HttpUrl base = HttpUrl.parse(endpoint);
            // Rebuilding the parsed URL keeps it unchanged; an unparseable endpoint yields null
            // and no request is made.
            HttpUrl url = base != null ? base.newBuilder().build() : null;
            if (url == null) {
                return null;
            }
            String body = executeForString(url);
            JSONObject root = new JSONObject(body);
            // A missing code reads as 0 and counts as failure, just like any code other than 200.
            int code = root.optInt("code", 0);
            if (code != 200) {
                return null;
            }
            // optString returns "" for a missing key, so these @NonNull values can be empty. An
            // empty url is later treated as having no playable source.
            @NonNull String title = root.optString("title");
            @NonNull String singer = root.optString("nickname");
            @NonNull String url1 = root.optString("url");
            String cover = root.optString("cover");
            String link = root.optString("link");
            String category = root.optString("categoryName");
            String msg = root.optString("msg");
            // Singer and category are joined when present; when both are empty, the response
            // message is used instead.
            String subtitle = firstNonEmpty(joinSubtitle(singer, category), msg);
            return new SimpleSong(title, singer, cover, link, url1, subtitle, null);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    private static SimpleSong fetchSingDuckAudio(@NonNull String endpoint) {
        try {
            HttpUrl base = HttpUrl.parse(endpoint);
            // The endpoint is asked for JSON explicitly through the type=json parameter.
            HttpUrl url = base != null ? base.newBuilder().addQueryParameter("type", "json").build() : null;
            if (url == null) {
                return null;
            }
            String body = executeForString(url);
            JSONObject root = new JSONObject(body);
            int code = root.optInt("code", 0);
            if (code != 200) {
                return null;
            }

            @NonNull String title = root.optString("title");
            @NonNull String singer = root.optString("singer");
            String nickname = root.optString("nickname");
            @NonNull String url1 = root.optString("url");
            String pic = root.optString("pic");
            return new SimpleSong(title, singer, pic, null, url1,
                    firstNonEmpty(nickname, singer), root.optString("lyrics"));
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    private static SimpleSong fetchHotSongData() {
        try {
            HttpUrl.Builder builder
                    = HttpUrl.parse("https://www.hhlqilongzhu.cn/api/wangyi_hot_review.php").newBuilder();
            HttpUrl url =  builder.build();
            String body = executeForString(url);
            JSONObject root = new JSONObject(body);
            int code = root.optInt("code", 0);
            if (code != 200) {
                return null;
            }

            @NonNull String title = root.optString("song");
            @NonNull String singer = root.optString("singer");
            @NonNull String url1 = root.optString("url");
            String pic = root.optString("img");
            return new SimpleSong(title, singer, pic, root.optString("link"),
                    url1, null, null);
        } catch (Exception e) {
            return null;
        }
    }

    private void startPlayback(@NonNull MusicTrack track) {
        if (!startPlaybackInternal(track, this)) {
            runOnMainThread(() -> PopTip.show(getString(R.string.music_stream_missing)));
        }
    }

    private void bindPlayerBar(@NonNull MusicTrack track) {
        playerBinding.getRoot().setVisibility(View.VISIBLE);
        playerBinding.getRoot().setClickable(true);
        playerBinding.musicPlayerTitle.setText(track.title);
        playerBinding.musicPlayerSubtitle.setText(firstNonEmpty(track.artist, ""));
        if (track.coverBitmap != null) {
            playerBinding.musicPlayerCover.setImageBitmap(track.coverBitmap);
        } else if (!TextUtils.isEmpty(track.coverUrl)) {
            HotkpImageLoader.load(playerBinding.musicPlayerCover, track.coverUrl, builder ->
                    builder.placeholder(R.drawable.ic_icon_music));
        } else {
            playerBinding.musicPlayerCover.setImageResource(R.drawable.ic_icon_music);
        }
    }

    private static boolean startPlaybackInternal(@NonNull MusicTrack track, @Nullable MusicSearchActivity activity) {
        // Off the main thread the call is re-posted and reports true at once, so the result of the
        // real attempt never reaches this caller.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> startPlaybackInternal(track, activity));
            return true;
        }
        // Player and service state are static, so only the application context is used, never the
        // activity itself.
        Context context = activity != null ? activity.getApplicationContext() : getAppContext();
        if (context == null) {
            return false;
        }
        Uri source = null;
        // A local file that still exists takes priority over the stream URL; with neither,
        // playback is refused and the caller gets false.
        if (track.localFile != null && track.localFile.exists()) {
            source = Uri.fromFile(track.localFile);
        } else if (!TextUtils.isEmpty(track.streamUrl)) {
            source = Uri.parse(track.streamUrl);
        }
        if (source == null) {
            return false;
        }
        // The track about to play is passed as the next file; stopPlayback passes null instead.
        cleanupActiveLocalPlaybackFileInternal(track.localFile);
        ExoPlayer player = ensurePlayer(context);
        try {
            // Each start plays a single media item; next and previous come from the static queue,
            // playlist and download state, not from ExoPlayer's own repeat or shuffle.
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            player.setShuffleModeEnabled(false);
            player.setMediaItem(MediaItem.fromUri(source));
            player.prepare();
            player.play();
            // nowPlaying changes only after prepare and play return; if they throw, the previous
            // track stays current and false is returned.
            nowPlaying = track;
            // This must follow the nowPlaying assignment, because applyCoverBitmap drops the
            // bitmap unless nowPlaying is still this exact track object.
            maybeFetchCoverArt(activity, track);
            activeLocalPlaybackFile = track.localFile;
            if (activity != null) {
                activity.bindPlayerBar(track);
                activity.updatePlayerStatus(true);
            } else {
                // With no activity there is no player bar to bind, so only the notification is
                // refreshed.
                MusicPlaybackService.updateNotification(context);
            }
            MusicPlaybackService.startOrUpdate(context);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void togglePlayback() {
        togglePlaybackGlobal();
    }

    private static void maybeFetchCoverArt(@Nullable MusicSearchActivity activity, @NonNull MusicTrack track) {
        if (track.coverBitmap != null || TextUtils.isEmpty(track.coverUrl)) {
            return;
        }
        Context context = activity != null ? activity.getApplicationContext() : getAppContext();
        if (context == null) {
            return;
        }
        runOnMainThread(() -> HotkpImageLoader.load(context, track.coverUrl, new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                Bitmap bitmap = drawableToBitmap(resource);
                if (bitmap != null) {
                    applyCoverBitmap(track, bitmap);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // no-op
            }
        }, null));
    }

    private static void applyCoverBitmap(@NonNull MusicTrack track, @NonNull Bitmap bitmap) {
        runOnMainThread(() -> {
            // Identity check: if another track started while the cover was loading, the bitmap is
            // discarded.
            if (nowPlaying != track) {
                return;
            }
            MusicTrack updated = track.withCoverBitmap(bitmap);
            nowPlaying = updated;
            // Only a search-results queue holds the same track object, so the copy with the cover
            // replaces it there and later queue navigation keeps the cover.
            if (playbackContext == PlaybackContextType.SEARCH_RESULTS
                    && playbackQueueIndex >= 0
                    && playbackQueueIndex < playbackQueue.size()
                    && playbackQueue.get(playbackQueueIndex) == track) {
                playbackQueue.set(playbackQueueIndex, updated);
            }
            MusicSearchActivity activity = getActiveInstanceSafe();
            if (activity != null) {
                activity.bindPlayerBar(updated);
            }
            Context context = getAppContext();
            if (context != null) {
                MusicPlaybackService.updateNotification(context);
            }
        });
    }

    @Nullable
    private static Bitmap drawableToBitmap(@NonNull Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is; any other drawable is drawn into a new
        // bitmap.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so each side falls back to 1 px. For
        // example, -1 by 48 gives a 1 by 48 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1,
                drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Stopping resets every playback context (queue, random stacks, playlist and downloads) so
     * that no later next or previous action resumes an old one.
     */
    private void stopPlayback() {
        runOnMainThread(() -> {
            if (player != null) {
                // The player is stopped before the active local file is cleaned up.
                player.stop();
            }
            cleanupActiveLocalPlaybackFile(null);
            playerBinding.getRoot().setVisibility(View.GONE);
            playerBinding.getRoot().setClickable(false);
            nowPlaying = null;
            playbackContext = PlaybackContextType.NONE;
            playbackStateStore.clear();
            playbackQueue.clear();
            playbackQueueIndex = -1;
            playbackRandomType = null;
            randomBackStack.clear();
            randomForwardStack.clear();
            activePlaylist = null;
            playlistTrackIndex = -1;
            playlistResolvedCache.clear();
            activeDownloadDirectory = null;
            downloadFiles.clear();
            downloadFileIndex = -1;
            MusicPlaybackService.stop(getApplicationContext());
        });
    }

    private void cleanupActiveLocalPlaybackFile(@Nullable File next) {
        cleanupActiveLocalPlaybackFileInternal(next);
    }

    private void updatePlayerStatus(boolean playing) {
        playerBinding.musicPlayerStatus.setText(playing
                ? getString(R.string.music_player_status_playing)
                : getString(R.string.music_player_status_paused));
        playerBinding.musicPlayerPlayPause.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
        MusicPlaybackService.updateNotification(getApplicationContext());
    }

    private void openPlayerPage() {
        // The player page opens only when the current track has a non-empty stream URL, even if it
        // plays from a local file.
        if (nowPlaying == null || TextUtils.isEmpty(nowPlaying.streamUrl)) {
            return;
        }
        ensurePlayer();
        startActivity(MusicPlayerActivity.createIntent(this));
    }

    private void downloadTrack(@NonNull MusicTrack track) {
        if (TextUtils.isEmpty(track.streamUrl)) {
            PopTip.show(getString(R.string.music_stream_missing));
            return;
        }
        // Packaging runs off the main thread; every tip is posted back through runOnUiThread.
        musicDownloadExecutor.submit(() -> {
            runOnUiThread(() -> PopTip.show(getString(R.string.music_download_packaging)));
            try {
                MusicApiSource source = sourceLookup.get(track.sourceId);
                // When the source id has no registered source, the raw id is used as the name.
                String sourceName = source != null ? source.name : track.sourceId;
                File output = MusicPackageIO.writePackage(this, httpClient, track, sourceName);
                runOnUiThread(() -> PopTip.show(getString(R.string.music_download_success, output.getName())));
            } catch (IOException ex) {
                runOnUiThread(() -> PopTip.show(getString(R.string.music_download_failed)));
            }
        });
    }

    private void showLyricsDialog(@NonNull MusicTrack track) {
        // Null, empty and whitespace-only lyrics all show the same tip and no dialog.
        if (TextUtils.isEmpty(track.lyrics)) {
            PopTip.show(getString(R.string.music_stream_missing));
            return;
        }
        String lyric = track.lyrics.trim();
        if (lyric.isEmpty()) {
            PopTip.show(getString(R.string.music_stream_missing));
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.music_lyric_dialog_title, track.title))
                .setMessage(lyric)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Nullable
    public static MusicTrack getActiveTrack() {
        return nowPlaying;
    }

    @Nullable
    public static ExoPlayer getActivePlayer() {
        return player;
    }

    private String getKeyword() {
        // A null text reads as an empty keyword.
        if (binding.musicSearchInput.getText() == null) {
            return "";
        }
        return binding.musicSearchInput.getText().toString().trim();
    }

    private boolean tryShowCachedResult(@NonNull MusicApiSource source, @NonNull String keyword) {
        String key = buildCacheKey(source.id, keyword);
        CachedResult cached = searchCache.get(key);
        if (cached == null) {
            return false;
        }
        // elapsedRealtime is monotonic, so wall-clock changes cannot make entries expire early or
        // live forever. Stale entries are removed only when read.
        if (SystemClock.elapsedRealtime() - cached.timestampMs > CACHE_TTL_MS) {
            searchCache.remove(key);
            return false;
        }
        // A copy is handed out so the UI list never shares the cached list.
        updateTrackList(new ArrayList<>(cached.tracks));
        if (cached.status != null) {
            updateSourceStatus(source.id, cached.status);
        }
        return true;
    }

    private void saveCache(@NonNull MusicApiSource source, @NonNull String keyword, @NonNull List<MusicTrack> tracks, @Nullable SourceStatus status) {
        String key = buildCacheKey(source.id, keyword);
        searchCache.put(key, new CachedResult(new ArrayList<>(tracks), SystemClock.elapsedRealtime(), status));
        // The cache holds at most 24 entries. LinkedHashMap iterates in insertion order, so the
        // oldest-inserted keys go first: a 25th put removes exactly one entry. Re-putting an
        // existing key does not move it to the end.
        if (searchCache.size() > 24) {
            Iterator<Map.Entry<String, CachedResult>> iterator = searchCache.entrySet().iterator();
            while (searchCache.size() > 24 && iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    private String buildCacheKey(String sourceId, String keyword) {
        // Source id and keyword joined by "||". For example, "a" and "b" give "a||b".
        return sourceId + "||" + keyword;
    }

    private void cancelOngoingCall() {
        if (runningCalls.isEmpty()) {
            return;
        }
        // CopyOnWriteArrayList iterates over a snapshot, so calls that remove themselves while
        // being cancelled do not break the loop.
        for (Call call : runningCalls) {
            if (call != null) {
                call.cancel();
            }
        }
        runningCalls.clear();
    }

    @Nullable
    private static String joinSubtitle(@Nullable String... values) {
        if (values == null) {
            return null;
        }
        List<String> nonEmpty = new ArrayList<>();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                nonEmpty.add(value);
            }
        }
        if (nonEmpty.isEmpty()) {
            return null;
        }
        return TextUtils.join(" · ", nonEmpty);
    }

    @Nullable
    private static String firstNonEmpty(@Nullable String... values) {
        if (values == null) {
            return null;
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    private ExoPlayer ensurePlayer() {
        return ensurePlayer(getApplicationContext());
    }

    private static ExoPlayer ensurePlayer(@NonNull Context context) {
        // The static player is built once with the application context. The flag ensures the
        // status listener is added only once, even if ensurePlayer runs many times.
        if (player == null) {
            player = new ExoPlayer.Builder(context.getApplicationContext()).build();
        }
        if (!playerListenerAttached) {
            player.addListener(playerStatusListener);
            playerListenerAttached = true;
        }
        return player;
    }

    private void refreshPlaylistUi() {
        List<ImportedPlaylist> snapshot;
        // The list is copied under its lock, and the adapter receives the copy.
        synchronized (importedPlaylists) {
            snapshot = new ArrayList<>(importedPlaylists);
        }
        if (playlistAdapter != null) {
            playlistAdapter.submitList(snapshot);
        }
        if (binding.musicPlaylistRefresh != null) {
            binding.musicPlaylistRefresh.setRefreshing(false);
        }
        if (binding.musicPlaylistEmpty != null) {
            binding.musicPlaylistEmpty.setVisibility(snapshot.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void showProviderSelectionDialog() {
        PlaylistProvider[] providers = PlaylistProvider.values();
        CharSequence[] labels = new CharSequence[providers.length];
        for (int i = 0; i < providers.length; i++) {
            labels[i] = getString(providers[i].labelRes);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.music_playlist_dialog_title)
                .setItems(labels, (dialog, which) -> promptPlaylistId(providers[which]))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

}
