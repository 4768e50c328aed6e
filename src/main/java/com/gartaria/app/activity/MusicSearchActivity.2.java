package com.gartaria.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupMenu;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import com.gartaria.app.databinding.LayoutMusicPlayerBarBinding;
import com.gartaria.app.music.MusicDownloadManagerController;
import com.gartaria.app.music.MusicDownloadStorage;
import com.gartaria.app.music.MusicPackageIO;
import com.gartaria.app.music.MusicPackageInfo;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONException;

/**
 * Playback state is held in static fields, so it lives as long as the process rather than one
 * activity instance. The static *Internal methods accept a null activity and then play without
 * touching any UI.
 */
public class MusicSearchActivity extends AppCompatActivity {
    private static File activeDownloadDirectory;
    private static ImportedPlaylist activePlaylist;
    private static MusicTrack nowPlaying;
    private static RandomAudioType playbackRandomType;
    private static ExoPlayer player;
    private static final List<MusicApiSource> sources = new ArrayList<>();
    private static final Map<String, MusicApiSource> sourceLookup = new LinkedHashMap<>();
    private static final ExecutorService musicDownloadExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService playlistExecutor = Executors.newSingleThreadExecutor();
    private static PlaybackContextType playbackContext = PlaybackContextType.NONE;
    private static final List<MusicTrack> playbackQueue = new ArrayList<>();
    private static int playbackQueueIndex = -1;
    private static final ArrayDeque<MusicTrack> randomBackStack = new ArrayDeque<>();
    private static final ArrayDeque<MusicTrack> randomForwardStack = new ArrayDeque<>();
    private static final PlaybackStateStore playbackStateStore = new PlaybackStateStore();
    private static int playlistTrackIndex = -1;
    private static final Map<Integer, MusicTrack> playlistResolvedCache = new HashMap<>();
    private static final List<File> downloadFiles = new ArrayList<>();
    private static int downloadFileIndex = -1;
    private ActivityMusicSearchBinding binding;
    private MusicDownloadManagerController embeddedDownloadController;
    private ActivityResultLauncher<String> exportDocumentLauncher;
    private ActivityResultLauncher<String[]> importFolderLauncher;
    private ActivityResultLauncher<String[]> importPackageLauncher;
    private LayoutMusicPlayerBarBinding playerBinding;
    private PlaylistAdapter playlistAdapter;
    private MusicSourceAdapter sourceAdapter;
    private MusicTrackAdapter trackAdapter;
    private int selectedIndex = 0;
    private boolean searchInProgress = false;

    private static final class ImportedPlaylist {
        final PlaylistProvider provider;
        final String playlistId;
        final String name;
        final List<PlaylistSong> tracks;
        final long importedAt;

