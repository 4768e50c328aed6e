package com.gartaria.app.activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import com.gartaria.app.music.MusicDownloadManagerController;
import com.gartaria.app.music.MusicDownloadStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MusicSearchActivity extends AppCompatActivity {

    /**
     * This executor is static and single-threaded, so imports and exports from every instance run
     * one at a time, in submission order.
     */
    private static final ExecutorService musicDownloadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Playback state is static so that the static next/previous handlers can use it without an
     * activity. Those handlers accept a null activity and then skip all toasts.
     */
    private static PlaybackContextType playbackContext = PlaybackContextType.NONE;
    private static final List<MusicTrack> playbackQueue = new ArrayList<>();
    private static int playbackQueueIndex = -1;
    private static PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;
    private ActivityResultLauncher<String> exportDocumentLauncher;
    private File pendingExportFile;
    private boolean pendingExportIsDirectory;

    private final List<RandomAudioCard> randomCards = new ArrayList<>();
    private boolean chartInitialized = false;

    private ActivityMusicSearchBinding binding;
    private MusicDownloadManagerController embeddedDownloadController;

    private static final class SimpleSong {
        final String title;
        final String singer;
        final String coverUrl;
        final String pageUrl;
        final String streamUrl;
        final String subtitle;
        final String lyrics;

        SimpleSong(String title,
                   String singer,
                   String coverUrl,
                   String pageUrl,
                   String streamUrl,
                   String subtitle,
                   String lyrics) {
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

    private void importFolderArchiveFromUri(Uri uri) {
        MusicDownloadManagerController controller = embeddedDownloadController;
        if (controller == null) {
            PopTip.show(getString(R.string.music_download_import_failed,
                    getString(R.string.music_download_import_unknown_reason)));
            return;
        }
        // The target directory is read on the UI thread before the task is submitted. The
        // controller is read again after the import, because the field may have changed by then.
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
        if (exportDocumentLauncher == null || !source.exists()) {
            PopTip.show(getString(R.string.music_download_export_failed));
            return;
        }
        // Only one export can be pending at a time. A second launch before the result arrives
        // replaces the first source.
        pendingExportFile = source;
        pendingExportIsDirectory = isDirectory;
        exportDocumentLauncher.launch(buildExportFileName(source, isDirectory));
    }

    private String buildExportFileName(File source, boolean isDirectory) {
        if (isDirectory) {
            String baseName = MusicDownloadStorage.sanitizeFileName(source.getName());
            if (TextUtils.isEmpty(baseName)) {
                baseName = "imported_folder";
            }
            // Folders are exported as "<name>.hfolder", with "imported_folder" used if the
            // sanitized name is empty. Files keep their own name, and only an empty name becomes
            // "imported_music.hmusic".
            return baseName + ".hfolder";
        }
        String sourceName = source.getName();
        return TextUtils.isEmpty(sourceName) ? "imported_music" + ".hmusic" : sourceName;
    }

    private void handleExportDocumentResult(Uri uri) {
        File source = pendingExportFile;
        boolean exportDirectory = pendingExportIsDirectory;
        // The pending state is cleared before any check, so a cancelled picker, where the uri is
        // null, cannot leave a stale source for the next result.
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
                Log.e("MusicSearchActivity", "Failed to export download entry", e);
                success = false;
            }
            boolean finalSuccess = success;
            // The display name is queried on the executor thread, since it goes through the
            // ContentResolver. If it is empty, the raw uri is shown.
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
        // A unique temp file is created and then replaced by a directory of the same name. This
        // gives each export its own session folder under the cache.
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
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new IOException(getString(R.string.music_download_import_unknown_reason));
        }
        String displayName = resolveDisplayName(uri);
        if (TextUtils.isEmpty(displayName)) {
            throw new IOException(getString(R.string.music_download_import_invalid_file));
        }
        String lower = displayName.toLowerCase(Locale.CHINA);
        if (!lower.endsWith(".hmusic")) {
            throw new IOException(getString(R.string.music_download_import_invalid_file));
        }
        // The name without ".hmusic" is sanitized, with "imported_music" used when it ends up
        // empty. The storage helper picks a file name that is not yet taken.
        String baseName = displayName.substring(0, displayName.length() - ".hmusic".length());
        baseName = MusicDownloadStorage.sanitizeFileName(TextUtils.isEmpty(baseName) ? "imported_music" : baseName);
        if (TextUtils.isEmpty(baseName)) {
            baseName = "imported_music";
        }
        return MusicDownloadStorage.createUniquePackageFile(targetDir, baseName);
    }

    private File buildFolderDestination(Uri uri, File baseDir) throws IOException {
        String displayName = resolveDisplayName(uri);
        if (TextUtils.isEmpty(displayName)) {
            throw new IOException(getString(R.string.music_download_import_invalid_folder));
        }
        String lower = displayName.toLowerCase(Locale.CHINA);
        // The suffix check ignores case, so "Mix.HFOLDER" yields "Mix". A name that is only
        // ".hfolder", or one that sanitizes to empty, falls back to "imported_folder".
        if (!lower.endsWith(".hfolder")) {
            throw new IOException(getString(R.string.music_download_import_invalid_folder));
        }
        String baseName = displayName.substring(0, displayName.length() - ".hfolder".length());
        baseName = MusicDownloadStorage.sanitizeFileName(TextUtils.isEmpty(baseName) ? "imported_folder" : baseName);
        if (TextUtils.isEmpty(baseName)) {
            baseName = "imported_folder";
        }
        File candidate = new File(baseDir, baseName);
        // Existing names are skipped as "Mix", "Mix_1", "Mix_2" and so on, until a free name is
        // found.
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
        InputStream inputStream = getContentResolver().openInputStream(archive);
        if (inputStream == null) {
            throw new IOException(getString(R.string.music_download_import_unknown_reason));
        }
        // The root is canonicalized once here, because resolveZipTarget compares against it as
        // given.
        File canonicalRoot = destinationDir.getCanonicalFile();
        try (BufferedInputStream bufferedInput = new BufferedInputStream(inputStream);
             ZipInputStream zipInput = new ZipInputStream(bufferedInput)) {
            ZipEntry entry;
            while ((entry = zipInput.getNextEntry()) != null) {
                // Backslashes become slashes and leading slashes are dropped, so "\\Mix\\a.mp3"
                // becomes "Mix/a.mp3" before the top-level folder is stripped.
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
                        // The copy reads until -1, which ZipInputStream returns at the end of the
                        // current entry. The output is closed before closeEntry moves on to the
                        // next entry.
                        copyStream(zipInput, output);
                    }
                }
                zipInput.closeEntry();
            }
        }
    }

    private String normalizeZipPath(String rawName) {
        String normalized = rawName.replace('\\', '/');
        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        return normalized.trim();
    }

    private String stripTopLevel(String entryName) {
        // "Mix/sub/a.mp3" gives "sub/a.mp3", "Mix/" gives "" and is skipped, and a name with no
        // slash is kept as it is, so files at the archive root still land in the destination.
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
        File destination = new File(root, relative);
        File canonical = destination.getCanonicalFile();
        String rootPath = root.getPath().toLowerCase(Locale.CHINA);
        String targetPath = canonical.getPath().toLowerCase(Locale.CHINA);
        // Reject entries that resolve outside the destination folder
        if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
            throw new IOException(getString(R.string.music_download_import_invalid_folder));
        }
        // The canonical path is returned, so the write goes to the location that was checked and
        // not to the raw entry path.
        return canonical;
    }

    private String resolveDisplayName(Uri uri) {
        String result = null;
        // A SecurityException from the query is ignored, and the last path segment is used
        // instead. The result may still be null.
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
        String message = e.getMessage();
        // The IOExceptions thrown in this class carry localized strings, so their message is shown
        // to the user as it is.
        return TextUtils.isEmpty(message) ? getString(R.string.music_download_import_unknown_reason) : message;
    }

    private void copyStream(InputStream source, OutputStream destination) throws IOException {
        // Neither stream is closed here. Closing them is left to the caller.
        byte[] buffer = new byte[8192];
        int length;
        while ((length = source.read(buffer)) != -1) {
            destination.write(buffer, 0, length);
        }
    }

    private void showSearchPage() {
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
        // Charts are loaded only the first time this page is shown. Later refreshes go through
        // refreshCharts.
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
        refreshPlaylistUi();
    }

    private void showDownloadPage() {
        binding.musicSearchContent.setVisibility(View.GONE);
        binding.musicChartRefresh.setVisibility(View.GONE);
        // The chart spinner is stopped here as well as hidden, so it does not keep running behind
        // the download page.
        binding.musicChartRefresh.setRefreshing(false);
        binding.musicDownloadLanding.setVisibility(View.VISIBLE);
        binding.musicPlaylistContainer.setVisibility(View.GONE);
        MusicDownloadManagerController controller = embeddedDownloadController;
        if (controller != null) {
            controller.refresh();
        }
    }

    private void playDownloadedPackage(File packageFile) {
        loadAndPlayDownloadedFile(packageFile, true, true);
    }

    private void refreshCharts() {
        if (randomCards.isEmpty()) {
            binding.musicChartRefresh.setRefreshing(false);
            return;
        }
        binding.musicChartRefresh.setRefreshing(true);
        // The counter starts at the number of cards, and the spinner stops only after the last
        // card's callback. An empty list returns early, because the counter would never reach
        // zero.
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
        // A song with no stream URL is rejected before any random session is started.
        if (song == null || TextUtils.isEmpty(song.streamUrl)) {
            PopTip.show(getString(R.string.music_stream_missing));
            return;
        }
        MusicTrack track = buildTrackFromSong(song, type.sourceId);
        startRandomSession(type, track);
        startPlayback(track);
    }

    private void handleTrackEnded() {
        // The call is not user-initiated, so reaching the end of the queue stops playback instead
        // of showing a toast.
        playNextInternal(false);
    }

    private void playNextInternal(boolean userInitiated) {
        playNextInternalStatic(userInitiated, this);
    }

    private static boolean playNextInternalStatic(boolean userInitiated, MusicSearchActivity activity) {
        // Ordinals follow the declaration order of PlaybackContextType
        switch (playbackContext.ordinal()) {
            case 1:
                return handleSearchNext(userInitiated, activity);
            case 2:
                return handleRandomNextInternal(userInitiated, activity);
            case 3:
                return handleDownloadNextInternal(userInitiated, activity);
            case 4:
                return handlePlaylistNextInternal(userInitiated, activity);
            default:
                if (userInitiated && activity != null) activity.showUnsupportedSourceToast();
                return false;
        }
    }

    private static boolean handleSearchNext(boolean userInitiated, MusicSearchActivity activity) {
        // An empty queue first tries restoreSearchQueue, and only if that fails does the method
        // report that there is no next track.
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
            // With zero or one entries, the do-while below could never pick an index other than
            // the current one, so the current track is restarted instead.
            if (playbackQueue.size() <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            do {
                nextIndex = ThreadLocalRandom.current().nextInt(playbackQueue.size());
            } while (nextIndex == playbackQueueIndex);
        } else {
            // In sequential mode, a queue of 3 at index 2 gives 3, which falls through to the
            // end-of-queue handling. Shuffle never reaches that branch.
            nextIndex = playbackQueueIndex + 1;
        }
        if (nextIndex >= playbackQueue.size()) {
            // A user skip past the end only shows a toast and keeps playing. The natural end of
            // the last track stops playback.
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

}
