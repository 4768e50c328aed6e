package com.gartaria.app.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.gartaria.app.R;
import com.gartaria.app.YApplication;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import com.gartaria.app.databinding.LayoutMusicPlayerBarBinding;
import com.gartaria.app.music.MusicDownloadManagerController;
import com.gartaria.app.music.MusicPlaybackService;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class MusicSearchActivity extends AppCompatActivity {

    private static final String TAG = "MusicSearchActivity";

    private static final String DEFAULT_IMPORTED_PACKAGE_NAME = "imported_music";

    private static final String DEFAULT_IMPORTED_FOLDER_NAME = "imported_folder";
    private static final int DEFAULT_MAX_RESULTS = 10;
    private static final int DETAIL_FETCH_PARALLELISM = 4;
    private static final int CACHE_MAX_ENTRIES = 24;
    private static final String QQ_PLAYLIST_ENDPOINT = "https://www.hhlqilongzhu.cn/api/dg_qqlist_sou.php";

    private static final String KUGOU_PLAYLIST_ENDPOINT = "https://www.hhlqilongzhu.cn/api/QQmusic_ck/kugou_ids.php";

    private static final String PLAYLIST_PREF_FILE = "music_playlist_storage";

    private static final String PREF_PLAYLISTS = "imported_playlists";

    private static final int MAX_IMPORTED_PLAYLIST_TRACKS = 500;

    private static final int DOWNLOAD_MENU_CREATE_FOLDER = 1;

    private static final int DOWNLOAD_MENU_IMPORT_FILE = 2;

    private static final int DOWNLOAD_MENU_IMPORT_FOLDER = 3;


    /**
     * Held weakly so the static player callbacks never keep a finished activity alive. onCreate
     * sets it, and every reader goes through getActiveInstanceSafe, which yields null once the
     * activity is collected.
     */
    private static WeakReference<MusicSearchActivity> activeInstance;
    /**
     * Three minutes, i.e. 180000 ms. Cached search results older than this are meant to be
     * refetched.
     */
    private static final long CACHE_TTL_MS = TimeUnit.MINUTES.toMillis(3);
    private static final List<MusicApiSource> sources = new ArrayList<>();
    private static final Map<String, MusicApiSource> sourceLookup = new LinkedHashMap<>();

    private static final LinkedHashMap<String, CachedResult> searchCache = new LinkedHashMap<>();

    /**
     * These executors are static, so they outlive any one activity. The two single-thread ones run
     * downloads and playlist work strictly one task at a time, in submission order.
     */
    private static final ExecutorService randomAudioExecutor = Executors.newFixedThreadPool(4);
    private static final ExecutorService musicDownloadExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService playlistExecutor = Executors.newSingleThreadExecutor();

    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    // 正在进行的 OkHttp 请求
    private static final CopyOnWriteArrayList<Call> runningCalls = new CopyOnWriteArrayList<>();

    private static ExoPlayer player;
    private static boolean playerListenerAttached = false;
    /**
     * A single static listener is shared by all activity instances. Events go to the live activity
     * if there is one, else only the foreground notification is refreshed, so playback keeps
     * working after the screen is gone.
     */
    private static final Player.Listener playerStatusListener = new Player.Listener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Without a current track there is no notification or status bar to update, so
            // play/pause changes are ignored.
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
            // Only the natural end of a track advances the queue. Pauses, buffering and idle
            // states are not handled here.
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
    private static MusicTrack nowPlaying;
    private static File activeLocalPlaybackFile;
    private static RandomAudioType playbackRandomType;

    private static PlaybackContextType playbackContext = PlaybackContextType.NONE;
    // 播放队列，用于上/下一首切换
    private static final List<MusicTrack> playbackQueue = new ArrayList<>();
    /**
     * -1 means no current queue position. restoreSearchQueue and prepareSearchQueue set it back
     * into range.
     */
    private static int playbackQueueIndex = -1;

    /**
     * Random-feed history. Going back pushes the current track onto the forward stack, so both are
     * cleared whenever a non-random queue takes over.
     */
    private static final ArrayDeque<MusicTrack> randomBackStack = new ArrayDeque<>();
    private static final ArrayDeque<MusicTrack> randomForwardStack = new ArrayDeque<>();

    private static PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;

    private static final PlaybackStateStore playbackStateStore = new PlaybackStateStore();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static int playlistTrackIndex = -1;
    private static final Map<Integer, MusicTrack> playlistResolvedCache = new HashMap<>();

    private static final List<File> downloadFiles = new ArrayList<>();
    private static int downloadFileIndex = -1;
    private static File activeDownloadDirectory;

    private static ImportedPlaylist activePlaylist;

    private enum PlaybackContextType {
        NONE,
        SEARCH_RESULTS,
        RANDOM_FEED,
        DOWNLOADS,
        PLAYLIST
    }

    public enum PlaybackMode {
        SEQUENTIAL,
        SHUFFLE,
        LOOP
    }

    private ActivityMusicSearchBinding binding;
    private LayoutMusicPlayerBarBinding playerBinding;
    private MusicDownloadManagerController embeddedDownloadController;
    private ActivityResultLauncher<String> exportDocumentLauncher;
    private ActivityResultLauncher<String[]> importFolderLauncher;
    private ActivityResultLauncher<String[]> importPackageLauncher;
    private File pendingExportFile;
    private boolean pendingExportIsDirectory;
    private MusicSourceAdapter sourceAdapter;
    private MusicTrackAdapter trackAdapter;
    private final Map<String, SourceStatus> sourceStatuses = new HashMap<>();
    private int selectedIndex = 0;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private boolean chartInitialized = false;
    private final List<RandomAudioCard> randomCards = new ArrayList<>();

    private boolean downloadTabInitialized = false;
    private boolean searchInProgress = false;

    private static final class ImportedPlaylist {
        final PlaylistProvider provider;
        final String playlistId;
        final String name;
        final List<PlaylistSong> tracks;
        final long importedAt;

        ImportedPlaylist(PlaylistProvider provider,
                         String playlistId,
                         String displayName,
                         List<PlaylistSong> tracks,
                         long importedAt) {
            this.provider = provider;
            this.playlistId = playlistId;
            // A null or empty display name falls back to the playlist id, so name is never empty
            // unless the id is.
            this.name = !TextUtils.isEmpty(displayName) ? displayName : playlistId;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    private PlaylistAdapter playlistAdapter;
    private SharedPreferences playlistPrefs;
    private final List<ImportedPlaylist> importedPlaylists = new ArrayList<>();

    private static final String HOT_SONG_SOURCE_ID = "hot_random";
    private static final String GENERIC_BROWSER_UA =
            "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/118.0 Mobile Safari/537.36";
    private static final int RANDOM_HISTORY_LIMIT = 6;

    private static final int REQ_POST_NOTIFICATIONS = 8449;


    /**
     * Runs when a track ends with no activity alive. If no next track can be started, all playback
     * state is torn down and the service is stopped rather than leaving a finished player idle.
     */
    private static void handleTrackEndedInBackground() {
        if (!playNextInternalStatic(false, getActiveInstanceSafe())) {
            stopPlaybackGlobal();
        }
    }

    /**
     * Player calls go through the main thread. Seeking to 0 before play() replays the same track
     * instead of resuming at its end.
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
     * A restored queue is always treated as search results, whatever context it was saved from.
     * Random stacks and the playback file are not touched here.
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
        // Clamps a stale saved index into the queue. Index 7 with 5 tracks gives 4, and -2 gives
        // 0.
        playbackQueueIndex = Math.max(0, Math.min(state.index, playbackQueue.size() - 1));
        // The queue was checked non-empty above, so this is true whenever this line is reached.
        return !playbackQueue.isEmpty();
    }

    /**
     * Synchronized because it is reached from both the main thread and background paths. A file
     * equal to keep is neither deleted nor forgotten, so the caller can switch tracks without
     * losing the file that is about to play.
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
     * Runs inline on the main thread but only posts from other threads. A posted runnable executes
     * after the caller has already gone on to its next statements.
     */
    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static MusicSearchActivity getActiveInstanceSafe() {
        return activeInstance != null ? activeInstance.get() : null;
    }

    public static PlaybackMode getPlaybackMode() {
        MusicSearchActivity activity = getActiveInstanceSafe();
        // The mode is static, so it is returned whether or not an activity exists.
        return activity != null ? playbackMode : playbackMode;
    }

    /**
     * With no activity, the mode is advanced and persisted here directly. The notification is
     * rebuilt only while something is playing, so no notification appears for a stopped player.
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

    public static void requestPlayPrevious() {
        MusicSearchActivity activity = getActiveInstanceSafe();
        if (activity != null) {
            activity.playPreviousInternal();
        } else {
            playPreviousInternalStatic(null);
        }
    }

    public static int getPlaybackModeIconRes() {
        MusicSearchActivity activity = getActiveInstanceSafe();
        // The live activity answers when present. Otherwise the resource is derived from the
        // static mode alone.
        return activity != null ? activity.getPlaybackModeIconResId() : resolvePlaybackModeIcon(playbackMode);
    }

    public static int getPlaybackModeLabelRes() {
        MusicSearchActivity activity = getActiveInstanceSafe();
        return activity != null ? activity.getPlaybackModeLabelResId() : resolvePlaybackModeLabel(playbackMode);
    }

    private static Context getAppContext() {
        return YApplication.getContext();
    }

    public static boolean hasActivePlayback() {
        return player != null && nowPlaying != null;
    }

    public static boolean isPlaying() {
        ExoPlayer current = player;
        return current != null && current.isPlaying();
    }

    /**
     * The reported state is read after toggling, so listeners get the new value, not the old one.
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
     * A live activity does its own full stop. The static path below resets every queue, random
     * stack and saved state itself. When called off the main thread, player.stop() runs after
     * these fields are already cleared.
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
        // Passing null means no file is kept, so any local playback file is deleted.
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

    private static final class SourceStatus {
        final boolean loading;
        final boolean success;
        final int resultCount;
        final long latencyMs;
        final String message;

        SourceStatus(boolean loading,
                     boolean success,
                     int resultCount,
                     long latencyMs,
                     String message) {
            this.loading = loading;
            this.success = success;
            this.resultCount = resultCount;
            this.latencyMs = latencyMs;
            this.message = message;
        }

        static SourceStatus loading() {
            return new SourceStatus(true, false, 0, 0, null);
        }

        static SourceStatus success(int resultCount, long latencyMs) {
            return new SourceStatus(false, true, resultCount, latencyMs, null);
        }

        static SourceStatus error(String message) {
            // An empty or null message is replaced with a generic failure text, so error statuses
            // always carry a message.
            return new SourceStatus(false, false, 0, 0,
                    TextUtils.isEmpty(message) ? "接口请求失败" : message);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityMusicSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        playerBinding = binding.musicPlayerBar;

        // Set before the rest of setup so static callbacks fired during setup, such as player bar
        // restoration, reach this instance.
        activeInstance = new WeakReference<>(this);
        playlistPrefs = getSharedPreferences(PLAYLIST_PREF_FILE, MODE_PRIVATE);
        loadImportedPlaylists();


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
            // The service is started only if permission was granted and a track is loaded. A
            // denial or an empty result array does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupTabs() {
        TabLayout tabs = binding.musicSearchTabs;
        if (tabs == null) {
            return;
        }
        // Pull-to-refresh on the chart page and reselecting tab 1 both lead to refreshCharts.
        binding.musicChartRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        binding.musicChartRefresh.setOnRefreshListener(this::refreshCharts);
        initRandomAudioCards();

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions are fixed: 0 search, 1 charts, 2 playlists, 3 downloads. Any other
                // position falls back to search.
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

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 1) {
                    refreshCharts();
                } else if (tab.getPosition() == 2) {
                    refreshPlaylistUi();
                }
            }
        });

        // If tab 0 is missing, the search page is shown directly so the screen is never left
        // blank.
        TabLayout.Tab initialTab = tabs.getTabAt(0);
        if (initialTab != null) {
            initialTab.select();
        } else {
            showSearchPage();
        }
    }

    private void initRandomAudioCards() {
        // Guards against duplicate cards if setupTabs runs again on this instance.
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
     * Copies the visible results into the shared static queue so playback survives adapter
     * changes. An empty list or an out-of-range index returns false and leaves the current queue
     * untouched.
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
        // Switching to search results drops any random-feed history, so previous and next stay
        // within this queue.
        playbackRandomType = null;
        randomBackStack.clear();
        randomForwardStack.clear();
        // Persisted immediately so restoreSearchQueue can rebuild the same queue, position and
        // mode later.
        playbackStateStore.saveSearchQueue(playbackQueue, playbackQueueIndex, playbackMode);
        return true;
    }
    private void playTrackAtQueueIndex(int queueIndex) {
        playTrackAtQueueIndexInternal(queueIndex, this);
    }

}