        ImportedPlaylist(PlaylistProvider provider, String playlistId, String name,
                         List<PlaylistSong> tracks, long importedAt) {
            this.provider = provider;
            this.playlistId = playlistId;
            // A null or empty name falls back to playlistId, so the name is never empty while
            // playlistId is non-empty.
            this.name = !TextUtils.isEmpty(name) ? name : playlistId;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    private enum PlaybackContextType {
        NONE,
        SEARCH_RESULTS,
        RANDOM_FEED,
        DOWNLOADS,
        PLAYLIST
    }

    private static final class PlaylistSong {
        final String title;
        final String artist;

        PlaylistSong(String title, String artist) {
            this.title = title;
            this.artist = artist;
        }
    }

    /**
     * An out-of-range index returns false and leaves all state unchanged. Only the search-results
     * context records the index in the state store; every other context clears it.
     */
    private static boolean playTrackAtQueueIndexInternal(int index, MusicSearchActivity activity) {
        if (index < 0 || index >= playbackQueue.size()) return false;
        playbackQueueIndex = index;
        List<MusicTrack> queue = playbackQueue;
        if (playbackContext == PlaybackContextType.SEARCH_RESULTS) {
            playbackStateStore.updateIndex(index);
        } else {
            playbackStateStore.clear();
        }
        MusicTrack track = queue.get(index);
        if (activity != null) {
            activity.startPlayback(track);
        } else {
            startPlaybackInternal(track, null);
        }
        return true;
    }

    /**
     * The queue starts with only the first track, and both history stacks are reset for the new
     * session.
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

    private static void pushRandomHistory(MusicTrack track) {
        if (track == null) return;
        randomBackStack.push(track);
        // Keep at most 6 entries of history
        while (randomBackStack.size() > 6) {
            // push adds at the head, so removeLast drops the oldest entries first.
            randomBackStack.removeLast();
        }
    }

    /**
     * An empty playlist shows a failure tip and leaves the current playback state untouched.
     */
    private void startPlaylistPlayback(ImportedPlaylist playlist, int startIndex) {
        if (playlist.tracks.isEmpty()) {
            PopTip.show(getString(R.string.music_playlist_track_resolve_failed));
            return;
        }
        // The index is clamped into the playlist. With 4 tracks, a startIndex of 10 becomes 3 and
        // -2 becomes 0. The empty check above keeps size - 1 at 0 or more.
        playlistTrackIndex = Math.max(0, Math.min(startIndex, playlist.tracks.size() - 1));
        activePlaylist = playlist;
        playbackContext = PlaybackContextType.PLAYLIST;
        playbackStateStore.clear();
        playbackQueue.clear();
        playbackQueueIndex = -1;
        playbackRandomType = null;
        randomBackStack.clear();
        randomForwardStack.clear();
        // Cache keys are positions in a playlist, so entries from the previous playlist must not
        // survive.
        playlistResolvedCache.clear();
        resolveAndPlayPlaylistTrack(playlistTrackIndex, true);
    }

    private void resolveAndPlayPlaylistTrack(int index, boolean showToastOnFailure) {
        resolveAndPlayPlaylistTrackInternal(index, showToastOnFailure, this);
    }

    /**
     * Returns true both when a cached track starts and when resolution is merely queued, so true
     * does not mean playback succeeded. A null or empty playlist gives the unsupported-source
     * toast; an out-of-range index gives the no-next-track toast.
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
            // The queue only ever holds the single resolved track. The position within the
            // playlist is tracked by playlistTrackIndex, not playbackQueueIndex.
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

        if (showToastOnFailure && activity != null) {
            activity.runOnUiThread(() ->
                    PopTip.show(activity.getString(R.string.music_playlist_track_resolving)));
        }

        // The lambda uses the local playlist captured here, so it resolves against the playlist
        // active at submission. The single-thread executor runs resolutions one at a time in
        // submission order.
        playlistExecutor.submit(() -> {
            PlaylistSong song = playlist.tracks.get(index);
            MusicTrack resolved = searchTrackForPlaylist(song.title, song.artist);
            if (resolved != null) {
                // The track is cached before playing, so a later request for the same index skips
                // the search.
                playlistResolvedCache.put(index, resolved);
                playbackQueue.clear();
                playbackQueue.add(resolved);
                playbackQueueIndex = 0;
                playbackContext = PlaybackContextType.PLAYLIST;
                if (activity != null) {
                    activity.runOnUiThread(() -> activity.startPlayback(resolved));
                } else {
                    // With no activity this runs on the executor thread, not the UI thread.
                    startPlaybackInternal(resolved, null);
                }
            } else {
                if (showToastOnFailure && activity != null) {
                    activity.runOnUiThread(() ->
                            PopTip.show(activity.getString(R.string.music_playlist_track_resolve_failed)));
                }
            }
        });
        return true;
    }

    /**
     * Builds the queue from sibling packages sorted by name. If the current file is not among
     * them, it is added and the list is re-sorted so the order stays case-insensitive by name. All
     * other contexts' queue and random state are cleared.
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
        // After the add above, indexOf cannot be -1; the max only guards that.
        downloadFileIndex = Math.max(downloadFiles.indexOf(currentFile), 0);
        playbackContext = PlaybackContextType.DOWNLOADS;
        playbackStateStore.clear();
        playbackQueue.clear();
        playbackQueueIndex = -1;
        playbackRandomType = null;
        randomBackStack.clear();
        randomForwardStack.clear();
    }

    private List<File> listDownloadPackages(File directory) {
        List<File> playable = MusicDownloadStorage.listPackages(directory);
        // Sorting is case-insensitive, so "apple" comes before "Banana".
        playable.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return playable;
    }

    private void playDownloadEntryAt(int index) {
        if (index < 0 || index >= downloadFiles.size()) return;
        File file = downloadFiles.get(index);
        downloadFileIndex = index;
        loadAndPlayDownloadedFile(file, false, false);
    }

    /**
     * When initQueue is true, the download queue is always rebuilt. Otherwise only the index is
     * updated, and only while already in the downloads context; it is rebuilt if the file is not
     * in the current list. Other contexts keep their queue.
     */
    private void loadAndPlayDownloadedFile(File file, boolean initQueue, boolean showLoading) {
        if (showLoading && binding.musicDownloadRefreshEmbedded != null) {
            binding.musicDownloadRefreshEmbedded.setRefreshing(true);
        }
        musicDownloadExecutor.submit(() -> {
            try {
                MusicTrack track = buildTrackFromPackage(this, file);
                // Queue changes happen on the UI thread and only after the track was built, so a
                // failed load leaves the previous playback state as it was.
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
     * Returns true once the load is queued, not when playback starts. It returns false only when
     * there is no app context, and load failures are only logged.
     */
    private static boolean playDownloadedFileHeadless(File file) {
        Context ctx = getAppContext();
        if (ctx == null) return false;
        musicDownloadExecutor.submit(() -> {
            try {
                MusicTrack track = buildTrackFromPackage(ctx, file);
                startPlaybackInternal(track, null);
            } catch (Exception e) {
                Log.e("MusicSearchActivity", "Failed to play downloaded file", e);
            }
        });
        return true;
    }

    /**
     * The cover comes from the package info, else from the embedded cover. The title falls back to
     * the file name, the artist to the localized unknown string, and the source id to
     * "download_package". The audio is extracted to a temp file, passed both as a file URI string
     * and as the File.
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

    private void setupLists() {
        binding.musicSourceList.setLayoutManager(new LinearLayoutManager(this));
        binding.musicResultList.setLayoutManager(new LinearLayoutManager(this));
        // Taps are ignored while a search runs, on the already selected source, or for stale
        // positions. Switching source re-runs the search with the current keyword, or clears the
        // results when the keyword is empty.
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
                // When prepareSearchQueue returns false, the track is played on its own without
                // the queue.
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

    private void setupPlayerBar() {
        // The bar starts hidden and not clickable until a track is bound to it.
        playerBinding.getRoot().setVisibility(View.GONE);
        playerBinding.musicPlayerPlayPause.setOnClickListener(v -> togglePlayback());
        playerBinding.musicPlayerClose.setOnClickListener(v -> stopPlayback());
        playerBinding.getRoot().setOnClickListener(v -> openPlayerPage());
        playerBinding.getRoot().setClickable(false);
    }

    private void maybeRequestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier versions need no
        // request.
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
                8449);
    }

    private void restorePlayerBarIfNeeded() {
        ExoPlayer currentPlayer = player;
        MusicTrack current = nowPlaying;
        // The bar is only restored when both a track and a player still exist, for example when
        // playback continued while the activity was gone.
        if (current == null || currentPlayer == null) return;
        bindPlayerBar(current);
        updatePlayerStatus(currentPlayer.isPlaying());
    }

    private void setupActions() {
        binding.musicSearchButton.setOnClickListener(v -> performSearch(true));
        binding.musicSearchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Handles both the IME search action and a hardware Enter key. The ACTION_DOWN check
            // keeps one key press from searching twice.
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
        importPackageLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                uri -> {
                    // The uri is null when the picker is cancelled.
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
        exportDocumentLauncher = registerForActivityResult(
                new ActivityResultContracts.CreateDocument("*/*"),
                this::handleExportDocumentResult);
    }

    private void setupDownloadTab() {
        binding.musicDownloadRefreshEmbedded.setColorSchemeResources(
                R.color.app_accent, R.color.app_primary);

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
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        // These item ids (1, 2, 3) are matched in the click listener below and must stay in sync.
        menu.getMenu().add(0, 1, 0, R.string.music_download_create_folder);
        menu.getMenu().add(0, 2, 1, R.string.music_download_import_file);
        menu.getMenu().add(0, 3, 2, R.string.music_download_import_folder);
        menu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == 1) {
                if (embeddedDownloadController != null) {
                    embeddedDownloadController.requestCreateFolder();
                }
                return true;
            } else if (id == 2) {
                launchImportPackagePicker();
                return true;
            } else if (id == 3) {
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
        // The directory and refresh view are captured now, so the file lands in the folder shown
        // when the import started.
        File currentDir = embeddedDownloadController.getCurrentDirectory();
        SwipeRefreshLayout refresh = binding.musicDownloadRefreshEmbedded;
        refresh.setRefreshing(true);
        // This shares the single-thread executor with package loading, so imports and playback
        // loads run one after another.
        musicDownloadExecutor.submit(() -> {
            try {
                File targetFile = buildPackageTargetFile(sourceUri, currentDir);
                copyUriToFile(sourceUri, targetFile);
                runOnUiThread(() -> {
                    refresh.setRefreshing(false);
                    PopTip.show(getString(R.string.music_download_import_success));
                    // The controller is checked again because this runs after the copy finished.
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
}
