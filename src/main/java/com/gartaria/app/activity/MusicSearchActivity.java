/*
 * Runs a four-tab music screen: keyword search against a list of HTTP sources, cards of randomly
 * fetched audio, playlists imported by id and kept in SharedPreferences, and a browser for
 * downloaded package files with import and export. Playback state is static (one ExoPlayer, the
 * current track, a context type and per-context queues), so a session outlives the screen. Each
 * public static entry point hands off to the live instance held in a weak reference when there is
 * one, and otherwise runs a headless path that reports through MusicPlaybackService instead of
 * views. Network and file work run on executors, and results are posted back to the main thread
 * through runOnUiThread or a main-looper Handler before views change.
 */
package com.gartaria.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gartaria.app.R;
import com.gartaria.app.YApplication;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import com.gartaria.app.databinding.ItemMusicSourceBinding;
import com.gartaria.app.databinding.ItemMusicTrackBinding;
import com.gartaria.app.databinding.LayoutMusicPlayerBarBinding;
import com.gartaria.app.music.MusicDownloadManagerController;
import com.gartaria.app.music.MusicDownloadStorage;
import com.gartaria.app.music.MusicPackageIO;
import com.gartaria.app.music.MusicPackageInfo;
import com.gartaria.app.music.MusicPlaybackService;
import com.gartaria.app.util.HotkpImageLoader;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.kongzue.dialogx.dialogs.PopTip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Instance fields belong to one screen, while everything about playback is static, so a later
 * instance, or no instance at all, continues the same session. onCreate registers the instance in
 * activeInstance, and onDestroy unregisters it only if no newer instance has taken its place.
 */
public class MusicSearchActivity extends AppCompatActivity {

    private static final String TAG = "MusicSearchActivity";

    /**
     * Base name for an imported package when the picked name, after the extension is removed and
     * the rest sanitized, is empty. It is also the export name of a file whose own name is empty.
     */
    private static final String DEFAULT_IMPORTED_PACKAGE_NAME = "imported_music";

    /**
     * Folder counterpart of the name above, used for imported folder archives and for exporting a
     * folder whose sanitized name is empty.
     */
    private static final String DEFAULT_IMPORTED_FOLDER_NAME = "imported_folder";
    /**
     * Sent as the n parameter in direct mode, and also the cap on how many summaries
     * fetchTracksWithSummaries resolves: 14 summaries yield at most 10 detail requests.
     */
    private static final int DEFAULT_MAX_RESULTS = 10;
    /**
     * Upper bound on detail-request threads. fetchTracksWithSummaries sizes its pool as min(this,
     * limit), so 3 summaries get 3 threads and 10 summaries get 4.
     */
    private static final int DETAIL_FETCH_PARALLELISM = 4;
    /**
     * Size cap for searchCache. saveCache evicts the oldest-inserted entries as soon as a 25th key
     * is added.
     */
    private static final int CACHE_MAX_ENTRIES = 24;
    /**
     * Playlist import endpoint for PlaylistProvider.QQ. fetchQqPlaylist queries it with List_id
     * and type=2.
     */
    private static final String QQ_PLAYLIST_ENDPOINT = "https://www.hhlqilongzhu.cn/api/dg_qqlist_sou.php";

    /**
     * Playlist import endpoint for PlaylistProvider.KUGOU. fetchKugouPlaylist queries it with id
     * and type=list.
     */
    private static final String KUGOU_PLAYLIST_ENDPOINT = "https://www.hhlqilongzhu.cn/api/QQmusic_ck/kugou_ids.php";

    private static final String PLAYLIST_PREF_FILE = "music_playlist_storage";

    /**
     * Key whose value is the JSON array written by saveImportedPlaylists and read back by
     * loadImportedPlaylists.
     */
    private static final String PREF_PLAYLISTS = "imported_playlists";

    /**
     * Per-playlist song cap applied by all three playlist fetchers. Entries in a reply beyond this
     * count are not read.
     */
    private static final int MAX_IMPORTED_PLAYLIST_TRACKS = 500;

    /**
     * Item ids for the download overflow menu. showDownloadOverflowMenu adds these three items,
     * and its click handler matches on them.
     */
    private static final int DOWNLOAD_MENU_CREATE_FOLDER = 1;

    private static final int DOWNLOAD_MENU_IMPORT_FILE = 2;

    private static final int DOWNLOAD_MENU_IMPORT_FOLDER = 3;


    /**
     * Weak link to the screen currently shown, so static callbacks from the player or the service
     * can reach its views without keeping a destroyed activity alive. When it is null or cleared,
     * the headless paths run.
     */
    private static WeakReference<MusicSearchActivity> activeInstance;
    /**
     * Search results older than three minutes are discarded. Age is measured with
     * SystemClock.elapsedRealtime, so changes to the wall clock do not affect it.
     */
    private static final long CACHE_TTL_MS = TimeUnit.MINUTES.toMillis(3);

    /**
     * Filled by loadSources on every onCreate. It is static because searchTrackForPlaylist walks
     * it on a worker thread, possibly with no screen open. List order is the order in which
     * sources are tried, and the positions that selectedIndex refers to.
     */
    private static final List<MusicApiSource> sources = new ArrayList<>();

    /**
     * Maps a source id to its source. The track adapter uses it for source names, and
     * downloadTrack uses it for the package's source label.
     */
    private static final Map<String, MusicApiSource> sourceLookup = new LinkedHashMap<>();

    /**
     * Keyed by buildCacheKey. LinkedHashMap keeps insertion order so saveCache can evict the
     * oldest entry. It is read in performSearch, written in that method's runOnUiThread callback
     * and cleared in onDestroy, all on the main thread.
     */
    private static final LinkedHashMap<String, CachedResult> searchCache = new LinkedHashMap<>();
    /**
     * Four worker threads shared by the chart cards' loads and by the random feed's next-track
     * fetches.
     */
    private static final ExecutorService randomAudioExecutor = Executors.newFixedThreadPool(4);

    /**
     * A single thread, so package builds, imports, exports and downloads run one after another in
     * the order they were submitted.
     */
    private static final ExecutorService musicDownloadExecutor = Executors.newSingleThreadExecutor();
    /**
     * A single thread shared by playlist imports and playlist-song lookups, so a lookup queued
     * behind an import waits for that import to finish.
     */
    private static final ExecutorService playlistExecutor = Executors.newSingleThreadExecutor();
    /**
     * One client serves every request in this class. The 12 s connect timeout and 15 s read
     * timeout bound each blocking call made on worker threads.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(12L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .build();
    /**
     * Calls started through executeForString, registered here so cancelOngoingCall can abort them.
     * The list is copy-on-write because workers add and remove entries while the main thread
     * iterates it. Searches, detail requests, playlist lookups and random-audio fetches all
     * register here, so starting a new search also cancels random-audio requests in flight at that
     * moment.
     */
    private static final CopyOnWriteArrayList<Call> runningCalls = new CopyOnWriteArrayList<>();

    /**
     * Shared by every instance, and exposed to other classes through getActivePlayer. ensurePlayer
     * creates it lazily on the first playback.
     */
    private static ExoPlayer player;
    /**
     * Set once the static listener is added, so ensurePlayer attaches the listener only once even
     * though it runs before every playback.
     */
    private static boolean playerListenerAttached = false;
    /**
     * Static listener, so handling the end of a track keeps working after the screen is gone. With
     * a live instance it updates the player bar and advances through that instance; otherwise it
     * refreshes the notification or advances headlessly.
     */
    private static final Player.Listener playerStatusListener = new Player.Listener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Play/pause changes that arrive after a stop has cleared nowPlaying are ignored, so a
            // stopped session does not repaint the bar or the notification.
            if (hasActivePlayback()) {
                MusicSearchActivity activity = getActiveInstanceSafe();
                if (activity != null) {
                    activity.updatePlayerStatus(isPlaying);
                } else {
                    Context context = getAppContext();
                    if (context != null) {
                        MusicPlaybackService.updateNotification(context);
                    }
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Only the end of a track matters here. startPlaybackInternal turns off the player's
            // own repeat and shuffle, so this is the one place where auto-advance begins.
            if (playbackState == Player.STATE_ENDED) {
                MusicSearchActivity activity = getActiveInstanceSafe();
                if (activity != null) {
                    activity.handleTrackEnded();
                } else {
                    handleTrackEndedInBackground();
                }
            }
        }
    };
    /**
     * The current track, compared by identity elsewhere. applyCoverBitmap swaps in a copy once
     * cover art loads, so code holding the old reference sees it as stale.
     */
    private static MusicTrack nowPlaying;
    /**
     * Temporary audio extracted from a downloaded package for the current track. It is deleted
     * when a different track starts, on stop, and on screen destroy.
     */
    private static File activeLocalPlaybackFile;
    /**
     * The card type feeding RANDOM_FEED, used to fetch the next random item. It is null in every
     * other context.
     */
    private static RandomAudioType playbackRandomType = null;
    /**
     * Selects which next/previous handler runs. Each method that starts a context sets it and
     * clears the state that belongs to the other contexts.
     */
    private static PlaybackContextType playbackContext = PlaybackContextType.NONE;
    // 播放队列，用于上/下一首切换
    private static final List<MusicTrack> playbackQueue = new ArrayList<>();
    /**
     * Position of the current track in playbackQueue, or -1 when the queue is empty. In
     * RANDOM_FEED and PLAYLIST the queue holds only the playing track, so the index there is 0.
     */
    private static int playbackQueueIndex = -1;

    /**
     * Random-feed history. The back stack holds up to RANDOM_HISTORY_LIMIT earlier tracks with the
     * newest on top, and the forward stack holds tracks that were stepped back over. Both are
     * cleared when a new random session starts, and the forward stack is also cleared after each
     * fresh fetch.
     */
    private static final ArrayDeque<MusicTrack> randomBackStack = new ArrayDeque<>();
    private static final ArrayDeque<MusicTrack> randomForwardStack = new ArrayDeque<>();

    /**
     * Shared across contexts: LOOP restarts the current track, SHUFFLE draws a random different
     * index, and SEQUENTIAL steps by one. Each change is also written to playbackStateStore.
     */
    private static PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;

    /**
     * Snapshot of the last search queue, used by restoreSearchQueue when next or previous finds
     * playbackQueue empty.
     */
    private static final PlaybackStateStore playbackStateStore = new PlaybackStateStore();
    /**
     * Main-looper handler for work posted from worker threads, or from static code that has no
     * activity to call runOnUiThread on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Index into activePlaylist.tracks. It is kept apart from playbackQueueIndex because a
     * playlist song becomes playable only after a lookup. It is -1 when no playlist is playing.
     */
    private static int playlistTrackIndex = -1;
    /**
     * Resolved tracks of activePlaylist keyed by song index, so revisiting a song skips the
     * lookup. It is cleared whenever playlist playback starts or stops.
     */
    private static final Map<Integer, MusicTrack> playlistResolvedCache = new HashMap<>();

    /**
     * Name-sorted package files from the folder the current download came from. Next and previous
     * walk this list and wrap around at both ends.
     */
    private static final List<File> downloadFiles = new ArrayList<>();
    private static int downloadFileIndex = -1;
    private static File activeDownloadDirectory;

    /**
     * Playlist whose songs the PLAYLIST context plays. A background lookup compares against it and
     * drops results that belong to a playlist no longer active.
     */
    private static ImportedPlaylist activePlaylist;

    /**
     * NONE makes next and previous report an unsupported source instead of moving.
     */
    private enum PlaybackContextType {
        NONE,
        SEARCH_RESULTS,
        RANDOM_FEED,
        DOWNLOADS,
        PLAYLIST
    }

    /**
     * Public so other classes can read the mode through getPlaybackMode and change it through
     * cyclePlaybackMode.
     */
    public enum PlaybackMode {
        SEQUENTIAL,
        SHUFFLE,
        LOOP
    }

    private ActivityMusicSearchBinding binding;
    private LayoutMusicPlayerBarBinding playerBinding;
    private MusicDownloadManagerController embeddedDownloadController;
    /**
     * The three launchers are registered in setupDownloadImportLaunchers during onCreate, because
     * the Activity Result API requires registration before the activity starts.
     */
    private ActivityResultLauncher<String> exportDocumentLauncher;
    private ActivityResultLauncher<String[]> importFolderLauncher;
    private ActivityResultLauncher<String[]> importPackageLauncher;
    /**
     * Export source and kind, held until the create-document result arrives, because that callback
     * receives only the chosen Uri. handleExportDocumentResult reads and clears both fields.
     */
    private File pendingExportFile;
    private boolean pendingExportIsDirectory;
    private MusicSourceAdapter sourceAdapter;

    private MusicTrackAdapter trackAdapter;
    /**
     * Last status per source id. The source adapter receives a copy of the map whenever an entry
     * changes.
     */
    private final Map<String, SourceStatus> sourceStatuses = new HashMap<>();
    /**
     * Position in sources of the chosen source, mirrored by the source adapter's highlight. It
     * starts at the first source.
     */
    private int selectedIndex = 0;
    /**
     * Per-screen search worker that runs one search at a time. onDestroy shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set on the first visit to the chart tab, so the cards load automatically only once. Later
     * reloads come from pull-to-refresh, from reselecting the tab, or from each card's own button.
     */
    private boolean chartInitialized = false;

    /**
     * Filled once by initRandomAudioCards. refreshCharts counts down over this list.
     */
    private final List<RandomAudioCard> randomCards = new ArrayList<>();

    private boolean downloadTabInitialized = false;
    /**
     * True while a search runs; updateLoadingUi sets it. Source taps are ignored meanwhile, so the
     * results shown always match the highlighted source.
     */
    private boolean searchInProgress = false;

    /**
     * One playlist imported by id; the constructor uses playlistId as the name when no name is
     * given. Instances are compared by identity when a playlist is deleted and when a lookup
     * result is checked against activePlaylist.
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
            this.name = !TextUtils.isEmpty(name) ? name : playlistId;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    private PlaylistAdapter playlistAdapter;

    /**
     * Opened in onCreate before loadImportedPlaylists runs. Both save and load return early while
     * it is null.
     */
    private SharedPreferences playlistPrefs;

    /**
     * Guarded by synchronizing on the list itself, because importPlaylist edits it on
     * playlistExecutor while the main thread copies it for display.
     */
    private final List<ImportedPlaylist> importedPlaylists = new ArrayList<>();

    /**
     * Source id carried by tracks that come from the NETEASE_HOT card.
     */
    private static final String HOT_SONG_SOURCE_ID = "hot_random";
    /**
     * Browser user agent sent with the QQ and KUGOU playlist requests.
     */
    private static final String GENERIC_BROWSER_UA =
            "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/118.0 Mobile Safari/537.36";
    /**
     * Back-stack depth for the random feed. With a limit of 6, the seventh push drops the oldest
     * entry.
     */
    private static final int RANDOM_HISTORY_LIMIT = 6;

    /**
     * Request code matched in onRequestPermissionsResult, which starts the playback service after
     * the notification permission is granted.
     */
    private static final int REQ_POST_NOTIFICATIONS = 8449;


    /**
     * Called by the player listener when no screen is live. If the current context's next handler
     * cannot start anything, the whole session is stopped, which also stops the service.
     */
    private static void handleTrackEndedInBackground() {
        if (!playNextInternalStatic(false, getActiveInstanceSafe())) {
            stopPlaybackGlobal();
        }
    }

    /**
     * Seeks to zero and resumes. The work is posted to the main thread because that is where
     * startPlaybackInternal creates and drives the player.
     */
    private static void restartCurrentTrackGlobal() {
        runOnMainThread(() -> {
            if (player != null) {
                player.seekTo(0L);
                player.play();
            }
        });
    }

    /**
     * Rebuilds the search queue and mode from playbackStateStore. It returns false when no valid
     * snapshot exists, which callers treat as having no next or previous track.
     */
    private static boolean restoreSearchQueue() {
        PlaybackStateStore.RestoredState state = playbackStateStore.restore();
        if (state == null || state.queue.isEmpty()) {
            return false;
        }
        playbackQueue.clear();
        playbackQueue.addAll(state.queue);
        playbackContext = PlaybackContextType.SEARCH_RESULTS;
        playbackMode = state.mode;
        // The clamp keeps the restored index inside the restored list. Mode is restored too, so a
        // shuffle or loop choice carries over.
        playbackQueueIndex = Math.max(0, Math.min(state.index, playbackQueue.size() - 1));
        return true;
    }

    /**
     * Class-level lock around the static file field. Passing keep spares the file when the new
     * track reuses the same local file; otherwise the old temp file is deleted and forgotten.
     */
    private static synchronized void cleanupActiveLocalPlaybackFileInternal(File keep) {
        if (activeLocalPlaybackFile == null) {
            return;
        }
        if (keep != null && activeLocalPlaybackFile.equals(keep)) {
            return;
        }
        if (activeLocalPlaybackFile.exists()) {
            activeLocalPlaybackFile.delete();
        }
        activeLocalPlaybackFile = null;
    }

    /**
     * Runs inline when already on the main thread, so effects there are immediate. Otherwise it
     * posts the work, so callers on workers return before it happens.
     */
    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Returns null both when no screen was registered and when the registered screen has been
     * garbage-collected.
     */
    private static MusicSearchActivity getActiveInstanceSafe() {
        return activeInstance != null ? activeInstance.get() : null;
    }

    public static PlaybackMode getPlaybackMode() {
        return playbackMode;
    }

    /**
     * With a live screen the change also shows a toast. Headless, the mode is saved to the store
     * and the notification is refreshed only while something is playing. The new mode is returned
     * either way.
     */
    public static PlaybackMode cyclePlaybackMode() {
        MusicSearchActivity activity = getActiveInstanceSafe();
        if (activity != null) {
            activity.cyclePlaybackModeInternal();
        } else {
            playbackMode = nextPlaybackModeValue(playbackMode);
            playbackStateStore.updateMode(playbackMode);
            Context context = getAppContext();
            if (context != null && hasActivePlayback()) {
                MusicPlaybackService.updateNotification(context);
            }
        }
        return playbackMode;
    }

    /**
     * Entry point for next-track requests from outside the screen. Headless, a manual request that
     * fails still refreshes the notification, so its controls reflect the unchanged state.
     */
    public static void requestPlayNext(boolean manual) {
        MusicSearchActivity activity = getActiveInstanceSafe();
        if (activity != null) {
            activity.playNextInternal(manual);
        } else if (!playNextInternalStatic(manual, null) && manual) {
            Context context = getAppContext();
            if (context != null) {
                MusicPlaybackService.updateNotification(context);
            }
        }
    }

    /**
     * Entry point for previous-track requests from outside the screen. Headless failures pass no
     * activity, so no toast is shown.
     */
    public static void requestPlayPrevious() {
        MusicSearchActivity activity = getActiveInstanceSafe();
        if (activity != null) {
            activity.playPreviousInternal();
        } else {
            playPreviousInternalStatic(null);
        }
    }

    /**
     * Icon and label follow playbackMode whether or not a screen is live. The instance methods
     * only wrap the same lookup.
     */
    public static int getPlaybackModeIconRes() {
        MusicSearchActivity activity = getActiveInstanceSafe();
        return activity != null ? activity.getPlaybackModeIconResId() : resolvePlaybackModeIcon(playbackMode);
    }

    public static int getPlaybackModeLabelRes() {
        MusicSearchActivity activity = getActiveInstanceSafe();
        return activity != null ? activity.getPlaybackModeLabelResId() : resolvePlaybackModeLabel(playbackMode);
    }

    /**
     * May return null, and every static caller here checks before use.
     */
    private static Context getAppContext() {
        return YApplication.getContext();
    }

    /**
     * Both must be set. Stop paths clear nowPlaying, which is how they end the session while
     * keeping the player object.
     */
    public static boolean hasActivePlayback() {
        return player != null && nowPlaying != null;
    }

    /**
     * Reads the static field once into a local, so a reassignment cannot null it between the check
     * and the call.
     */
    public static boolean isPlaying() {
        ExoPlayer current = player;
        return current != null && current.isPlaying();
    }

    /**
     * Toggles on the main thread, then reports the new state to the screen's bar if one is live,
     * otherwise to the notification.
     */
    public static void togglePlaybackGlobal() {
        runOnMainThread(() -> {
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
            MusicSearchActivity activity = getActiveInstanceSafe();
            if (activity != null) {
                activity.updatePlayerStatus(player.isPlaying());
            } else {
                Context context = getAppContext();
                if (context != null) {
                    MusicPlaybackService.updateNotification(context);
                }
            }
        });
    }

    /**
     * With a live screen this delegates to stopPlayback, which resets every context. Headless,
     * player.stop may be posted while the fields below are cleared at once on the calling thread,
     * and then the service is stopped.
     */
    public static void stopPlaybackGlobal() {
        MusicSearchActivity activity = getActiveInstanceSafe();
        if (activity != null) {
            activity.stopPlayback();
            return;
        }
        runOnMainThread(() -> {
            if (player != null) {
                player.stop();
            }
        });
        nowPlaying = null;
        cleanupActiveLocalPlaybackFileInternal(null);
        playbackContext = PlaybackContextType.NONE;
        playbackQueue.clear();
        playbackQueueIndex = -1;
        playbackRandomType = null;
        randomBackStack.clear();
        randomForwardStack.clear();
        playbackStateStore.clear();
        Context context = getAppContext();
        if (context != null) {
            MusicPlaybackService.stop(context);
        }
    }

    /**
     * Describes one search endpoint. queryParam names the keyword parameter, and mode picks
     * between a single direct request and summary-then-detail requests.
     */
    private static final class MusicApiSource {
        final String id;
        final String name;
        final String description;
        final String endpoint;
        final String queryParam;
        final ResponseMode mode;

        MusicApiSource(String id,
                       String name,
                       String description,
                       String endpoint,
                       String queryParam,
                       ResponseMode mode) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.endpoint = endpoint;
            this.queryParam = queryParam;
            this.mode = mode;
        }
    }

    /**
     * Immutable outcome of a search against one source. A success carries a count and a latency;
     * an error carries its message, or a fixed fallback text when the exception had none.
     */
    private static final class SourceStatus {
        final boolean loading;
        final boolean success;
        final int resultCount;
        final long latencyMs;
        @Nullable
        final String message;

        SourceStatus(boolean loading, boolean success, int resultCount, long latencyMs, @Nullable String message) {
            this.loading = loading;
            this.success = success;
            this.resultCount = resultCount;
            this.latencyMs = latencyMs;
            this.message = message;
        }

        static SourceStatus loading() {
            return new SourceStatus(true, false, 0, 0L, null);
        }

        static SourceStatus success(int resultCount, long latencyMs) {
            return new SourceStatus(false, true, resultCount, latencyMs, null);
        }

        static SourceStatus error(@Nullable String message) {
            return new SourceStatus(false, false, 0, 0L, TextUtils.isEmpty(message) ? "接口请求失败" : message);
        }
    }

    /**
     * Cached search result: the elapsedRealtime time it was stored and the status to show again on
     * a cache hit.
     */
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityMusicSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        playerBinding = binding.musicPlayerBar;

        // Order matters here. The instance is registered before any setup. Preferences are opened
        // before playlists load. setupPlayerBar hides the bar before restorePlayerBarIfNeeded
        // shows it again for a live track. setupPlaylistSection renders the playlists loaded
        // above. loadSources comes last because it fills the adapters created in setupLists.
        activeInstance = new WeakReference<>(this);
        playlistPrefs = getSharedPreferences(PLAYLIST_PREF_FILE, MODE_PRIVATE);
        loadImportedPlaylists();


        // Asked early so the playback service can post its notification. A later grant starts the
        // service if a track is already playing.
        maybeRequestNotificationPermission();

        setupToolbar();
        setupTabs();
        setupLists();
        setupPlayerBar();
        setupActions();
        restorePlayerBarIfNeeded();
        setupPlaylistSection();
        setupDownloadImportLaunchers();
        setupDownloadTab();
        loadSources();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_POST_NOTIFICATIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant only matters for a running session; otherwise the service starts with
                // the next playback.
                if (hasActivePlayback()) {
                    MusicPlaybackService.startOrUpdate(getApplicationContext());
                }
            }
        }
    }

    private void setupToolbar() {
        MaterialToolbar toolbar = binding.musicSearchToolbar;
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.music_search_title);
        } else {
            toolbar.setTitle(R.string.music_search_title);
        }
        // The navigation icon closes the screen. Playback state is static and is not reset here.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * Maps tab positions 0 to 3 to the search, chart, playlist and download pages; any other
     * position falls back to search. Returns early if the layout has no tab bar.
     */
    private void setupTabs() {
        TabLayout tabs = binding.musicSearchTabs;
        if (tabs == null) {
            return;
        }
        binding.musicChartRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        binding.musicChartRefresh.setOnRefreshListener(this::refreshCharts);
        // Cards are built before the tabs are wired, so refreshCharts, reached through the chart
        // tab, finds them.
        initRandomAudioCards();

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        showSearchPage();
                        break;
                    case 1:
                        showChartPage();
                        break;
                    case 2:
                        showPlaylistPage();
                        break;
                    case 3:
                        showDownloadPage();
                        break;
                    default:
                        showSearchPage();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting the chart tab reloads every card; reselecting the playlist tab redraws
            // the stored list.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 1) {
                    refreshCharts();
                } else if (tab.getPosition() == 2) {
                    refreshPlaylistUi();
                }
            }
        });

        // Selecting the first tab lets the listener show the search page. Without a first tab, the
        // page is shown directly.
        TabLayout.Tab initialTab = tabs.getTabAt(0);
        if (initialTab != null) {
            initialTab.select();
        } else {
            showSearchPage();
        }
    }

    /**
     * Builds eight cards, one per RandomAudioType, each bound to its own views. The early return
     * keeps a second call from adding duplicates that would then be refreshed twice.
     */
    private void initRandomAudioCards() {
        if (!randomCards.isEmpty()) {
            return;
        }
        randomCards.add(new RandomAudioCard(binding.hotSongCard,
                binding.hotSongCover,
                binding.hotSongTitle,
                binding.hotSongSinger,
                binding.hotSongRefresh,
                binding.hotSongLoading,
                RandomAudioType.NETEASE_HOT));
        randomCards.add(new RandomAudioCard(binding.natureCard,
                binding.natureCover,
                binding.natureSongTitle,
                binding.natureSongSubtitle,
                binding.natureRefresh,
                binding.natureLoading,
                RandomAudioType.XIMALAYA_NATURE));
        randomCards.add(new RandomAudioCard(binding.pianoCard,
                binding.pianoCover,
                binding.pianoSongTitle,
                binding.pianoSongSubtitle,
                binding.pianoRefresh,
                binding.pianoLoading,
                RandomAudioType.XIMALAYA_PIANO));
        randomCards.add(new RandomAudioCard(binding.storyCard,
                binding.storyCover,
                binding.storySongTitle,
                binding.storySongSubtitle,
                binding.storyRefresh,
                binding.storyLoading,
                RandomAudioType.XIMALAYA_STORY));
        randomCards.add(new RandomAudioCard(binding.brainCard,
                binding.brainCover,
                binding.brainSongTitle,
                binding.brainSongSubtitle,
                binding.brainRefresh,
                binding.brainLoading,
                RandomAudioType.XIMALAYA_BRAINWAVE));
        randomCards.add(new RandomAudioCard(binding.duckCard,
                binding.duckCover,
                binding.duckSongTitle,
                binding.duckSongSubtitle,
                binding.duckRefresh,
                binding.duckLoading,
                RandomAudioType.SING_DUCK));
        randomCards.add(new RandomAudioCard(binding.jokeCard,
                binding.jokeCover,
                binding.jokeSongTitle,
                binding.jokeSongSubtitle,
                binding.jokeRefresh,
                binding.jokeLoading,
                RandomAudioType.XIMALAYA_JOKE));
        randomCards.add(new RandomAudioCard(binding.rainCard,
                binding.rainCover,
                binding.rainSongTitle,
                binding.rainSongSubtitle,
                binding.rainRefresh,
                binding.rainLoading,
                RandomAudioType.XIMALAYA_RAIN));
    }

    /**
     * Copies the adapter's current rows into the shared queue at the tapped position and saves a
     * snapshot for restoreSearchQueue. Returns false for an empty list or a position outside it;
     * the caller then plays the track without a queue.
     */
    private boolean prepareSearchQueue(int sourceIndex) {
        List<MusicTrack> snapshot = trackAdapter != null ? trackAdapter.getItemsSnapshot()
                : Collections.<MusicTrack>emptyList();
        if (snapshot.isEmpty() || sourceIndex < 0 || sourceIndex >= snapshot.size()) {
            return false;
        }
        playbackContext = PlaybackContextType.SEARCH_RESULTS;
        playbackQueue.clear();
        playbackQueue.addAll(snapshot);
        playbackQueueIndex = sourceIndex;
        playbackRandomType = null;
        randomBackStack.clear();
        randomForwardStack.clear();
        playbackStateStore.saveSearchQueue(playbackQueue, playbackQueueIndex, playbackMode);
        return true;
    }
    private void playTrackAtQueueIndex(int queueIndex) {
        playTrackAtQueueIndexInternal(queueIndex, this);
    }

    /**
     * Title and artist of one imported playlist entry; artist may be null. The entry has no stream
     * until searchTrackForPlaylist resolves it.
     */
    private static final class PlaylistSong {
        final String title;
        final String artist;

        PlaylistSong(String title, String artist) {
            this.title = title;
            this.artist = artist;
        }
    }

    /**
     * Plays playbackQueue[index] and records the index. Only the search context keeps the
     * snapshot's index in step; any other context drops the snapshot. Returns false for an index
     * outside the queue, and true once playback has been requested.
     */
    private static boolean playTrackAtQueueIndexInternal(int index, MusicSearchActivity activity) {
        if (index < 0 || index >= playbackQueue.size()) return false;
        playbackQueueIndex = index;
        if (playbackContext == PlaybackContextType.SEARCH_RESULTS) {
            playbackStateStore.updateIndex(index);
        } else {
            playbackStateStore.clear();
        }
        MusicTrack track = playbackQueue.get(index);
        if (activity != null) {
            activity.startPlayback(track);
        } else {
            startPlaybackInternal(track, null);
        }
        return true;
    }

    /**
     * Enters RANDOM_FEED with a one-item queue holding the tapped card's track, and resets history
     * so back and forward cover only this session.
     */
    private void startRandomSession(RandomAudioType type, MusicTrack firstTrack) {
        playbackContext = PlaybackContextType.RANDOM_FEED;
        playbackStateStore.clear();
        playbackRandomType = type;
        playbackQueue.clear();
        playbackQueue.add(firstTrack);
        playbackQueueIndex = 0;
        randomBackStack.clear();
        randomForwardStack.clear();
    }

    /**
     * push adds at the head and removeLast drops from the tail, so the oldest entries go first
     * once more than RANDOM_HISTORY_LIMIT are stored. A null track, as when nothing was playing,
     * is not recorded.
     */
    private static void pushRandomHistory(MusicTrack track) {
        if (track == null) return;
        randomBackStack.push(track);
        while (randomBackStack.size() > RANDOM_HISTORY_LIMIT) {
            randomBackStack.removeLast();
        }
    }

    /**
     * Switches to the PLAYLIST context at the clamped index: a playlist of 10 songs with
     * startIndex 12 starts at 9. The resolution cache is cleared because its keys are positions in
     * the previous playlist.
     */
    private void startPlaylistPlayback(ImportedPlaylist playlist, int startIndex) {
        if (playlist.tracks.isEmpty()) {
            PopTip.show(getString(R.string.music_playlist_track_resolve_failed));
            return;
        }
        playlistTrackIndex = Math.max(0, Math.min(startIndex, playlist.tracks.size() - 1));
        activePlaylist = playlist;
        playbackContext = PlaybackContextType.PLAYLIST;
        playbackStateStore.clear();
        playbackQueue.clear();
        playbackQueueIndex = -1;
        playbackRandomType = null;
        randomBackStack.clear();
        randomForwardStack.clear();
        playlistResolvedCache.clear();
        resolveAndPlayPlaylistTrack(playlistTrackIndex, true);
    }

    private void resolveAndPlayPlaylistTrack(int index, boolean showToastOnFailure) {
        resolveAndPlayPlaylistTrackInternal(index, showToastOnFailure, this);
    }

    /**
     * Plays song index of activePlaylist. A cached resolution plays at once. Otherwise a lookup is
     * queued on playlistExecutor, and true is returned before it finishes. An empty playlist or an
     * out-of-range index returns false, with a toast only when showToastOnFailure is set and a
     * screen is given.
     */
    private static boolean resolveAndPlayPlaylistTrackInternal(int index, boolean showToastOnFailure,
                                                               MusicSearchActivity activity) {
        ImportedPlaylist playlist = activePlaylist;
        if (playlist == null || playlist.tracks.isEmpty()) {
            if (showToastOnFailure && activity != null) {
                activity.showUnsupportedSourceToast();
            }
            return false;
        }

        if (index < 0 || index >= playlist.tracks.size()) {
            if (showToastOnFailure && activity != null) {
                activity.showNoNextTrackToast();
            }
            return false;
        }

        MusicTrack cached = playlistResolvedCache.get(index);
        if (cached != null) {
            // A cached track replaces the one-item queue, so the queue always mirrors the song now
            // playing.
            playbackQueue.clear();
            playbackQueue.add(cached);
            playbackQueueIndex = 0;
            if (activity != null) {
                activity.startPlayback(cached);
            } else {
                startPlaybackInternal(cached, null);
            }
            return true;
        }

        // This toast only confirms that a lookup has started. User-started playback sets the flag;
        // next and previous pass false.
        if (showToastOnFailure && activity != null) {
            activity.runOnUiThread(() ->
                    PopTip.show(activity.getString(R.string.music_playlist_track_resolving)));
        }

        playlistExecutor.submit(() -> {
            // playlist is the captured local, so indexing stays on the list this call was made for
            // even if activePlaylist changes meanwhile.
            PlaylistSong song = playlist.tracks.get(index);
            MusicTrack resolved = searchTrackForPlaylist(song.title, song.artist);
            if (resolved != null) {
                // Applied on the main thread, and only while this playlist and index are still the
                // ones playing; a lookup overtaken by other playback is dropped.
                mainHandler.post(() -> {
                    if (activePlaylist != playlist || playbackContext != PlaybackContextType.PLAYLIST
                            || playlistTrackIndex != index) {
                        return;
                    }
                    playlistResolvedCache.put(index, resolved);
                    playbackQueue.clear();
                    playbackQueue.add(resolved);
                    playbackQueueIndex = 0;
                    playbackContext = PlaybackContextType.PLAYLIST;
                    if (activity != null) {
                        activity.runOnUiThread(() -> activity.startPlayback(resolved));
                    } else {
                        startPlaybackInternal(resolved, null);
                    }
                });
            } else {
                // A song that no source could match ends with no toast when next or previous asked
                // for it.
                if (showToastOnFailure && activity != null) {
                    activity.runOnUiThread(() ->
                            PopTip.show(activity.getString(R.string.music_playlist_track_resolve_failed)));
                }
            }
        });
        return true;
    }

    /**
     * Rebuilds the download queue from the folder that holds currentFile and points at it. A file
     * that listPackages did not return is added and the list re-sorted, so indexOf finds it. Also
     * switches to DOWNLOADS and clears the state of the other contexts.
     */
    private void initDownloadQueue(File currentFile) {
        File parentDir = currentFile.getParentFile();
        activeDownloadDirectory = parentDir;
        downloadFiles.clear();
        if (parentDir != null) {
            downloadFiles.addAll(listDownloadPackages(parentDir));
        }
        boolean found = false;
        for (File f : downloadFiles) {
            if (f.equals(currentFile)) {
                found = true;
                break;
            }
        }
        if (!found) {
            downloadFiles.add(currentFile);
            downloadFiles.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        }
        downloadFileIndex = Math.max(downloadFiles.indexOf(currentFile), 0);
        playbackContext = PlaybackContextType.DOWNLOADS;
        playbackStateStore.clear();
        playbackQueue.clear();
        playbackQueueIndex = -1;
        playbackRandomType = null;
        randomBackStack.clear();
        randomForwardStack.clear();
    }

    /**
     * Case-insensitive name order, which next and previous follow.
     */
    private List<File> listDownloadPackages(File directory) {
        List<File> playable = MusicDownloadStorage.listPackages(directory);
        playable.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return playable;
    }

    /**
     * Plays the entry at index in downloadFiles without rebuilding the queue.
     */
    private void playDownloadEntryAt(int index) {
        if (index < 0 || index >= downloadFiles.size()) return;
        File file = downloadFiles.get(index);
        downloadFileIndex = index;
        loadAndPlayDownloadedFile(file, false, false);
    }

    /**
     * Builds the track on the download worker, which extracts the audio, then adjusts the queue
     * and starts playback on the UI thread. With initQueue the queue is rebuilt around the file.
     * Otherwise, in the DOWNLOADS context, the index is synced, or the queue is rebuilt if the
     * file is missing from it. Any exception ends in a failure toast, and nothing starts.
     */
    private void loadAndPlayDownloadedFile(File file, boolean initQueue, boolean showLoading) {
        if (showLoading && binding.musicDownloadRefreshEmbedded != null) {
            binding.musicDownloadRefreshEmbedded.setRefreshing(true);
        }
        musicDownloadExecutor.submit(() -> {
            try {
                MusicTrack track = buildTrackFromPackage(this, file);
                runOnUiThread(() -> {
                    if (showLoading && binding.musicDownloadRefreshEmbedded != null) {
                        binding.musicDownloadRefreshEmbedded.setRefreshing(false);
                    }
                    if (initQueue) {
                        initDownloadQueue(file);
                    } else if (playbackContext == PlaybackContextType.DOWNLOADS) {
                        int idx = downloadFiles.indexOf(file);
                        if (idx >= 0) {
                            downloadFileIndex = idx;
                        } else {
                            initDownloadQueue(file);
                        }
                    }
                    startPlayback(track);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    if (showLoading && binding.musicDownloadRefreshEmbedded != null) {
                        binding.musicDownloadRefreshEmbedded.setRefreshing(false);
                    }
                    PopTip.show(getString(R.string.music_download_failed));
                });
            }
        });
    }

    /**
     * Plays a package with no screen. Returns true once the work is queued. If building fails it
     * is only logged, and the index the caller already advanced stays where it is.
     */
    private static boolean playDownloadedFileHeadless(File file) {
        Context ctx = getAppContext();
        if (ctx == null) return false;
        musicDownloadExecutor.submit(() -> {
            try {
                MusicTrack track = buildTrackFromPackage(ctx, file);
                startPlaybackInternal(track, null);
            } catch (Exception e) {
                Log.e(TAG, "Failed to play downloaded file", e);
            }
        });
        return true;
    }

    /**
     * Turns a package into a playable track. The cover comes from the package info, or, when the
     * info only flags an embedded cover, from a second read. The audio is extracted to a temp file
     * that serves both as localFile and as a file Uri stream, so startPlaybackInternal plays the
     * local copy and later cleanup deletes it. Missing title, artist or source id get defaults.
     */
    private static MusicTrack buildTrackFromPackage(Context ctx, File pkgFile) throws IOException, JSONException {
        MusicPackageInfo info = MusicPackageIO.readPackageInfo(pkgFile, true);

        Bitmap cover = info.coverBitmap;
        if (cover == null && info.hasEmbeddedCover) {
            cover = MusicPackageIO.loadCoverBitmap(pkgFile);
        }

        File tempAudio = MusicPackageIO.extractAudioToTemp(ctx, pkgFile);

        String title = firstNonEmpty(info.title, pkgFile.getName());
        String artist = firstNonEmpty(info.artist, ctx.getString(R.string.music_artist_unknown));
        String detail = info.subtitle;

        return new MusicTrack(
                firstNonEmpty(info.sourceId, "download_package"),
                title,
                artist,
                detail,
                null,
                null,
                Uri.fromFile(tempAudio).toString(),
                info.lyrics,
                tempAudio,
                cover);
    }

    /**
     * Sets up both lists. A source tap is ignored while a search runs or when that source is
     * already selected. With a keyword, the tap searches the new source, possibly from cache; with
     * none, it clears the results without stopping playback.
     */
    private void setupLists() {
        binding.musicSourceList.setLayoutManager(new LinearLayoutManager(this));
        binding.musicResultList.setLayoutManager(new LinearLayoutManager(this));
        sourceAdapter = new MusicSourceAdapter(index -> {
            if (index == RecyclerView.NO_POSITION || index >= sources.size()) return;
            if (searchInProgress) return;
            if (selectedIndex == index) return;
            selectedIndex = index;
            sourceAdapter.setSelectedIndex(index);
            String keyword = getKeyword();
            if (!TextUtils.isEmpty(keyword)) {
                performSearch(false);
            } else {
                updateTrackList(Collections.emptyList(), false);
            }
        });
        trackAdapter = new MusicTrackAdapter(new MusicTrackAdapter.TrackActionListener() {
            @Override
            public void onPlay(MusicTrack track, int index) {
                if (prepareSearchQueue(index)) {
                    playTrackAtQueueIndex(index);
                } else {
                    startPlayback(track);
                }
            }

            @Override
            public void onShowLyrics(MusicTrack track) {
                showLyricsDialog(track);
            }
        });
        trackAdapter.setSourceLookup(sourceLookup);
        binding.musicSourceList.setAdapter(sourceAdapter);
        binding.musicResultList.setAdapter(trackAdapter);
    }

    /**
     * The bar stays hidden and unclickable until bindPlayerBar shows a track, so tapping it cannot
     * open an empty player page.
     */
    private void setupPlayerBar() {
        playerBinding.getRoot().setVisibility(View.GONE);
        playerBinding.musicPlayerPlayPause.setOnClickListener(v -> togglePlayback());
        playerBinding.musicPlayerClose.setOnClickListener(v -> stopPlayback());
        playerBinding.getRoot().setOnClickListener(v -> openPlayerPage());
        playerBinding.getRoot().setClickable(false);
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Earlier versions,
     * and the already-granted case, skip the request.
     */
    private void maybeRequestNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                REQ_POST_NOTIFICATIONS);
    }

    /**
     * Shows the bar again for a session still running from an earlier screen or in the background.
     */
    private void restorePlayerBarIfNeeded() {
        ExoPlayer currentPlayer = player;
        MusicTrack current = nowPlaying;
        if (current == null || currentPlayer == null) return;
        bindPlayerBar(current);
        updatePlayerStatus(currentPlayer.isPlaying());
    }

    private void setupActions() {
        binding.musicSearchButton.setOnClickListener(v -> performSearch(true));
        // Both the IME search action and a hardware Enter key-down run a user search. Other
        // actions fall through to default handling.
        binding.musicSearchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN)) {
                performSearch(true);
                return true;
            }
            return false;
        });
    }

    private void setupPlaylistSection() {
        // Wires playlist rows to view and delete, the refresh gesture to a redraw, and the add
        // button to provider selection, then draws the loaded playlists once.
        playlistAdapter = new PlaylistAdapter(new PlaylistAdapter.Listener() {
            @Override
            public void onViewTracks(ImportedPlaylist playlist) {
                showPlaylistTracksDialog(playlist);
            }

            @Override
            public void onDelete(ImportedPlaylist playlist) {
                confirmDeletePlaylist(playlist);
            }
        });
        binding.musicPlaylistList.setLayoutManager(new LinearLayoutManager(this));
        binding.musicPlaylistList.setAdapter(playlistAdapter);

        binding.musicPlaylistRefresh.setOnRefreshListener(this::refreshPlaylistUi);
        binding.musicPlaylistAddButton.setOnClickListener(v -> showProviderSelectionDialog());

        refreshPlaylistUi();
    }

    private void setupDownloadImportLaunchers() {
        // OpenDocument filters by the MIME types passed at launch. A null Uri means the picker was
        // cancelled, and nothing happens.
        importPackageLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                uri -> {
                    if (uri != null) {
                        importPackageFromUri(uri);
                    }
                });
        importFolderLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                uri -> {
                    if (uri != null) {
                        importFolderArchiveFromUri(uri);
                    }
                });
        // CreateDocument uses a wildcard type, so package files and folder archives can both be
        // saved under the suggested name.
        exportDocumentLauncher = registerForActivityResult(
                new ActivityResultContracts.CreateDocument("*/*"),
                this::handleExportDocumentResult);
    }

    private void setupDownloadTab() {
        binding.musicDownloadRefreshEmbedded.setColorSchemeResources(
                R.color.app_accent, R.color.app_primary);

        // The controller owns browsing of the download folder. Its callbacks send an opened
        // package to playback with a fresh queue, and export requests to the document picker.
        embeddedDownloadController = new MusicDownloadManagerController(
                this,
                binding.musicDownloadRefreshEmbedded,
                binding.musicDownloadEmbeddedList,
                binding.musicDownloadEmbeddedEmpty,
                null,
                binding.musicDownloadUpButton,
                null,
                binding.musicDownloadPathText,
                new MusicDownloadManagerController.Callbacks() {
                    @Override
                    public void onOpenPackage(File file) {
                        playDownloadedPackage(file);
                    }

                    @Override
                    public void onRequestExport(File file, boolean isDirectory) {
                        promptDownloadExport(file, isDirectory);
                    }
                });
        binding.musicDownloadOverflowButton.setOnClickListener(this::showDownloadOverflowMenu);
    }

    private void showDownloadOverflowMenu(View anchor) {
        // The three-item menu is rebuilt each time it is shown; unknown item ids are left
        // unhandled.
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        menu.getMenu().add(0, DOWNLOAD_MENU_CREATE_FOLDER, 0, R.string.music_download_create_folder);
        menu.getMenu().add(0, DOWNLOAD_MENU_IMPORT_FILE, 1, R.string.music_download_import_file);
        menu.getMenu().add(0, DOWNLOAD_MENU_IMPORT_FOLDER, 2, R.string.music_download_import_folder);
        menu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == DOWNLOAD_MENU_CREATE_FOLDER) {
                if (embeddedDownloadController != null) {
                    embeddedDownloadController.requestCreateFolder();
                }
                return true;
            } else if (id == DOWNLOAD_MENU_IMPORT_FILE) {
                launchImportPackagePicker();
                return true;
            } else if (id == DOWNLOAD_MENU_IMPORT_FOLDER) {
                launchImportFolderPicker();
                return true;
            }
            return false;
        });
        menu.show();
    }

    private void launchImportPackagePicker() {
        if (importPackageLauncher != null) {
            importPackageLauncher.launch(new String[]{
                    "application/octet-stream", "application/zip"});
        }
    }

    private void launchImportFolderPicker() {
        if (importFolderLauncher != null) {
            importFolderLauncher.launch(new String[]{
                    "application/zip", "application/octet-stream"});
        }
    }

    private void importPackageFromUri(Uri sourceUri) {
        if (embeddedDownloadController == null) {
            PopTip.show(getString(R.string.music_download_import_failed,
                    getString(R.string.music_download_import_unknown_reason)));
            return;
        }
        // The target folder is read on the main thread before the worker starts, so navigating the
        // browser afterwards does not change where this import lands. Only the name is checked and
        // sanitized; the bytes are copied as they are.
        File currentDir = embeddedDownloadController.getCurrentDirectory();
        SwipeRefreshLayout refresh = binding.musicDownloadRefreshEmbedded;
        refresh.setRefreshing(true);
        musicDownloadExecutor.submit(() -> {
            try {
                File targetFile = buildPackageTargetFile(sourceUri, currentDir);
                copyUriToFile(sourceUri, targetFile);
                runOnUiThread(() -> {
                    refresh.setRefreshing(false);
                    PopTip.show(getString(R.string.music_download_import_success));
                    if (embeddedDownloadController != null) {
                        embeddedDownloadController.refresh();
                    }
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    refresh.setRefreshing(false);
                    PopTip.show(getString(R.string.music_download_import_failed,
                            extractImportError(e)));
                });
            }
        });
    }

    /**
     * Result of one random-audio fetch. Its fields come from optString, which gives empty strings
     * rather than null for absent keys.
     */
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

    private void importFolderArchiveFromUri(Uri uri) {
        // Imports a folder archive into a new folder under the current directory, then refreshes
        // the browser. Failures in naming, creating the folder or unzipping all end in one failure
        // toast that carries the exception's message.
        MusicDownloadManagerController controller = embeddedDownloadController;
        if (controller == null) {
            PopTip.show(getString(R.string.music_download_import_failed,
                    getString(R.string.music_download_import_unknown_reason)));
            return;
        }
        File targetDir = controller.getCurrentDirectory();
        binding.musicDownloadRefreshEmbedded.setRefreshing(true);
        musicDownloadExecutor.submit(() -> {
            try {
                File destinationDir = buildFolderDestination(uri, targetDir);
                unzipFolderArchive(uri, destinationDir);
                runOnUiThread(() -> {
                    binding.musicDownloadRefreshEmbedded.setRefreshing(false);
                    PopTip.show(getString(R.string.music_download_import_success));
                    MusicDownloadManagerController delayedController = embeddedDownloadController;
                    if (delayedController != null) {
                        delayedController.refresh();
                    }
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    binding.musicDownloadRefreshEmbedded.setRefreshing(false);
                    PopTip.show(getString(R.string.music_download_import_failed, extractImportError(e)));
                });
            }
        });
    }

    private void promptDownloadExport(File source, boolean isDirectory) {
        // Fails fast when the launcher is missing or the source no longer exists. Otherwise the
        // source is stashed for the result callback, and the picker opens with a suggested file
        // name.
        if (exportDocumentLauncher == null || !source.exists()) {
            PopTip.show(getString(R.string.music_download_export_failed));
            return;
        }
        pendingExportFile = source;
        pendingExportIsDirectory = isDirectory;
        exportDocumentLauncher.launch(buildExportFileName(source, isDirectory));
    }

    private String buildExportFileName(File source, boolean isDirectory) {
        // A folder exports as its sanitized name plus the folder-archive extension, falling back
        // to the default folder name. A file keeps its own name, with a default only if that name
        // is empty.
        if (isDirectory) {
            String baseName = MusicDownloadStorage.sanitizeFileName(source.getName());
            if (TextUtils.isEmpty(baseName)) {
                baseName = DEFAULT_IMPORTED_FOLDER_NAME;
            }
            return baseName + MusicDownloadStorage.FOLDER_ARCHIVE_EXTENSION;
        }
        String sourceName = source.getName();
        return TextUtils.isEmpty(sourceName) ? DEFAULT_IMPORTED_PACKAGE_NAME + MusicDownloadStorage.PACKAGE_EXTENSION : sourceName;
    }

    private void handleExportDocumentResult(Uri uri) {
        // The pending fields are cleared first, so a cancelled picker, which returns a null Uri,
        // leaves nothing behind for the next export. The copy and the display-name query run on
        // the download worker. The toast names the destination, or shows its raw Uri when no name
        // is known.
        File source = pendingExportFile;
        boolean exportDirectory = pendingExportIsDirectory;
        pendingExportFile = null;
        pendingExportIsDirectory = false;
        if (uri == null || source == null) {
            return;
        }
        SwipeRefreshLayout progressView = binding.musicDownloadRefreshEmbedded;
        if (progressView != null) {
            progressView.setRefreshing(true);
        }
        musicDownloadExecutor.submit(() -> {
            boolean success;
            try {
                exportDownloadEntryToUri(source, exportDirectory, uri);
                success = true;
            } catch (Exception e) {
                Log.e(TAG, "Failed to export download entry", e);
                success = false;
            }
            boolean finalSuccess = success;
            String displayName = resolveDisplayName(uri);
            runOnUiThread(() -> {
                if (progressView != null) {
                    progressView.setRefreshing(false);
                }
                if (finalSuccess) {
                    String message = TextUtils.isEmpty(displayName) ? uri.toString() : displayName;
                    PopTip.show(getString(R.string.music_download_export_success, message));
                } else {
                    PopTip.show(getString(R.string.music_download_export_failed));
                }
            });
        });
    }

    private void exportDownloadEntryToUri(File source, boolean isDirectory, Uri destination) throws IOException {
        if (isDirectory) {
            exportFolderToUri(source, destination);
        } else {
            exportFileToUri(source, destination);
        }
    }

    private void exportFileToUri(File source, Uri destination) throws IOException {
        try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(source))) {
            // The destination stream is wrapped and closed by the inner try. A provider that
            // returns no stream becomes an IOException, so the caller reports a failure.
            OutputStream output = getContentResolver().openOutputStream(destination);
            if (output == null) {
                throw new IOException("Unable to open destination stream");
            }
            try (BufferedOutputStream buffered = new BufferedOutputStream(output)) {
                copyStream(input, buffered);
                buffered.flush();
            }
        }
    }

    private void exportFolderToUri(File sourceFolder, Uri destination) throws IOException {
        File tempRoot = new File(getCacheDir(), "music_export_tmp");
        if (!tempRoot.exists() && !tempRoot.mkdirs()) {
            throw new IOException("Unable to prepare temp directory");
        }
        // createTempFile reserves a unique name, which is then replaced by a directory of the same
        // name. The archive is written there and copied out, and the finally block removes the
        // session folder whether or not the copy succeeds.
        File sessionDir = File.createTempFile("export_session", "", tempRoot);
        if (!sessionDir.delete()) {
            throw new IOException("Unable to initialize temp directory");
        }
        if (!sessionDir.mkdirs()) {
            throw new IOException("Unable to initialize temp directory");
        }
        try {
            File archive = MusicDownloadStorage.exportFolder(sourceFolder, sessionDir);
            exportFileToUri(archive, destination);
        } finally {
            MusicDownloadStorage.deleteRecursive(sessionDir);
        }
    }

    private File buildPackageTargetFile(Uri uri, File targetDir) throws IOException {
        // Validates and names an imported package. The extension check ignores case, but the base
        // name keeps its original case: Song followed by the extension in upper case passes and
        // yields base Song. A name that is only the extension, or that sanitizes to empty, becomes
        // the default name. The file itself comes from createUniquePackageFile in targetDir.
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new IOException(getString(R.string.music_download_import_unknown_reason));
        }
        String displayName = resolveDisplayName(uri);
        if (TextUtils.isEmpty(displayName)) {
            throw new IOException(getString(R.string.music_download_import_invalid_file));
        }
        String lower = displayName.toLowerCase(Locale.CHINA);
        if (!lower.endsWith(MusicDownloadStorage.PACKAGE_EXTENSION)) {
            throw new IOException(getString(R.string.music_download_import_invalid_file));
        }
        String baseName = displayName.substring(0, displayName.length() - MusicDownloadStorage.PACKAGE_EXTENSION.length());
        baseName = MusicDownloadStorage.sanitizeFileName(TextUtils.isEmpty(baseName) ? DEFAULT_IMPORTED_PACKAGE_NAME : baseName);
        if (TextUtils.isEmpty(baseName)) {
            baseName = DEFAULT_IMPORTED_PACKAGE_NAME;
        }
        return MusicDownloadStorage.createUniquePackageFile(targetDir, baseName);
    }

    private File buildFolderDestination(Uri uri, File baseDir) throws IOException {
        // Picks the first free folder name by appending a counter: with mix and mix_1 already
        // present, mix_2 is created. The canonical path is returned because resolveZipTarget
        // compares entry paths against it as a prefix.
        String displayName = resolveDisplayName(uri);
        if (TextUtils.isEmpty(displayName)) {
            throw new IOException(getString(R.string.music_download_import_invalid_folder));
        }
        String lower = displayName.toLowerCase(Locale.CHINA);
        if (!lower.endsWith(MusicDownloadStorage.FOLDER_ARCHIVE_EXTENSION)) {
            throw new IOException(getString(R.string.music_download_import_invalid_folder));
        }
        String baseName = displayName.substring(0, displayName.length() - MusicDownloadStorage.FOLDER_ARCHIVE_EXTENSION.length());
        baseName = MusicDownloadStorage.sanitizeFileName(TextUtils.isEmpty(baseName) ? DEFAULT_IMPORTED_FOLDER_NAME : baseName);
        if (TextUtils.isEmpty(baseName)) {
            baseName = DEFAULT_IMPORTED_FOLDER_NAME;
        }
        File candidate = new File(baseDir, baseName);
        int index = 1;
        while (candidate.exists()) {
            candidate = new File(baseDir, baseName + "_" + index++);
        }
        if (!candidate.mkdirs()) {
            throw new IOException(getString(R.string.music_download_import_invalid_folder));
        }
        return candidate.getCanonicalFile();
    }

    private void copyUriToFile(Uri uri, File destination) throws IOException {
        // Streams the picked document into destination. A null input stream from the resolver is
        // reported as an IOException.
        InputStream input = getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IOException(getString(R.string.music_download_import_unknown_reason));
        }
        try (BufferedInputStream bufferedInput = new BufferedInputStream(input);
             BufferedOutputStream bufferedOutput = new BufferedOutputStream(new FileOutputStream(destination))) {
            copyStream(bufferedInput, bufferedOutput);
        }
    }

    private void unzipFolderArchive(Uri archive, File destinationDir) throws IOException {
        // Unpacks the archive under destinationDir. Each entry name is normalized, its first
        // folder dropped, and the result checked to stay inside the root; entries with empty names
        // are skipped. For example, Album/cd1/a.pkg becomes cd1/a.pkg under the root, and Album/
        // on its own is skipped. Any failure throws and leaves what was already written in place.
        InputStream inputStream = getContentResolver().openInputStream(archive);
        if (inputStream == null) {
            throw new IOException(getString(R.string.music_download_import_unknown_reason));
        }
        File canonicalRoot = destinationDir.getCanonicalFile();
        try (BufferedInputStream bufferedInput = new BufferedInputStream(inputStream);
             ZipInputStream zipInput = new ZipInputStream(bufferedInput)) {
            ZipEntry entry;
            while ((entry = zipInput.getNextEntry()) != null) {
                String rawName = normalizeZipPath(entry.getName());
                if (TextUtils.isEmpty(rawName)) {
                    zipInput.closeEntry();
                    continue;
                }
                // Entries are stored below one top-level folder, which is dropped here
                String relative = stripTopLevel(rawName);
                if (TextUtils.isEmpty(relative)) {
                    zipInput.closeEntry();
                    continue;
                }
                File target = resolveZipTarget(canonicalRoot, relative);
                if (entry.isDirectory()) {
                    if (!target.exists() && !target.mkdirs()) {
                        throw new IOException(getString(R.string.music_download_import_invalid_folder));
                    }
                } else {
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        throw new IOException(getString(R.string.music_download_import_invalid_folder));
                    }
                    try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(target))) {
                        // Reading from the ZipInputStream stops at the end of the current entry,
                        // so copyStream writes exactly one file.
                        copyStream(zipInput, output);
                    }
                }
                zipInput.closeEntry();
            }
        }
    }

    private String normalizeZipPath(String rawName) {
        // Turns backslashes into slashes and strips leading slashes, so \a\b and /a/b both become
        // a/b.
        String normalized = rawName.replace('\\', '/');
        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        return normalized.trim();
    }

    private String stripTopLevel(String entryName) {
        // Drops everything up to the first slash: a/b/c gives b/c, a/ gives an empty string, and a
        // name with no slash is returned whole.
        int slash = entryName.indexOf('/');
        if (slash < 0) {
            return entryName;
        }
        if (slash == entryName.length() - 1) {
            return "";
        }
        return entryName.substring(slash + 1);
    }

    private File resolveZipTarget(File root, String relative) throws IOException {
        // Canonicalizing resolves .. segments, so an entry such as x/../../y lands outside root
        // and is rejected. The separator appended to the root path means a sibling folder whose
        // name merely starts with the root's name also fails. root is expected to be canonical
        // already.
        File destination = new File(root, relative);
        File canonical = destination.getCanonicalFile();
        String rootPath = root.getPath();
        String targetPath = canonical.getPath();
        // Reject entries that resolve outside the destination folder
        if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
            throw new IOException(getString(R.string.music_download_import_invalid_folder));
        }
        return canonical;
    }

    private String resolveDisplayName(Uri uri) {
        // Prefers the provider's DISPLAY_NAME. A SecurityException during the query is ignored and
        // the Uri's last path segment is used instead, which may still be null.
        String result = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (SecurityException ignored) {
        }
        if (TextUtils.isEmpty(result)) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    private String extractImportError(Exception e) {
        // Uses the exception's message when it has one, otherwise the generic unknown-reason text.
        String message = e.getMessage();
        return TextUtils.isEmpty(message) ? getString(R.string.music_download_import_unknown_reason) : message;
    }

    private void copyStream(InputStream source, OutputStream destination) throws IOException {
        // Copies in 8 KB chunks until the end of the stream. Neither stream is closed here; the
        // callers own them.
        byte[] buffer = new byte[8192];
        int length;
        while ((length = source.read(buffer)) != -1) {
            destination.write(buffer, 0, length);
        }
    }

    private void showSearchPage() {
        // Each page method makes exactly one of the four containers visible. The search and
        // download pages also stop the chart spinner.
        binding.musicSearchContent.setVisibility(View.VISIBLE);
        binding.musicChartRefresh.setVisibility(View.GONE);
        binding.musicChartRefresh.setRefreshing(false);
        binding.musicPlaylistContainer.setVisibility(View.GONE);
        binding.musicDownloadLanding.setVisibility(View.GONE);
    }

    private void showChartPage() {
        binding.musicSearchContent.setVisibility(View.GONE);
        binding.musicChartRefresh.setVisibility(View.VISIBLE);
        binding.musicDownloadLanding.setVisibility(View.GONE);
        binding.musicPlaylistContainer.setVisibility(View.GONE);
        // Only the first visit triggers a chart load; later visits keep the cards as they were.
        if (!chartInitialized) {
            chartInitialized = true;
            refreshCharts();
        }
    }

    private void showPlaylistPage() {
        binding.musicSearchContent.setVisibility(View.GONE);
        binding.musicChartRefresh.setVisibility(View.GONE);
        binding.musicDownloadLanding.setVisibility(View.GONE);
        binding.musicPlaylistContainer.setVisibility(View.VISIBLE);
        // Redraws from importedPlaylists on every visit.
        refreshPlaylistUi();
    }

    private void showDownloadPage() {
        binding.musicSearchContent.setVisibility(View.GONE);
        binding.musicChartRefresh.setVisibility(View.GONE);
        binding.musicChartRefresh.setRefreshing(false);
        binding.musicDownloadLanding.setVisibility(View.VISIBLE);
        binding.musicPlaylistContainer.setVisibility(View.GONE);
        // Asks the browser controller to re-read its folder on every visit.
        MusicDownloadManagerController controller = embeddedDownloadController;
        if (controller != null) {
            controller.refresh();
        }
    }

    private void playDownloadedPackage(File packageFile) {
        // Opening a package from the browser rebuilds the download queue around it and shows the
        // refresh spinner while the audio is extracted.
        loadAndPlayDownloadedFile(packageFile, true, true);
    }

    private void refreshCharts() {
        // Reloads every card and stops the spinner when the last one reports back. The counter
        // starts at the card count, and each card's onFinished decrements it. Superseded or
        // rejected loads also call onFinished, so the count still reaches zero.
        if (randomCards.isEmpty()) {
            binding.musicChartRefresh.setRefreshing(false);
            return;
        }
        binding.musicChartRefresh.setRefreshing(true);
        AtomicInteger pending = new AtomicInteger(randomCards.size());
        for (int i = 0; i < randomCards.size(); i++) {
            RandomAudioCard card = randomCards.get(i);
            card.load(true, false, true, () -> {
                if (pending.decrementAndGet() == 0) {
                    binding.musicChartRefresh.setRefreshing(false);
                }
            });
        }
    }

    private void playChartSong(SimpleSong song, RandomAudioType type) {
        // Starts a random session seeded with the card's song. A song without a stream URL only
        // shows a toast.
        if (song == null || TextUtils.isEmpty(song.streamUrl)) {
            PopTip.show(getString(R.string.music_stream_missing));
            return;
        }
        MusicTrack track = buildTrackFromSong(song, type.sourceId);
        startRandomSession(type, track);
        startPlayback(track);
    }

    private void handleTrackEnded() {
        playNextInternal(false);
    }

    private void playNextInternal(boolean userInitiated) {
        playNextInternalStatic(userInitiated, this);
    }

    private static boolean playNextInternalStatic(boolean userInitiated, MusicSearchActivity activity) {
        // Routes to the handler of the current context. NONE returns false, with a toast only for
        // a manual request on a live screen.
        switch (playbackContext) {
            case SEARCH_RESULTS:
                return handleSearchNext(userInitiated, activity);
            case RANDOM_FEED:
                return handleRandomNextInternal(userInitiated, activity);
            case DOWNLOADS:
                return handleDownloadNextInternal(userInitiated, activity);
            case PLAYLIST:
                return handlePlaylistNextInternal(userInitiated, activity);
            default:
                if (userInitiated && activity != null) activity.showUnsupportedSourceToast();
                return false;
        }
    }

    private static boolean handleSearchNext(boolean userInitiated, MusicSearchActivity activity) {
        // Search-context next. An empty queue is first refilled from the snapshot. LOOP replays
        // the track. SHUFFLE draws random indexes until one differs from the current one, and
        // replays when there is a single track. SEQUENTIAL adds one. Past the end, a manual
        // request shows a toast while an automatic one stops playback: with 5 tracks at index 4
        // the next index is 5, so the session ends.
        if (playbackQueue.isEmpty() && !restoreSearchQueue()) {
            if (userInitiated && activity != null) activity.showNoNextTrackToast();
            return false;
        }
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }
        int nextIndex;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            if (playbackQueue.size() <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            // The retry loop ends because the queue has at least two entries here, so some other
            // index exists.
            do {
                nextIndex = ThreadLocalRandom.current().nextInt(playbackQueue.size());
            } while (nextIndex == playbackQueueIndex);
        } else {
            nextIndex = playbackQueueIndex + 1;
        }
        if (nextIndex >= playbackQueue.size()) {
            if (userInitiated) {
                if (activity != null) {
                    activity.showNoNextTrackToast();
                }
            } else {
                stopPlaybackGlobal();
            }
            return false;
        }
        return playTrackAtQueueIndexInternal(nextIndex, activity);
    }

    private void showUnsupportedSourceToast() {
        PopTip.show(getString(R.string.music_player_source_not_supported));
    }

    private void showNoNextTrackToast() {
        PopTip.show(getString(R.string.music_player_no_next_track));
    }

    private void showNoPreviousTrackToast() {
        PopTip.show(getString(R.string.music_player_no_previous_track));
    }

    private void playPreviousInternal() {
        playPreviousInternalStatic(this);
    }

    private static boolean playPreviousInternalStatic(@Nullable MusicSearchActivity activity) {
        // Previous mirrors next for search results but does not wrap: at index 0, SEQUENTIAL
        // yields -1 and only shows a toast. Downloads and playlists, handled below, wrap around
        // instead.
        switch (playbackContext) {
            case SEARCH_RESULTS:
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
                    if (queueCount <= 1) {
                        restartCurrentTrackGlobal();
                        return true;
                    }
                    do {
                        previousIndex = ThreadLocalRandom.current().nextInt(playbackQueue.size());
                    } while (previousIndex == playbackQueueIndex);
                } else {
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
                // Random feed: pops the newest history entry and pushes the current track onto the
                // forward stack, so a later next returns to it.
                MusicTrack previous = randomBackStack.pop();
                if (nowPlaying != null) {
                    randomForwardStack.push(nowPlaying);
                }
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

    private static boolean handleRandomNextInternal(boolean interactive, @Nullable MusicSearchActivity activity) {
        // With a screen, the instance method handles next, and true is returned whatever its
        // outcome.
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
        // A track that was stepped back over is replayed before anything new is fetched.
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
        // the main thread, one fetch after another.
        randomAudioExecutor.submit(() -> {
            SimpleSong simpleSong = fetchRandomAudio(type);
            if (simpleSong == null || TextUtils.isEmpty(simpleSong.streamUrl)) {
                return;
            }
            MusicTrack track = buildTrackFromSongHeadless(simpleSong, type.sourceId);
            if (track == null) {
                return;
            }
            mainHandler.post(() -> {
                // History records whatever is playing when the result lands, not what was playing
                // when the fetch was requested.
                pushRandomHistory(nowPlaying);
                randomForwardStack.clear();
                playbackContext = PlaybackContextType.RANDOM_FEED;
                playbackQueue.clear();
                playbackQueue.add(track);
                playbackQueueIndex = 0;
                startPlaybackInternal(track, null);
            });
        });
        return true;
    }

    private void handleRandomNext(boolean interactive) {
        // Screen version of the random-feed next: LOOP replays, a forward entry is reused if
        // present, and otherwise a new item is fetched. previous is captured before the fetch, so
        // history records the track that was playing when the user asked.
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
        MusicTrack previous = nowPlaying;
        PopTip.show(getString(R.string.music_player_loading_next));
        randomAudioExecutor.submit(() -> {
            SimpleSong simpleSong = fetchRandomAudio(type);
            if (simpleSong == null || TextUtils.isEmpty(simpleSong.streamUrl)) {
                // A failed fetch keeps the current track playing and only shows a toast.
                runOnUiThread(() -> PopTip.show(getString(R.string.music_player_random_fetch_failed)));
                return;
            }
            MusicTrack track = buildTrackFromSong(simpleSong, type.sourceId);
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
        // Download next wraps around: with 3 files at index 2, SEQUENTIAL moves to 0. The index is
        // stored before playback starts.
        if (downloadFiles.isEmpty()) {
            if (interactive && activity != null) {
                activity.showNoNextTrackToast();
            }
            return false;
        }

        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }

        int nextIndex;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            if (downloadFiles.size() <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            do {
                nextIndex = ThreadLocalRandom.current().nextInt(downloadFiles.size());
            } while (nextIndex == downloadFileIndex);
        } else {
            int idx = downloadFileIndex + 1;
            nextIndex = idx >= downloadFiles.size() ? 0 : idx;
        }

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
        // Download previous wraps to the end: index 0 of 3 files moves to 2.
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
        // Playlist next wraps from the last song to the first and resolves the target without a
        // toast. The index is stored before resolution, so a later lookup result is accepted only
        // for this position.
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
            nextIndex = candidate >= total ? 0 : candidate;
        }

        playlistTrackIndex = nextIndex;
        return resolveAndPlayPlaylistTrackInternal(nextIndex, false, activity);
    }

    private static boolean handlePlaylistPreviousInternal(@Nullable MusicSearchActivity activity) {
        // Playlist previous wraps from the first song to the last and otherwise works like next.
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
            targetIndex = candidate < 0 ? total - 1 : candidate;
        }

        playlistTrackIndex = targetIndex;
        return resolveAndPlayPlaylistTrackInternal(targetIndex, false, activity);
    }

    private void restartCurrentTrack() {
        // Instance twin of restartCurrentTrackGlobal, used by the random feed's LOOP case.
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
        // Cycles the mode, shows its label and saves it to the state store.
        playbackMode = nextPlaybackModeValue(playbackMode);
        PopTip.show(getString(getPlaybackModeLabelResId()));
        playbackStateStore.updateMode(playbackMode);
    }

    // Cycles SEQUENTIAL -> SHUFFLE -> LOOP -> SEQUENTIAL.
    private static PlaybackMode nextPlaybackModeValue(PlaybackMode mode) {
        // With three modes, three calls return to the starting mode.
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
        // Any mode other than SHUFFLE and LOOP maps to the sequence icon, and below, to the
        // sequence label.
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
        // Never null here, because a live screen is always a usable Context.
        return Objects.requireNonNull(buildTrackFromSongInternal(song, sourceId, this));
    }

    @Nullable
    private static MusicTrack buildTrackFromSongHeadless(SimpleSong song, String sourceId) {
        // Headless builds need the application context for default strings. Without it, null is
        // returned and the caller drops the fetched item.
        Context appContext = getAppContext();
        if (appContext == null) {
            return null;
        }
        return buildTrackFromSongInternal(song, sourceId, appContext);
    }

    private static MusicTrack buildTrackFromSongInternal(SimpleSong song, String sourceId, Context context) {
        // Fills a missing title with the screen-title string and a missing singer with the
        // unknown-artist string. The track has no local file or bitmap; maybeFetchCoverArt fetches
        // cover art later.
        String title = firstNonEmpty(song.title, context.getString(R.string.music_search_title));
        String singer = firstNonEmpty(song.singer, context.getString(R.string.music_artist_unknown));
        return new MusicTrack(sourceId, title, singer, null, song.coverUrl, song.pageUrl, song.streamUrl, song.lyrics, null, null);
    }

    @Override
    protected void onDestroy() {
        // Stops per-screen work: pending HTTP calls, the search worker, the download browser and
        // the card loads. It also clears the search cache and deletes the current local temp file.
        // activeInstance is cleared only if it still points here, since a newer screen may already
        // have registered itself.
        super.onDestroy();
        cancelOngoingCall();
        executor.shutdownNow();
        MusicDownloadManagerController controller = embeddedDownloadController;
        if (controller != null) {
            controller.destroy();
        }
        for (RandomAudioCard card : randomCards) {
            card.dispose();
        }
        searchCache.clear();
        cleanupActiveLocalPlaybackFile(null);
        if (getActiveInstanceSafe() == this) {
            activeInstance = null;
        }
    }

    private void loadSources() {
        // Registers the seven search sources in display order, all using summary-then-detail, then
        // rebuilds the id lookup and feeds both adapters. It depends on setupLists having created
        // those adapters.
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
        sourceLookup.clear();
        for (MusicApiSource source : sources) {
            sourceLookup.put(source.id, source);
        }
        sourceAdapter.submitList(new ArrayList<>(sources));
        sourceAdapter.setSelectedIndex(selectedIndex);
        trackAdapter.setSourceLookup(sourceLookup);
    }

    private enum ResponseMode {
        /**
         * DIRECT_JSON asks for n results in one request. SUMMARY_THEN_DETAIL lists titles first
         * and then fetches each entry separately.
         */
        DIRECT_JSON,
        SUMMARY_THEN_DETAIL
    }

    private static final class TrackSummary {
        /**
         * One entry of a summary list; index is the value sent as n in the detail request.
         * toFallbackTrack keeps the title and artist but no stream, so its row is shown dimmed and
         * cannot be played.
         */
        final String sourceId;
        final int index;
        final String title;
        final String artist;

        TrackSummary(String sourceId, int index, String title, String artist) {
            this.sourceId = sourceId;
            this.index = index;
            this.title = title;
            this.artist = artist;
        }

        MusicTrack toFallbackTrack() {
            return new MusicTrack(sourceId, title, artist, null, null, null, null, null, null, null);
        }
    }

    private void performSearch(boolean fromUserAction) {
        // Searches the selected source. Only automatic searches, such as after switching source,
        // may reuse a fresh cache entry; a user search always refetches. Calls in flight are
        // cancelled first. The fetch runs on the screen's worker, and results, status and cache
        // are applied on the UI thread. A failure shows an empty list, with a toast only for user
        // searches.
        String keyword = getKeyword();
        if (TextUtils.isEmpty(keyword)) {
            if (fromUserAction) {
                PopTip.show(getString(R.string.music_search_input_empty));
            }
            return;
        }
        if (selectedIndex < 0 || selectedIndex >= sources.size()) {
            return;
        }

        MusicApiSource source = sources.get(selectedIndex);
        cancelOngoingCall();
        if (!fromUserAction && tryShowCachedResult(source, keyword)) {
            updateLoadingUi(false);
            return;
        }
        updateLoadingUi(true);
        updateSourceStatus(source.id, SourceStatus.loading());
        executor.execute(() -> {
            long start = SystemClock.elapsedRealtime();
            try {
                List<MusicTrack> tracks = source.mode == ResponseMode.SUMMARY_THEN_DETAIL ? fetchTracksWithSummaries(MusicSearchActivity.this, source, keyword) : fetchTracksDirect(MusicSearchActivity.this, source, keyword);
                long latency = SystemClock.elapsedRealtime() - start;
                SourceStatus successStatus = SourceStatus.success(tracks.size(), latency);
                runOnUiThread(() -> {
                    updateLoadingUi(false);
                    updateSourceStatus(source.id, successStatus);
                    updateTrackList(tracks);
                    saveCache(source, keyword, tracks, successStatus);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    updateLoadingUi(false);
                    updateSourceStatus(source.id, SourceStatus.error(e.getMessage()));
                    if (fromUserAction) {
                        PopTip.show(getString(R.string.music_search_failed));
                    }
                    updateTrackList(Collections.emptyList());
                });
            }

        });

    }

    private void updateLoadingUi(boolean loading) {
        // Also dims the source list and sets searchInProgress, so source taps are ignored until
        // the search finishes.
        binding.musicSearchLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        binding.musicSearchLoading.setIndeterminate(loading);
        binding.musicSearchButton.setEnabled(!loading);
        binding.musicSourceList.setAlpha(loading ? 0.6f : 1f);
        searchInProgress = loading;
    }

    private void updateTrackList(List<MusicTrack> tracks) {
        updateTrackList(tracks, true);
    }

    private void updateTrackList(List<MusicTrack> tracks, boolean stopOnEmpty) {
        // Shows the tracks and the empty hint. With stopOnEmpty, an empty result stops the session
        // only when the search context is set and nothing is actively playing.
        trackAdapter.submitList(tracks);
        binding.musicSearchEmpty.setVisibility(tracks.isEmpty() ? View.VISIBLE : View.GONE);
        if (stopOnEmpty && tracks.isEmpty() && playbackContext == PlaybackContextType.SEARCH_RESULTS && !hasActivePlayback()) {
            stopPlayback();
        }
    }

    private void updateSourceStatus(String sourceId, SourceStatus status) {
        // Stores the status and hands the adapter a copy of the whole map.
        sourceStatuses.put(sourceId, status);
        sourceAdapter.updateStatus(sourceStatuses);
    }

    private static List<MusicTrack> parseTracks(Context context, MusicApiSource source, String body) throws JSONException {
        // Parses a search reply; a blank body gives an empty list. Any code other than 200 throws
        // with the reply's msg or message, or with a fixed text.
        if (body.trim().isEmpty()) {
            return Collections.emptyList();
        }
        JSONObject jsonObject = new JSONObject(body);
        int code = parseCode(jsonObject);
        if (code != 200) {
            String message = jsonObject.optString("msg");
            if (TextUtils.isEmpty(message)) {
                message = jsonObject.optString("message");
            }
            if (TextUtils.isEmpty(message)) {
                message = "接口返回异常";
            }
            throw new JSONException(message);
        }
        List<MusicTrack> tracks = new ArrayList<>();
        // Tracks come from a data array, a data object, or the root itself when there is no data
        // key. Entries that parseTrack rejects are skipped.
        if (jsonObject.has("data")) {
            Object dataObject = jsonObject.opt("data");
            if (dataObject instanceof JSONArray) {
                JSONArray array = (JSONArray) dataObject;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        MusicTrack track = parseTrack(context, source, item, jsonObject);
                        if (track != null) {
                            tracks.add(track);
                        }
                    }
                }
            } else if (dataObject instanceof JSONObject) {
                MusicTrack track = parseTrack(context, source, (JSONObject) dataObject, jsonObject);
                if (track != null) {
                    tracks.add(track);
                }
            }
        } else {
            MusicTrack track = parseTrack(context, source, jsonObject, jsonObject);
            if (track != null) {
                tracks.add(track);
            }
        }
        return tracks;
    }

    private static List<MusicTrack> fetchTracksDirect(Context context, MusicApiSource source, String keyword) throws IOException, JSONException {
        // One request with key, keyword, n and type=json; the reply goes straight to parseTracks.
        HttpUrl url = Objects.requireNonNull(HttpUrl.parse(source.endpoint)).newBuilder().addQueryParameter("key", "YOUR_API_KEY").addQueryParameter(source.queryParam, keyword).addQueryParameter("n", String.valueOf(DEFAULT_MAX_RESULTS)).addQueryParameter("type", "json").build();
        String body = executeForString(url);
        return parseTracks(context, source, body);
    }

    // Fetches a summary list first, then resolves up to ten entries in parallel via detail requests.
    private static List<MusicTrack> fetchTracksWithSummaries(Context context, MusicApiSource source, String keyword) throws IOException, JSONException {
        // The summary request carries only the key and the keyword.
        HttpUrl summaryUrl = Objects.requireNonNull(HttpUrl.parse(source.endpoint)).newBuilder().addQueryParameter("key", "YOUR_API_KEY").addQueryParameter(source.queryParam, keyword).build();
        String body = executeForString(summaryUrl);
        List<TrackSummary> summaries = parseTrackSummaries(body, source);
        if (summaries.isEmpty()) {
            return Collections.emptyList();
        }
        int limit = Math.min(DEFAULT_MAX_RESULTS, summaries.size());
        List<MusicTrack> resolvedTracks = new ArrayList<>(limit);
        // Pool size is min(DETAIL_FETCH_PARALLELISM, limit), and at least one: 7 summaries give 4
        // threads, 2 summaries give 2.
        ExecutorService detailExecutor = Executors.newFixedThreadPool(Math.max(1, Math.min(DETAIL_FETCH_PARALLELISM, limit)));
        List<Future<MusicTrack>> futures = new ArrayList<>(limit);
        try {
            for (int i = 0; i < limit; i++) {
                final TrackSummary summary = summaries.get(i);
                futures.add(detailExecutor.submit(() -> fetchDetailOrFallback(context, source, keyword, summary)));
            }
            // Futures are read in submission order, so results keep the summary order even though
            // the detail requests finish in any order.
            for (int i = 0; i < futures.size(); i++) {
                TrackSummary summary = summaries.get(i);
                try {
                    MusicTrack track = futures.get(i).get();
                    if (track == null) {
                        track = summary.toFallbackTrack();
                    }
                    resolvedTracks.add(track);
                } catch (InterruptedException e) {
                    // On interrupt the flag is restored and every remaining summary becomes a
                    // fallback row, so the list still has limit entries.
                    Thread.currentThread().interrupt();
                    resolvedTracks.add(summary.toFallbackTrack());
                    for (int j = i + 1; j < futures.size(); j++) {
                        resolvedTracks.add(summaries.get(j).toFallbackTrack());
                    }
                    break;
                } catch (Exception e) {
                    resolvedTracks.add(summary.toFallbackTrack());
                }
            }
        } finally {
            // shutdownNow interrupts detail requests still running, for example after an
            // interrupt.
            detailExecutor.shutdownNow();
        }
        return resolvedTracks;
    }

    private static MusicTrack fetchTrackDetail(Context context, MusicApiSource source, String keyword, int index) throws IOException, JSONException {
        // Asks for the single result at position index and returns the first parsed track, or null
        // when the reply holds none.
        HttpUrl url = Objects.requireNonNull(HttpUrl.parse(source.endpoint)).newBuilder().addQueryParameter("key", "YOUR_API_KEY").addQueryParameter(source.queryParam, keyword).addQueryParameter("n", String.valueOf(index)).addQueryParameter("type", "json").build();
        String body = executeForString(url);
        List<MusicTrack> tracks = parseTracks(context, source, body);
        if (tracks.isEmpty()) {
            return null;
        }
        return tracks.get(0);
    }

    private static MusicTrack fetchDetailOrFallback(Context context, MusicApiSource source, String keyword, TrackSummary summary) {
        // Never throws: errors and empty replies both return a track built from the summary alone.
        MusicTrack fallback = summary.toFallbackTrack();
        try {
            MusicTrack detailed = fetchTrackDetail(context, source, keyword, summary.index);
            if (detailed != null) {
                return detailed;
            }
        } catch (Exception e) {
            return fallback;
        }
        return fallback;
    }

    private static String executeForString(HttpUrl url) throws IOException {
        // Blocking GET used by searches, detail requests and random fetches. The call stays in
        // runningCalls while it runs so cancelOngoingCall can abort it, and finally removes it
        // whether it succeeds, fails or is cancelled. A non-2xx reply throws an IOException
        // carrying the status, such as HTTP 502; a missing body returns an empty string.
        Request request = new Request.Builder().url(url).addHeader("Accept", "application/json").build();
        Call call = httpClient.newCall(request);
        runningCalls.add(call);
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body() != null ? response.body().string() : "";
        } finally {
            runningCalls.remove(call);
        }
    }

    private static List<TrackSummary> parseTrackSummaries(String body, MusicApiSource source) {
        // Parses a summary reply. A body that looks like JSON is tried first; if that yields
        // nothing, the body is read as text lines. The number before the first delimiter becomes
        // the index, else the line's position: 1.Song--Singer gives index 1, title Song and artist
        // Singer, while a bare Title line gets the next position and an empty artist.
        List<TrackSummary> summaries = new ArrayList<>();
        if (TextUtils.isEmpty(body)) {
            return summaries;
        }
        String trimmed = body.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            List<TrackSummary> jsonSummaries = parseJsonSummaries(trimmed, source);
            if (!jsonSummaries.isEmpty()) {
                return jsonSummaries;
            }
        }
        String[] lines = trimmed.split("\\r?\\n");
        for (String line : lines) {
            String candidate = line == null ? "" : line.trim();
            if (candidate.isEmpty()) {
                continue;
            }
            int index = summaries.size() + 1;
            int delimiterIndex = findIndexDelimiter(candidate);
            if (delimiterIndex > 0) {
                // Non-digits are stripped before parsing, so 03) gives 3. If nothing numeric
                // remains, the position-based index stays.
                String indexPart = candidate.substring(0, delimiterIndex).replaceAll("[^0-9]", "");
                if (!TextUtils.isEmpty(indexPart)) {
                    try {
                        index = Integer.parseInt(indexPart);
                    } catch (NumberFormatException ignored) {
                    }
                }
                candidate = candidate.substring(Math.min(delimiterIndex + 1, candidate.length())).trim();
            }
            // Splits at the first -- only, so an artist that contains -- stays whole.
            String[] parts = candidate.split("--", 2);
            if (parts.length == 0) {
                continue;
            }
            String title = parts[0].trim();
            String artist = parts.length > 1 ? parts[1].trim() : "";
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            summaries.add(new TrackSummary(source.id, index, title, artist));
        }
        return summaries;
    }

    private static List<TrackSummary> parseJsonSummaries(String body, MusicApiSource source) {
        // Accepts a top-level array, an object with a data array, or a single object. Malformed
        // JSON yields an empty list, so the caller falls back to line parsing.
        List<TrackSummary> summaries = new ArrayList<>();
        try {
            if (body.startsWith("[")) {
                JSONArray array = new JSONArray(body);
                appendSummaryArray(array, source, summaries);
                return summaries;
            }
            JSONObject object = new JSONObject(body);
            JSONArray dataArray = object.optJSONArray("data");
            if (dataArray != null) {
                appendSummaryArray(dataArray, source, summaries);
                return summaries;
            }
            TrackSummary summary = buildSummaryFromJson(object, source, 1);
            if (summary != null) {
                summaries.add(summary);
            }
        } catch (JSONException ignored) {
        }
        return summaries;
    }

    private static void appendSummaryArray(JSONArray array, MusicApiSource source, List<TrackSummary> summaries) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // The fallback index is the count accepted so far plus one, so skipped items leave no
            // gaps in the numbering.
            TrackSummary summary = buildSummaryFromJson(item, source, summaries.size() + 1);
            if (summary != null) {
                summaries.add(summary);
            }
        }
    }

    private static TrackSummary buildSummaryFromJson(JSONObject item, MusicApiSource source, int fallbackIndex) {
        // Title and artist come from the first non-empty of several field names, and no title
        // means null. The index is n, else index, id or track_id, else the fallback; a value of 0
        // or less also falls back, so {"title":"A"} in second place gets 2.
        String title = firstNonEmpty(item.optString("title"), item.optString("song_name"), item.optString("name"));
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        String artist = firstNonEmpty(item.optString("singer"), item.optString("artist"), item.optString("singername"), item.optString("author"));
        if (artist == null) {
            artist = "";
        }
        int index = item.optInt("n", item.optInt("index", item.optInt("id", item.optInt("track_id", fallbackIndex))));
        if (index <= 0) {
            index = fallbackIndex;
        }
        return new TrackSummary(source.id, index, title, artist);
    }

    // Position of the separator between a line's leading number and its text, or -1.
    private static int findIndexDelimiter(String text) {
        // Delimiters are tried in a fixed order, not by position, so a line containing both 、 and
        // . splits at 、. A delimiter at position 0 is returned, but the caller ignores it because
        // it requires a positive position.
        int idx = text.indexOf('、');
        if (idx >= 0) {
            return idx;
        }
        idx = text.indexOf('.');
        if (idx >= 0) {
            return idx;
        }
        idx = text.indexOf('．');
        if (idx >= 0) {
            return idx;
        }
        idx = text.indexOf(')');
        if (idx >= 0) {
            return idx;
        }
        return -1;
    }

    private static int parseCode(JSONObject object) {
        // Reads code as an int, accepting numeric strings. A missing or non-numeric code counts as
        // 200, so a reply without one is treated as success.
        try {
            if (object.has("code")) {
                return object.getInt("code");
            }
        } catch (JSONException ignored) {
        }
        String codeStr = object.optString("code");
        if (!TextUtils.isEmpty(codeStr)) {
            try {
                return Integer.parseInt(codeStr);
            } catch (NumberFormatException ignored) {
            }
        }
        return 200;
    }

    private static MusicTrack parseTrack(Context context, MusicApiSource source, JSONObject item, JSONObject root) {
        // Builds a track from one reply item, trying several field names for each attribute and
        // falling back to the root object for title, singer and cover. Items with neither a play
        // URL nor a page link are dropped. Lyrics given as a URL are downloaded here, so this call
        // blocks on the network.
        String title = firstNonEmpty(item.optString("title"), item.optString("song_name"), item.optString("name"), root.optString("title"));
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.music_search_title);
        }
        String artist = firstNonEmpty(item.optString("singer"), item.optString("song_singer"), item.optString("singername"), root.optString("singer"));
        String quality = firstNonEmpty(item.optString("quality"), item.optString("level"));
        String cover = firstNonEmpty(item.optString("cover"), item.optString("pic"), item.optString("picurl"), root.optString("cover"));
        String page = firstNonEmpty(item.optString("link"), item.optString("url"), item.optString("jumpurl"));
        String playUrl = normalizeUrl(firstNonEmpty(item.optString("music"), item.optString("music_url"), item.optString("mp3url"), item.optString("flac_url"), item.optString("download_url")));
        String rawLyrics = firstNonEmpty(item.optString("lyrics"), item.optString("lyric"), item.optString("lrc"), item.optString("lrc_url"));
        String lyricPayload = resolveLyrics(rawLyrics);
        if (TextUtils.isEmpty(playUrl) && TextUtils.isEmpty(page)) {
            return null;
        }
        return new MusicTrack(source.id, title, artist, quality, cover, page, playUrl, lyricPayload, null, null);
    }

    private static String normalizeUrl(String candidate) {
        // Trims the value and maps empty, none and null (in any case) to null, so placeholder
        // values do not count as a stream.
        if (TextUtils.isEmpty(candidate)) {
            return null;
        }
        candidate = candidate.trim();
        if (TextUtils.isEmpty(candidate)) {
            return null;
        }
        if ("none".equalsIgnoreCase(candidate) || "null".equalsIgnoreCase(candidate)) {
            return null;
        }
        return candidate;
    }

    private static String resolveLyrics(String raw) {
        // An http(s) value is fetched as a lyric file; any other value is treated as the lyric
        // text itself. Both paths end in sanitizeLyrics, and a failed download gives null.
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        raw = raw.trim();
        if (isLikelyLyricUrl(raw)) {
            String content = downloadLyricFile(raw);
            if (!TextUtils.isEmpty(content)) {
                return sanitizeLyrics(content);
            }
            return null;
        }
        return sanitizeLyrics(raw);
    }

    private static boolean isLikelyLyricUrl(String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private static String downloadLyricFile(String url) {
        // Decodes with the charset named in Content-Type, else UTF-8. Non-2xx replies, empty
        // bodies and IO errors return null; IO errors are also logged.
        Request request = new Request.Builder().url(url).addHeader("Accept", "text/plain, application/octet-stream").addHeader("User-Agent", "Mozilla/5.0 (Android) MusicSearch/1.0").build();
        try {
            try (Response response = httpClient.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        Charset charset = StandardCharsets.UTF_8;
                        MediaType mediaType = body.contentType();
                        if (mediaType != null && mediaType.charset() != null) {
                            charset = mediaType.charset();
                        }
                        byte[] data = body.bytes();
                        if (data.length > 0) {
                            return new String(data, charset);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "Failed to download lyric file: " + url, e);
        }
        return null;
    }

    private static String sanitizeLyrics(String raw) {
        // Decodes escapes, turns CRLF and lone CR into LF, and trims. Text that ends up empty
        // becomes null.
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        String decoded = decodeLyricEscapes(raw).replace("\r\n", "\n").replace('\r', '\n');
        decoded = decoded.trim();
        if (decoded.isEmpty()) {
            return null;
        }
        return decoded;
    }

    private static String decodeLyricEscapes(String raw) {
        StringBuilder builder = new StringBuilder(raw.length());
        int length = raw.length();
        for (int i = 0; i < length; i++) {
            char c = raw.charAt(i);
            if (c != '\\') {
                builder.append(c);
                continue;
            }
            if (i + 1 >= length) {
                builder.append(c);
                continue;
            }
            char next = raw.charAt(i + 1);
            switch (next) {
                case 'n':
                    builder.append('\n');
                    i++;
                    break;
                case 'r':
                    builder.append('\r');
                    i++;
                    break;
                case 't':
                    builder.append('\t');
                    i++;
                    break;
                case 'b':
                    builder.append('\b');
                    i++;
                    break;
                case 'f':
                    builder.append('\f');
                    i++;
                    break;
                case '"':
                case '\\':
                case '/':
                    builder.append(next);
                    i++;
                    break;
                case 'u':
                    // i + 5 < length means four characters follow the u. i then advances by 5, and
                    // the loop's own increment skips past the last hex digit.
                    if (i + 5 < length) {
                        String hex = raw.substring(i + 2, i + 6);
                        try {
                            int code = Integer.parseInt(hex, 16);
                            builder.append((char) code);
                            i += 5;
                        } catch (NumberFormatException e) {
                            builder.append("\\u").append(hex);
                            i += 5;
                        }
                    } else {
                        builder.append('\\').append(next);
                        i++;
                    }
                    break;
                default:
                    builder.append(next);
                    i++;
                    break;
            }
        }
        return builder.toString();
    }

    private enum PlaylistProvider {
        /**
         * id is the value that saveImportedPlaylists stores and loadImportedPlaylists matches.
         * labelRes names the provider in dialogs and rows.
         */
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

    @Nullable
    private static SimpleSong fetchRandomAudio(@NonNull RandomAudioType type) {
        // Dispatches by the type's provider. Any failure inside the fetchers comes back as null
        // rather than an exception.
        switch (type.provider) {
            case NETEASE:
                return fetchHotSongData();
            case XIMALAYA:
                return fetchXimalayaAudio(type.endpoint);
            case SING_DUCK:
                return fetchSingDuckAudio(type.endpoint);
            default:
                return null;
        }
    }

    @Nullable
    private static SimpleSong fetchXimalayaAudio(@NonNull String endpoint) {
        try {
            // An unparseable endpoint yields null and no request is made.
            HttpUrl url = HttpUrl.parse(endpoint);
            if (url == null) {
                return null;
            }
            String body = executeForString(url);
            JSONObject root = new JSONObject(body);
            // Only a reply with code 200 counts; a missing code reads as 0 and fails.
            int code = root.optInt("code", 0);
            if (code != 200) {
                return null;
            }
            @NonNull String title = root.optString("title");
            @NonNull String singer = root.optString("nickname");
            @NonNull String streamUrl = root.optString("url");
            String cover = root.optString("cover");
            String link = root.optString("link");
            String category = root.optString("categoryName");
            String msg = root.optString("msg");
            // The subtitle is the nickname and the category joined with a middle dot, or the
            // reply's msg when both are empty.
            String subtitle = firstNonEmpty(joinSubtitle(singer, category), msg);
            return new SimpleSong(title, singer, cover, link, streamUrl, subtitle, null);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    private static SimpleSong fetchSingDuckAudio(@NonNull String endpoint) {
        try {
            // Adds type=json to the endpoint. The subtitle is the nickname, or the singer when
            // there is none, and the lyrics come from the reply.
            HttpUrl base = HttpUrl.parse(endpoint);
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
            @NonNull String streamUrl = root.optString("url");
            String pic = root.optString("pic");
            return new SimpleSong(title, singer, pic, null, streamUrl,
                    firstNonEmpty(nickname, singer), root.optString("lyrics"));
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    private static SimpleSong fetchHotSongData() {
        try {
            // Fixed endpoint with no parameters. song, singer, url and img map to the title,
            // singer, stream and cover.
            String body = executeForString(HttpUrl.parse("https://www.hhlqilongzhu.cn/api/wangyi_hot_review.php"));
            JSONObject root = new JSONObject(body);
            int code = root.optInt("code", 0);
            if (code != 200) {
                return null;
            }

            @NonNull String title = root.optString("song");
            @NonNull String singer = root.optString("singer");
            @NonNull String streamUrl = root.optString("url");
            String pic = root.optString("img");
            return new SimpleSong(title, singer, pic, root.optString("link"),
                    streamUrl, null, null);
        } catch (Exception e) {
            return null;
        }
    }

    private void startPlayback(@NonNull MusicTrack track) {
        // Shows a missing-stream toast when the track has neither an existing local file nor a
        // stream URL, or when starting the player threw.
        if (!startPlaybackInternal(track, this)) {
            runOnMainThread(() -> PopTip.show(getString(R.string.music_stream_missing)));
        }
    }

    private void bindPlayerBar(@NonNull MusicTrack track) {
        // Shows the bar for this track. The cover comes from the decoded bitmap, else from the
        // cover URL with a placeholder, else the placeholder alone.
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
        // Core play routine for screen and headless callers alike. Calls from other threads are
        // re-posted to the main thread and report true before the outcome is known. The local file
        // takes precedence over the stream URL when it exists.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> startPlaybackInternal(track, activity));
            return true;
        }
        Context context = activity != null ? activity.getApplicationContext() : getAppContext();
        if (context == null) {
            return false;
        }
        Uri source = null;
        if (track.localFile != null && track.localFile.exists()) {
            source = Uri.fromFile(track.localFile);
        } else if (!TextUtils.isEmpty(track.streamUrl)) {
            source = Uri.parse(track.streamUrl);
        }
        if (source == null) {
            return false;
        }
        // The previous temp file is deleted before the new source is loaded, unless it is the same
        // file being replayed.
        cleanupActiveLocalPlaybackFileInternal(track.localFile);
        ExoPlayer player = ensurePlayer(context);
        try {
            // Player-level repeat and shuffle stay off, because the next/previous handlers apply
            // the modes when STATE_ENDED fires.
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            player.setShuffleModeEnabled(false);
            player.setMediaItem(MediaItem.fromUri(source));
            player.prepare();
            player.play();
            // nowPlaying and the temp file are recorded only after play() returns without error.
            // An exception returns false and leaves both as they were.
            nowPlaying = track;
            maybeFetchCoverArt(activity, track);
            activeLocalPlaybackFile = track.localFile;
            if (activity != null) {
                activity.bindPlayerBar(track);
                activity.updatePlayerStatus(true);
            } else {
                MusicPlaybackService.updateNotification(context);
            }
            // Every successful start starts or updates the service, with or without a screen.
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
        // Fetches cover art only for tracks that have a URL but no bitmap, loading it on the main
        // thread into a Glide CustomTarget. applyCoverBitmap then decides whether the result is
        // still wanted.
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
        // Drops the bitmap if another track started meanwhile, by identity check. Otherwise
        // nowPlaying becomes a copy with the bitmap, and in the search context the queue entry is
        // swapped too, so replaying that entry keeps the cover.
        runOnMainThread(() -> {
            if (nowPlaying != track) {
                return;
            }
            MusicTrack updated = track.withCoverBitmap(bitmap);
            nowPlaying = updated;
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
        // Bitmap drawables are used as they are. Others are drawn onto a new ARGB bitmap, with an
        // unknown size (reported as 0 or less) replaced by 1 pixel.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1,
                drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void stopPlayback() {
        // Full reset: stops the player, deletes the temp file, hides the bar, and clears every
        // context's queue, history, playlist and download state before stopping the service. The
        // player object itself is kept for reuse.
        runOnMainThread(() -> {
            if (player != null) {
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
        // Updates the bar's status text and play/pause icon, then refreshes the notification.
        playerBinding.musicPlayerStatus.setText(playing
                ? getString(R.string.music_player_status_playing)
                : getString(R.string.music_player_status_paused));
        playerBinding.musicPlayerPlayPause.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
        MusicPlaybackService.updateNotification(getApplicationContext());
    }

    private void openPlayerPage() {
        // Opens the full player only for a track with a stream URL. Download tracks qualify
        // because their file Uri is stored there.
        if (nowPlaying == null || TextUtils.isEmpty(nowPlaying.streamUrl)) {
            return;
        }
        ensurePlayer();
        startActivity(MusicPlayerActivity.createIntent(this));
    }

    /** The player page's download action: packages the active track through the live screen. */
    public static void downloadActiveTrack() {
        // Without a live screen or a current track, the request is dropped.
        MusicSearchActivity activity = getActiveInstanceSafe();
        if (activity != null && nowPlaying != null) {
            activity.downloadTrack(nowPlaying);
        }
    }

    private void downloadTrack(@NonNull MusicTrack track) {
        // Packages the track on the download worker. The source label is the source's name when
        // known, else its id. Only IO failures are caught and reported.
        if (TextUtils.isEmpty(track.streamUrl)) {
            PopTip.show(getString(R.string.music_stream_missing));
            return;
        }
        musicDownloadExecutor.submit(() -> {
            runOnUiThread(() -> PopTip.show(getString(R.string.music_download_packaging)));
            try {
                MusicApiSource source = sourceLookup.get(track.sourceId);
                String sourceName = source != null ? source.name : track.sourceId;
                File output = MusicPackageIO.writePackage(this, httpClient, track, sourceName);
                runOnUiThread(() -> PopTip.show(getString(R.string.music_download_success, output.getName())));
            } catch (IOException ex) {
                runOnUiThread(() -> PopTip.show(getString(R.string.music_download_failed)));
            }
        });
    }

    private void showLyricsDialog(@NonNull MusicTrack track) {
        // Missing or blank lyrics show the missing-stream toast instead of a dialog.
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
        // Read by other classes such as the player page and the service; may be null.
        // getActivePlayer below is likewise null until the first playback.
        return nowPlaying;
    }

    @Nullable
    public static ExoPlayer getActivePlayer() {
        return player;
    }

    private String getKeyword() {
        // Returns the trimmed input, or an empty string when the field has no text.
        if (binding.musicSearchInput.getText() == null) {
            return "";
        }
        return binding.musicSearchInput.getText().toString().trim();
    }

    private boolean tryShowCachedResult(@NonNull MusicApiSource source, @NonNull String keyword) {
        // Shows a cached result for this source and keyword if it is younger than CACHE_TTL_MS; an
        // expired entry is removed along the way. The adapter gets a copy of the cached list.
        String key = buildCacheKey(source.id, keyword);
        CachedResult cached = searchCache.get(key);
        if (cached == null) {
            return false;
        }
        if (SystemClock.elapsedRealtime() - cached.timestampMs > CACHE_TTL_MS) {
            searchCache.remove(key);
            return false;
        }
        updateTrackList(new ArrayList<>(cached.tracks));
        if (cached.status != null) {
            updateSourceStatus(source.id, cached.status);
        }
        return true;
    }

    private void saveCache(@NonNull MusicApiSource source, @NonNull String keyword, @NonNull List<MusicTrack> tracks, @Nullable SourceStatus status) {
        // Stores a copy and evicts from the front of the insertion order until at most 24 remain.
        // Putting an existing key keeps its original slot, so a refreshed entry can still be
        // evicted first.
        String key = buildCacheKey(source.id, keyword);
        searchCache.put(key, new CachedResult(new ArrayList<>(tracks), SystemClock.elapsedRealtime(), status));
        if (searchCache.size() > CACHE_MAX_ENTRIES) {
            Iterator<Map.Entry<String, CachedResult>> iterator = searchCache.entrySet().iterator();
            while (searchCache.size() > CACHE_MAX_ENTRIES && iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    private String buildCacheKey(String sourceId, String keyword) {
        // Example key: wyy||hello.
        return sourceId + "||" + keyword;
    }

    private void cancelOngoingCall() {
        // Cancels every registered call, including those of other features, and forgets them. A
        // cancelled call still in progress fails with an IOException on its worker.
        if (runningCalls.isEmpty()) {
            return;
        }
        for (Call call : runningCalls) {
            if (call != null) {
                call.cancel();
            }
        }
        runningCalls.clear();
    }

    @Nullable
    private static String joinSubtitle(@Nullable String... values) {
        // Joins the non-empty values with a spaced middle dot; returns null when none are
        // non-empty.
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
        // Returns the first argument that is neither null nor empty, else null.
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
        // Builds the player with the application context so it does not keep a screen alive, and
        // attaches the static listener only once.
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
        // Copies the list under its lock, then updates the adapter, stops the refresh spinner and
        // toggles the empty hint from that copy.
        List<ImportedPlaylist> snapshot;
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
        // Lists the providers in enum order; choosing one asks for a playlist id.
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

    /**
     * Immutable track shared by search results, queues and the player page. The constructor
     * replaces an empty title or artist with fixed default text, so neither is ever empty.
     * localFile and coverBitmap are set only for package tracks or after cover art loads.
     */
    public static final class MusicTrack {
        final String sourceId;
        final String title;
        final String artist;
        final String quality;
        final String coverUrl;
        final String pageUrl;
        final String streamUrl;
        final String lyrics;
        final File localFile;
        final Bitmap coverBitmap;

        MusicTrack(String sourceId,
                   String title,
                   String artist,
                   String quality,
                   String coverUrl,
                   String pageUrl,
                   String streamUrl,
                   String lyrics,
                   File localFile,
                   @Nullable Bitmap coverBitmap) {
            this.sourceId = sourceId;
            this.title = TextUtils.isEmpty(title) ? "未知歌曲" : title;
            this.artist = TextUtils.isEmpty(artist) ? "未知歌手" : artist;
            this.quality = quality;
            this.coverUrl = coverUrl;
            this.pageUrl = pageUrl;
            this.streamUrl = streamUrl;
            this.lyrics = lyrics;
            this.localFile = localFile;
            this.coverBitmap = coverBitmap;
        }

        public String getSourceId() {
            return sourceId;
        }

        public String getTitle() {
            return title;
        }

        public String getArtist() {
            return artist;
        }

        public String getQuality() {
            return quality;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getPageUrl() {
            return pageUrl;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public String getLyrics() {
            return lyrics;
        }

        public File getLocalFile() {
            return localFile;
        }

        public Bitmap getCoverBitmap() {
            return coverBitmap;
        }

        public MusicTrack withCoverBitmap(Bitmap coverBitmap) {
            // Returns a new instance, which is how applyCoverBitmap's identity checks tell the old
            // track from the new one.
            return new MusicTrack(sourceId, title, artist, quality, coverUrl, pageUrl, streamUrl, lyrics, localFile, coverBitmap);
        }
    }

    /**
     * User agent sent with the NETEASE playlist request.
     */
    private static final String HTTP_USER_AGENT = "Mozilla/5.0 (Android) AppleWebKit/537.36 Chrome/116.0 Mobile Safari/537.36";

    private void promptPlaylistId(PlaylistProvider provider) {
        // An empty id is rejected with a toast; otherwise the import starts.
        EditText editText = new EditText(this);
        editText.setHint(R.string.music_playlist_id_hint);
        editText.setSingleLine(true);

        new AlertDialog.Builder(this)
                .setTitle(getString(provider.labelRes))
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String id = editText.getText() != null ? editText.getText().toString().trim() : "";
                    if (TextUtils.isEmpty(id)) {
                        PopTip.show(getString(R.string.music_playlist_import_failed, getString(R.string.music_playlist_id_hint)));
                        return;
                    }
                    importPlaylist(provider, id);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void importPlaylist(PlaylistProvider provider, String playlistId) {
        // Fetches on playlistExecutor. A playlist with the same provider and id is replaced and
        // the new one placed first; the edit and the save happen together under the list's lock.
        // Unsupported providers get their own message, and other errors show their exception
        // message.
        binding.musicPlaylistRefresh.setRefreshing(true);
        playlistExecutor.submit(() -> {
            try {
                ImportedPlaylist imported = fetchPlaylist(provider, playlistId);
                if (imported == null) {
                    runOnUiThread(() -> {
                        refreshPlaylistUi();
                        PopTip.show(getString(R.string.music_playlist_import_failed,
                                getString(R.string.music_playlist_response_invalid)));
                    });
                    return;
                }
                synchronized (importedPlaylists) {
                    for (int i = importedPlaylists.size() - 1; i >= 0; i--) {
                        ImportedPlaylist existing = importedPlaylists.get(i);
                        if (existing.provider == imported.provider && existing.playlistId.equals(imported.playlistId)) {
                            importedPlaylists.remove(i);
                        }
                    }
                    importedPlaylists.add(0, imported);
                    saveImportedPlaylists();
                }
                runOnUiThread(() -> {
                    refreshPlaylistUi();
                    PopTip.show(getString(R.string.music_playlist_import_success, imported.name));
                });
            } catch (UnsupportedOperationException ex) {
                runOnUiThread(() -> {
                    refreshPlaylistUi();
                    PopTip.show(getString(R.string.music_playlist_provider_unavailable));
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    refreshPlaylistUi();
                    PopTip.show(getString(R.string.music_playlist_import_failed, e.getMessage()));
                });
            }
        });
    }

    @Nullable
    private ImportedPlaylist fetchPlaylist(PlaylistProvider provider, String playlistId) throws IOException, JSONException {
        // Dispatches by provider. The default branch throws UnsupportedOperationException, which
        // importPlaylist reports separately.
        switch (provider) {
            case NETEASE:
                return fetchNeteasePlaylist(provider, playlistId);
            case QQ:
                return fetchQqPlaylist(provider, playlistId);
            case KUGOU:
                return fetchKugouPlaylist(provider, playlistId);
            default:
                throw new UnsupportedOperationException("provider not supported");
        }
    }

    @Nullable
    private ImportedPlaylist fetchNeteasePlaylist(PlaylistProvider provider, String playlistId) throws IOException, JSONException {
        // Reads result.name and result.tracks; each song keeps its name and the first listed
        // artist. Songs without a name are skipped, at most 500 are kept, and a reply with none
        // left throws.
        HttpUrl url = Objects.requireNonNull(HttpUrl.parse("https://music.163.com/api/playlist/detail"))
                .newBuilder()
                .addQueryParameter("id", playlistId)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Referer", "https://music.163.com/")
                .addHeader("User-Agent", HTTP_USER_AGENT)
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty body");
            }
            JSONObject root = new JSONObject(sanitizeJsonBody(body.string()));
            JSONObject result = root.optJSONObject("result");
            if (result == null) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            String name = result.optString("name", playlistId);
            if (TextUtils.isEmpty(name)) {
                name = buildFallbackPlaylistName(provider, playlistId);
            }
            JSONArray tracksArray = result.optJSONArray("tracks");
            List<PlaylistSong> songs = new ArrayList<>();
            if (tracksArray != null) {
                for (int i = 0; i < tracksArray.length() && songs.size() < MAX_IMPORTED_PLAYLIST_TRACKS; i++) {
                    JSONObject song = tracksArray.optJSONObject(i);
                    if (song == null) {
                        continue;
                    }
                    String title = song.optString("name");
                    if (TextUtils.isEmpty(title)) {
                        continue;
                    }
                    String artist = null;
                    JSONArray artists = song.optJSONArray("artists");
                    if (artists != null && artists.length() > 0) {
                        JSONObject artistObj = artists.optJSONObject(0);
                        if (artistObj != null) {
                            artist = artistObj.optString("name");
                        }
                    }
                    songs.add(new PlaylistSong(title, artist));
                }
            }
            if (songs.isEmpty()) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            return new ImportedPlaylist(provider, playlistId, name, songs, System.currentTimeMillis());
        }
    }

    @Nullable
    private ImportedPlaylist fetchQqPlaylist(PlaylistProvider provider, String playlistId) throws IOException, JSONException {
        // Requires code 200 and a non-empty data array. Titles are required, and singer may be
        // null. The reply carries no playlist name here, so the name is built from the provider
        // and id.
        HttpUrl url = Objects.requireNonNull(HttpUrl.parse(QQ_PLAYLIST_ENDPOINT))
                .newBuilder()
                .addQueryParameter("List_id", playlistId)
                .addQueryParameter("type", "2")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", GENERIC_BROWSER_UA)
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty body");
            }
            JSONObject root = new JSONObject(sanitizeJsonBody(body.string()));
            if (root.optInt("code", 0) != 200) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            JSONArray songs = root.optJSONArray("data");
            if (songs == null || songs.length() == 0) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            int limit = Math.min(songs.length(), MAX_IMPORTED_PLAYLIST_TRACKS);
            List<PlaylistSong> result = new ArrayList<>(limit);
            for (int i = 0; i < songs.length() && result.size() < limit; i++) {
                JSONObject song = songs.optJSONObject(i);
                if (song == null) {
                    continue;
                }
                String title = song.optString("title");
                if (TextUtils.isEmpty(title)) {
                    continue;
                }
                String artist = song.optString("singer", null);
                result.add(new PlaylistSong(title, artist));
            }
            if (result.isEmpty()) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            String name = buildFallbackPlaylistName(provider, playlistId);
            return new ImportedPlaylist(provider, playlistId, name, result, System.currentTimeMillis());
        }
    }

    @Nullable
    private ImportedPlaylist fetchKugouPlaylist(PlaylistProvider provider, String playlistId) throws IOException, JSONException {
        // Requires status 200 and songs at body.data.info. Each entry goes through parseKugouSong,
        // and the name is built from the provider and id.
        HttpUrl url = Objects.requireNonNull(HttpUrl.parse(KUGOU_PLAYLIST_ENDPOINT))
                .newBuilder()
                .addQueryParameter("id", playlistId)
                .addQueryParameter("type", "list")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", GENERIC_BROWSER_UA)
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty body");
            }
            JSONObject root = new JSONObject(sanitizeJsonBody(body.string()));
            if (root.optInt("status", 0) != 200) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            JSONObject dataNode = root.optJSONObject("body");
            if (dataNode != null) {
                dataNode = dataNode.optJSONObject("data");
            }
            if (dataNode == null) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            JSONArray songs = dataNode.optJSONArray("info");
            if (songs == null || songs.length() == 0) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            List<PlaylistSong> items = new ArrayList<>();
            for (int i = 0; i < songs.length() && items.size() < MAX_IMPORTED_PLAYLIST_TRACKS; i++) {
                PlaylistSong song = parseKugouSong(songs.optJSONObject(i));
                if (song != null) {
                    items.add(song);
                }
            }
            if (items.isEmpty()) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            String name = buildFallbackPlaylistName(provider, playlistId);
            return new ImportedPlaylist(provider, playlistId, name, items, System.currentTimeMillis());
        }
    }

    // Names may come as "Artist - Title"; the left part fills a missing artist.
    @Nullable
    private PlaylistSong parseKugouSong(@Nullable JSONObject object) {
        if (object == null) {
            return null;
        }
        String rawName = object.optString("name");
        if (TextUtils.isEmpty(rawName)) {
            return null;
        }
        String trimmedName = rawName.trim();
        String artist = null;
        JSONArray singerInfo = object.optJSONArray("singerinfo");
        if (singerInfo != null && singerInfo.length() > 0) {
            JSONObject singer = singerInfo.optJSONObject(0);
            if (singer != null) {
                artist = singer.optString("name", null);
            }
        }
        String title = trimmedName;
        // Splits at the first dash unless it is the leading character: Singer - Song gives title
        // Song and, without singer info, artist Singer. A trailing dash keeps the whole name as
        // the title.
        int dashIndex = rawName.indexOf('-');
        if (dashIndex > 0) {
            String leftPart = rawName.substring(0, dashIndex).trim();
            String rightPart = rawName.substring(dashIndex + 1).trim();
            if (TextUtils.isEmpty(artist)) {
                artist = leftPart;
            }
            title = TextUtils.isEmpty(rightPart) ? trimmedName : rightPart;
        }
        return new PlaylistSong(title, artist);
    }

    private void showPlaylistTracksDialog(ImportedPlaylist playlist) {
        // Rows show title - artist when an artist is known. Picking a row starts playlist playback
        // from that position.
        if (playlist.tracks.isEmpty()) {
            PopTip.show(getString(R.string.music_playlist_track_resolve_failed));
            return;
        }
        CharSequence[] items = new CharSequence[playlist.tracks.size()];
        for (int i = 0; i < playlist.tracks.size(); i++) {
            PlaylistSong song = playlist.tracks.get(i);
            if (TextUtils.isEmpty(song.artist)) {
                items[i] = song.title;
            } else {
                items[i] = song.title + " - " + song.artist;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.music_playlist_track_dialog_title, playlist.name))
                .setItems(items, (dialog, which) -> startPlaylistPlayback(playlist, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void confirmDeletePlaylist(ImportedPlaylist playlist) {
        // Asks before deleting. The deletion removes the playlist by identity and saves under the
        // lock, then redraws.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.music_playlist_delete_confirm, playlist.name))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deletePlaylist(playlist))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void deletePlaylist(ImportedPlaylist playlist) {
        synchronized (importedPlaylists) {
            importedPlaylists.remove(playlist);
            saveImportedPlaylists();
        }
        refreshPlaylistUi();
    }

    private void saveImportedPlaylists() {
        // Serializes every playlist with its songs and writes the array asynchronously with apply.
        // JSONObject.put with a null artist leaves the key out, and the loader reads it back as
        // null.
        if (playlistPrefs == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            synchronized (importedPlaylists) {
                for (ImportedPlaylist playlist : importedPlaylists) {
                    JSONObject object = new JSONObject();
                    object.put("provider", playlist.provider.id);
                    object.put("playlistId", playlist.playlistId);
                    object.put("name", playlist.name);
                    object.put("importedAt", playlist.importedAt);
                    JSONArray tracks = new JSONArray();
                    for (PlaylistSong song : playlist.tracks) {
                        JSONObject trackObject = new JSONObject();
                        trackObject.put("title", song.title);
                        trackObject.put("artist", song.artist);
                        tracks.put(trackObject);
                    }
                    object.put("tracks", tracks);
                    array.put(object);
                }
            }
        } catch (JSONException ignored) {
        }
        playlistPrefs.edit().putString(PREF_PLAYLISTS, array.toString()).apply();
    }

    private void loadImportedPlaylists() {
        // Rebuilds the list from preferences under its lock. An unknown provider id falls back to
        // NETEASE, a missing import time uses the current time, and songs without titles are
        // skipped. Malformed JSON stops parsing but keeps the playlists read before the error.
        synchronized (importedPlaylists) {
            importedPlaylists.clear();
            if (playlistPrefs == null) {
                return;
            }
            String raw = playlistPrefs.getString(PREF_PLAYLISTS, null);
            if (TextUtils.isEmpty(raw)) {
                return;
            }
            try {
                JSONArray array = new JSONArray(raw);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    String providerId = object.optString("provider");
                    PlaylistProvider provider = PlaylistProvider.NETEASE;
                    for (PlaylistProvider candidate : PlaylistProvider.values()) {
                        if (TextUtils.equals(candidate.id, providerId)) {
                            provider = candidate;
                            break;
                        }
                    }
                    String playlistId = object.optString("playlistId");
                    String name = object.optString("name", playlistId);
                    long importedAt = object.optLong("importedAt", System.currentTimeMillis());
                    JSONArray tracksArray = object.optJSONArray("tracks");
                    List<PlaylistSong> songs = new ArrayList<>();
                    if (tracksArray != null) {
                        for (int s = 0; s < tracksArray.length(); s++) {
                            JSONObject songObj = tracksArray.optJSONObject(s);
                            if (songObj == null) {
                                continue;
                            }
                            String title = songObj.optString("title");
                            if (TextUtils.isEmpty(title)) {
                                continue;
                            }
                            String artist = songObj.optString("artist", null);
                            songs.add(new PlaylistSong(title, artist));
                        }
                    }
                    importedPlaylists.add(new ImportedPlaylist(provider, playlistId, name, songs, importedAt));
                }
            } catch (JSONException ignored) {
            }
        }
    }

    private static MusicTrack searchTrackForPlaylist(String title, String artist) {
        // Searches each source in list order for title plus artist and returns the first match
        // that has a stream. A failing source is skipped and the next one tried. Null means no
        // source matched or there is no app context. The requests block, and the only caller here
        // runs it on playlistExecutor.
        Context context = getAppContext();
        if (context == null) {
            return null;
        }
        String query = TextUtils.isEmpty(artist) ? title : title + " " + artist;
        for (MusicApiSource source : sources) {
            try {
                List<MusicTrack> tracks = source.mode == ResponseMode.SUMMARY_THEN_DETAIL
                        ? fetchTracksWithSummaries(context, source, query)
                        : fetchTracksDirect(context, source, query);
                MusicTrack matched = findMatchingTrack(tracks, title, artist);
                if (matched != null && !TextUtils.isEmpty(matched.streamUrl)) {
                    return matched;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @Nullable
    private static MusicTrack findMatchingTrack(List<MusicTrack> tracks, String title, String artist) {
        if (tracks.isEmpty()) {
            return null;
        }
        String normalizedTitle = normalizeName(title);
        String normalizedArtist = normalizeName(artist);
        MusicTrack fallback = null;
        for (MusicTrack track : tracks) {
            if (fallback == null && !TextUtils.isEmpty(track.streamUrl)) {
                fallback = track;
            }
            String trackTitle = normalizeName(track.title);
            String trackArtist = normalizeName(track.artist);
            boolean titleMatch = !TextUtils.isEmpty(trackTitle) && trackTitle.contains(normalizedTitle);
            boolean artistMatch = TextUtils.isEmpty(normalizedArtist)
                    || (!TextUtils.isEmpty(trackArtist) && trackArtist.contains(normalizedArtist));
            if (titleMatch && artistMatch && !TextUtils.isEmpty(track.streamUrl)) {
                return track;
            }
        }
        return fallback;
    }

    @Nullable
    private static String normalizeName(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return value.toLowerCase(Locale.ROOT)
                .replace("（", "(")
                .replace("）", ")")
                .trim();
    }

    private String sanitizeJsonBody(String body) {
        // Trims the body and drops a leading byte-order mark, so JSON parsing starts at the first
        // real character; null becomes an empty string.
        if (body == null) {
            return "";
        }
        String trimmed = body.trim();
        if (!trimmed.isEmpty() && trimmed.charAt(0) == '\uFEFF') {
            trimmed = trimmed.substring(1);
        }
        return trimmed;
    }

    private String buildFallbackPlaylistName(PlaylistProvider provider, String playlistId) {
        // Name built from the provider label and the id, for replies that carry no playlist name.
        return getString(R.string.music_playlist_default_name, getString(provider.labelRes), playlistId);
    }

    /**
     * Each card type carries the source id given to its tracks, the provider that selects its
     * parser, and its endpoint. The NETEASE_HOT parser requests a fixed URL and does not read this
     * endpoint.
     */
    private enum RandomAudioType {
        NETEASE_HOT(HOT_SONG_SOURCE_ID, RandomAudioProvider.NETEASE, "https://www.hhlqilongzhu.cn/api/wangyi_hot_review.php"),
        XIMALAYA_NATURE("ximalaya_nature", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_daziran.php"),
        XIMALAYA_PIANO("ximalaya_piano", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_gangqin.php"),
        XIMALAYA_STORY("ximalaya_story", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_gushi.php"),
        XIMALAYA_BRAINWAVE("ximalaya_brainwave", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_naobo.php"),
        SING_DUCK("random_changya", RandomAudioProvider.SING_DUCK, "https://www.hhlqilongzhu.cn/api/changya.php"),
        XIMALAYA_JOKE("ximalaya_joke", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_duanzi.php"),
        XIMALAYA_RAIN("ximalaya_rain", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_rain.php");

        final String sourceId;
        final RandomAudioProvider provider;
        final String endpoint;

        RandomAudioType(String sourceId, RandomAudioProvider provider, String endpoint) {
            this.sourceId = sourceId;
            this.provider = provider;
            this.endpoint = endpoint;
        }
    }

    /**
     * Thread-safe snapshot of the search queue. updateIndex is ignored unless a search snapshot is
     * held, clear keeps the mode, and restore returns a copy only when the stored index lies
     * inside the stored list.
     */
    private static final class PlaybackStateStore {
        private final List<MusicTrack> queueSnapshot = new ArrayList<>();
        private int index = -1;
        private PlaybackMode mode = PlaybackMode.SEQUENTIAL;
        private PlaybackContextType context = PlaybackContextType.NONE;

        synchronized void saveSearchQueue(List<MusicTrack> tracks, int currentIndex, PlaybackMode mode) {
            queueSnapshot.clear();
            queueSnapshot.addAll(tracks);
            this.index = currentIndex;
            this.mode = mode;
            this.context = PlaybackContextType.SEARCH_RESULTS;
        }

        synchronized void updateIndex(int currentIndex) {
            if (context == PlaybackContextType.SEARCH_RESULTS) {
                this.index = currentIndex;
            }
        }

        synchronized void updateMode(PlaybackMode mode) {
            this.mode = mode;
        }

        synchronized void clear() {
            queueSnapshot.clear();
            index = -1;
            context = PlaybackContextType.NONE;
        }

        synchronized RestoredState restore() {
            if (context != PlaybackContextType.SEARCH_RESULTS || queueSnapshot.isEmpty() || index < 0 || index >= queueSnapshot.size()) {
                return null;
            }
            return new RestoredState(new ArrayList<>(queueSnapshot), index, mode);
        }

        static final class RestoredState {
            final List<MusicTrack> queue;
            final int index;
            final PlaybackMode mode;

            RestoredState(List<MusicTrack> queue, int index, PlaybackMode mode) {
                this.queue = queue;
                this.index = index;
                this.mode = mode;
            }
        }
    }

    /**
     * Card for one random-audio type. loadCount numbers each load so that a late result from a
     * replaced load is ignored. Tapping the card plays the song it shows, or loads one when it has
     * none yet.
     */
    private final class RandomAudioCard {
        private final View cardView;
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView subtitleView;
        private final MaterialButton refreshButton;
        private final LinearProgressIndicator loadingIndicator;
        private final RandomAudioType type;
        private SimpleSong currentSong;
        private Future<?> runningTask;
        private int loadCount;

        RandomAudioCard(View cardView,
                        ImageView coverView,
                        TextView titleView,
                        @Nullable TextView subtitleView,
                        MaterialButton refreshButton,
                        LinearProgressIndicator loadingIndicator,
                        RandomAudioType type) {
            this.cardView = cardView;
            this.coverView = coverView;
            this.titleView = titleView;
            this.subtitleView = subtitleView;
            this.refreshButton = refreshButton;
            this.loadingIndicator = loadingIndicator;
            this.type = type;
            attachPlayAction(cardView);
            attachPlayAction(coverView);
            attachPlayAction(titleView);
            if (subtitleView != null) {
                attachPlayAction(subtitleView);
            }
            refreshButton.setOnClickListener(v -> load(true, false, true, null));
        }

        private void attachPlayAction(View target) {
            target.setOnClickListener(v -> {
                if (currentSong == null) {
                    load(true, false, true, null);
                    return;
                }
                playChartSong(currentSong, type);
            });
        }

        void load(boolean showLoading, boolean autoPlay, boolean userInitiated, @Nullable Runnable onFinished) {
            // Cancels the previous load and bumps the load number before submitting, so only the
            // newest load binds a song. autoPlay plays the fetched song at once, and userInitiated
            // shows an error toast on failure. A pool that rejects the work is reported the same
            // way.
            cancelRunningTask();
            int load = ++loadCount;
            if (showLoading) {
                setLoading(true);
            }
            try {
                runningTask = randomAudioExecutor.submit(() -> {
                    SimpleSong fetched = fetchRandomAudio(type);
                    runOnUiThread(() -> {
                        // A fetch that a newer load has replaced leaves the card to that load and
                        // only reports that it finished.
                        if (load != loadCount) {
                            if (onFinished != null) {
                                onFinished.run();
                            }
                            return;
                        }
                        if (showLoading) {
                            setLoading(false);
                        }
                        if (fetched != null) {
                            bindSong(fetched);
                            if (autoPlay) {
                                playChartSong(fetched, type);
                            }
                        } else if (userInitiated) {
                            PopTip.show(getString(R.string.music_chart_error));
                        }
                        if (onFinished != null) {
                            onFinished.run();
                        }
                        runningTask = null;
                    });
                });
            } catch (RejectedExecutionException rejected) {
                runOnUiThread(() -> {
                    if (showLoading) {
                        setLoading(false);
                    }
                    if (userInitiated) {
                        PopTip.show(getString(R.string.music_chart_error));
                    }
                    if (onFinished != null) {
                        onFinished.run();
                    }
                    runningTask = null;
                });
            }
        }

        private void bindSong(SimpleSong song) {
            // Remembers the song for tap-to-play and fills the views. The subtitle view hides when
            // neither a subtitle nor a singer is set.
            currentSong = song;
            titleView.setText(firstNonEmpty(song.title, getString(R.string.music_chart_empty)));
            if (subtitleView != null) {
                String subtitle = firstNonEmpty(song.subtitle, song.singer);
                if (TextUtils.isEmpty(subtitle)) {
                    subtitleView.setText("");
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setText(subtitle);
                    subtitleView.setVisibility(View.VISIBLE);
                }
            }
            if (!TextUtils.isEmpty(song.coverUrl)) {
                HotkpImageLoader.load(coverView, song.coverUrl, builder -> builder.placeholder(R.drawable.ic_icon_music));
            } else {
                coverView.setImageResource(R.drawable.ic_icon_music);
            }
        }

        private void setLoading(boolean loading) {
            loadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
            refreshButton.setEnabled(!loading);
        }

        private void cancelRunningTask() {
            // Interrupts the worker if it is running; the load-number check still guards against
            // any result it delivers.
            if (runningTask != null) {
                runningTask.cancel(true);
                runningTask = null;
            }
        }

        void dispose() {
            cancelRunningTask();
        }
    }

    private enum RandomAudioProvider {
        NETEASE,
        XIMALAYA,
        SING_DUCK
    }

    /**
     * Renders search results. Rows without a stream URL are half transparent and not clickable,
     * and a long press shows lyrics whenever a listener is set. The source lookup map is shared,
     * not copied.
     */
    private static final class MusicTrackAdapter extends RecyclerView.Adapter<MusicTrackAdapter.TrackHolder> {
        interface TrackActionListener {
            void onPlay(MusicTrack track, int position);
            void onShowLyrics(MusicTrack track);
        }

        private final List<MusicTrack> items = new ArrayList<>();
        private final TrackActionListener listener;
        private Map<String, MusicApiSource> sourceLookup = Collections.emptyMap();

        MusicTrackAdapter(TrackActionListener listener) {
            this.listener = listener;
        }

        void submitList(@NonNull List<MusicTrack> tracks) {
            items.clear();
            items.addAll(tracks);
            notifyDataSetChanged();
        }

        @NonNull
        List<MusicTrack> getItemsSnapshot() {
            return new ArrayList<>(items);
        }

        void setSourceLookup(@NonNull Map<String, MusicApiSource> sourceLookup) {
            this.sourceLookup = sourceLookup;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TrackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemMusicTrackBinding binding = ItemMusicTrackBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new TrackHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull TrackHolder holder, int position) {
            MusicTrack track = items.get(position);
            MusicApiSource source = sourceLookup.get(track.sourceId);
            holder.bind(track, source, listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class TrackHolder extends RecyclerView.ViewHolder {
            private final ItemMusicTrackBinding binding;

            TrackHolder(@NonNull ItemMusicTrackBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            void bind(@NonNull MusicTrack track, @Nullable MusicApiSource source, @Nullable TrackActionListener listener) {
                binding.musicTrackTitle.setText(track.title);
                binding.musicTrackArtist.setText(track.artist);
                if (!TextUtils.isEmpty(track.quality)) {
                    binding.musicTrackQuality.setText(track.quality);
                    binding.musicTrackQuality.setVisibility(View.VISIBLE);
                } else {
                    binding.musicTrackQuality.setVisibility(View.GONE);
                }
                binding.musicTrackSource.setText(source != null ? source.name : "");
                if (!TextUtils.isEmpty(track.coverUrl)) {
                    HotkpImageLoader.load(binding.musicTrackCover, track.coverUrl, builder -> builder.placeholder(R.drawable.ic_icon_music));
                } else {
                    binding.musicTrackCover.setImageResource(R.drawable.ic_icon_music);
                }
                boolean streamReady = !TextUtils.isEmpty(track.streamUrl);
                View root = binding.getRoot();
                root.setAlpha(streamReady ? 1f : 0.5f);
                root.setClickable(streamReady);
                root.setFocusable(streamReady);
                if (streamReady && listener != null) {
                    root.setOnClickListener(v -> {
                        int adapterPosition = getBindingAdapterPosition();
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            listener.onPlay(track, adapterPosition);
                        }
                    });
                } else {
                    root.setOnClickListener(null);
                }
                root.setOnLongClickListener(listener == null ? null : v -> {
                    listener.onShowLyrics(track);
                    return true;
                });
            }
        }
    }

    /**
     * Renders the source list. setSelectedIndex redraws only the old and new rows, and the click
     * handler reads the holder's current position at tap time.
     */
    private static final class MusicSourceAdapter extends RecyclerView.Adapter<MusicSourceAdapter.SourceHolder> {
        interface OnSourceClickListener {
            void onSourceClick(int position);
        }

        private final List<MusicApiSource> items = new ArrayList<>();
        private final OnSourceClickListener listener;
        private int selectedIndex = 0;
        private Map<String, SourceStatus> statusMap = Collections.emptyMap();

        MusicSourceAdapter(OnSourceClickListener listener) {
            this.listener = listener;
        }

        void submitList(@NonNull List<MusicApiSource> sources) {
            items.clear();
            items.addAll(sources);
            notifyDataSetChanged();
        }

        void setSelectedIndex(int index) {
            int old = selectedIndex;
            selectedIndex = index;
            notifyItemChanged(old);
            notifyItemChanged(selectedIndex);
        }

        void updateStatus(@NonNull Map<String, SourceStatus> statusMap) {
            this.statusMap = new HashMap<>(statusMap);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public SourceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemMusicSourceBinding binding = ItemMusicSourceBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new SourceHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull SourceHolder holder, int position) {
            MusicApiSource source = items.get(position);
            holder.bind(source, position == selectedIndex, statusMap.get(source.id));
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSourceClick(holder.getBindingAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class SourceHolder extends RecyclerView.ViewHolder {
            private final ItemMusicSourceBinding binding;

            SourceHolder(@NonNull ItemMusicSourceBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            void bind(@NonNull MusicApiSource source, boolean selected, @Nullable SourceStatus status) {
                binding.musicSourceName.setText(source.name);
                MaterialCardView card = binding.getRoot();
                card.setStrokeColor(card.getContext().getColor(selected ? R.color.app_accent : R.color.app_divider));
                // A selected source gets the accent stroke at 2 dp; the others get the divider
                // colour at 1 pixel. The description and status views are always hidden, so stored
                // statuses are not displayed.
                int strokeWidth = selected ? (int) (card.getResources().getDisplayMetrics().density * 2) : 1;
                card.setStrokeWidth(strokeWidth);
                binding.musicSourceDesc.setVisibility(View.GONE);
                binding.musicSourceStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders imported playlists with their song count, provider and import time. The date format
     * belongs to this adapter and is used only while binding rows.
     */
    private static final class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistHolder> {
        interface Listener {
            void onViewTracks(@NonNull ImportedPlaylist playlist);
            void onDelete(@NonNull ImportedPlaylist playlist);
        }

        private final List<ImportedPlaylist> items = new ArrayList<>();
        private final Listener listener;
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        PlaylistAdapter(Listener listener) {
            this.listener = listener;
        }

        void submitList(@NonNull List<ImportedPlaylist> playlists) {
            items.clear();
            items.addAll(playlists);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PlaylistHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_music_playlist, parent, false);
            return new PlaylistHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PlaylistHolder holder, int position) {
            ImportedPlaylist playlist = items.get(position);
            holder.bind(playlist, listener, dateFormat);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class PlaylistHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            private final TextView subtitle;
            private final TextView meta;
            private final MaterialButton viewButton;
            private final MaterialButton deleteButton;

            PlaylistHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.musicPlaylistTitle);
                subtitle = itemView.findViewById(R.id.musicPlaylistSubtitle);
                meta = itemView.findViewById(R.id.musicPlaylistMeta);
                viewButton = itemView.findViewById(R.id.musicPlaylistViewButton);
                deleteButton = itemView.findViewById(R.id.musicPlaylistDeleteButton);
            }

            void bind(@NonNull ImportedPlaylist playlist,
                       @Nullable Listener listener,
                       @NonNull SimpleDateFormat format) {
                title.setText(playlist.name);
                String providerLabel = itemView.getContext().getString(playlist.provider.labelRes);
                subtitle.setText(itemView.getContext().getString(R.string.collection_count_format, playlist.tracks.size()) + " · " + providerLabel);
                meta.setText(itemView.getContext().getString(R.string.music_playlist_last_updated, format.format(new Date(playlist.importedAt))));
                viewButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onViewTracks(playlist);
                    }
                });
                deleteButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onDelete(playlist);
                    }
                });
            }
        }
    }
}
