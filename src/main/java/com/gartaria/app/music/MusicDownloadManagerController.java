/*
 * Drives a file-browser screen over the music download folder. It lists the subfolders and package
 * files of the current folder and lets the user enter folders, go up, create folders, and move,
 * delete or export entries. All disk listing and deletion run on one single-thread executor, and
 * their results are posted back through the refresh layout so adapter and view changes happen on
 * the UI thread. rootDirectory and currentDirectory are the shared state, and every navigation
 * step updates the path display and then calls refresh. Opening packages and exporting are handed
 * to the host's Callbacks, and destroy must come last because the executor rejects tasks after
 * shutdown.
 */
package com.gartaria.app.music;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.adapter.MusicDownloadAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * 封装下载文件夹浏览与文件操作逻辑。
 */
public final class MusicDownloadManagerController implements MusicDownloadAdapter.Listener {

    /**
     * Item ids for the entry popup menu, matched again in its click listener.
     */
    private static final int MENU_MOVE = 1;
    private static final int MENU_DELETE = 2;
    private static final int MENU_EXPORT = 3;

    /**
     * Host hooks: onOpenPackage receives a tapped package file, and onRequestExport receives an
     * entry chosen for export along with whether it is a folder.
     */
    public interface Callbacks {
        void onOpenPackage(File packageFile);

        void onRequestExport(File target, boolean isDirectory);
    }

    private final Context context;
    /**
     * One worker thread, so a refresh submitted after a delete runs only after that delete has
     * finished.
     */
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView listView;
    private final View emptyView;
    private final View createFolderButton;
    private final View navigateUpButton;
    private final MaterialToolbar toolbar;
    private final TextView pathView;
    private final Callbacks callbacks;
    private final MusicDownloadAdapter adapter;

    private File rootDirectory;
    /**
     * Folder whose contents are shown. It starts at rootDirectory, navigateUp stops there, and
     * refresh resets to it when the folder no longer exists.
     */
    private File currentDirectory;

    /**
     * createFolderButton, navigateUpButton, toolbar and pathView may be null; the other views are
     * used without checks. Construction already wires the views and starts the first listing.
     */
    public MusicDownloadManagerController(Context context,
                                           SwipeRefreshLayout refreshLayout,
                                           RecyclerView listView,
                                           View emptyView,
                                           View createFolderButton,
                                           View navigateUpButton,
                                           MaterialToolbar toolbar,
                                           TextView pathView,
                                           Callbacks callbacks) {
        this.context = context;
        this.refreshLayout = refreshLayout;
        this.listView = listView;
        this.emptyView = emptyView;
        this.createFolderButton = createFolderButton;
        this.navigateUpButton = navigateUpButton;
        this.toolbar = toolbar;
        this.pathView = pathView;
        this.callbacks = callbacks;
        this.adapter = new MusicDownloadAdapter(this);
        this.rootDirectory = MusicDownloadStorage.getRootDirectory(context);
        this.currentDirectory = rootDirectory;
        initViews();
    }

    private void initViews() {
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this::refresh);
        if (createFolderButton != null) {
            createFolderButton.setOnClickListener(v -> showCreateFolderDialog());
        }
        if (navigateUpButton != null) {
            navigateUpButton.setOnClickListener(v -> navigateUp());
        }
        updatePathDisplay();
        refresh();
    }

    /**
     * Lists currentDirectory in the background, then swaps the result into the adapter, hides the
     * spinner and shows emptyView when there are no entries.
     */
    public void refresh() {
        // If the shown folder was deleted or removed outside this screen, fall back to the root
        // before listing.
        if (!currentDirectory.exists()) {
            currentDirectory = rootDirectory;
            updatePathDisplay();
        }
        refreshLayout.setRefreshing(true);
        ioExecutor.submit(() -> {
            List<MusicDownloadAdapter.MusicDownloadEntry> entries = buildEntriesFor(currentDirectory);
            refreshLayout.post(() -> {
                adapter.submitList(entries);
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
            });
        });
    }

    /**
     * Moves one level toward the root and reloads; it returns false and changes nothing when
     * already at the root, and true otherwise.
     */
    public boolean navigateUp() {
        if (currentDirectory.equals(rootDirectory)) {
            return false;
        }
        File parent = currentDirectory.getParentFile();
        if (parent != null) {
            currentDirectory = parent;
        } else {
            currentDirectory = rootDirectory;
        }
        updatePathDisplay();
        refresh();
        return true;
    }

    /**
     * Interrupts any running listing or delete; calling refresh or deleteEntry afterwards makes
     * submit throw RejectedExecutionException.
     */
    public void destroy() {
        ioExecutor.shutdownNow();
    }

    public void requestCreateFolder() {
        showCreateFolderDialog();
    }

    /**
     * Runs on ioExecutor. Folders come first, then .hmusic packages, each group sorted by name
     * ignoring case, so "b", "A", "c" become "A", "b", "c".
     */
    private List<MusicDownloadAdapter.MusicDownloadEntry> buildEntriesFor(File directory) {
        List<MusicDownloadAdapter.MusicDownloadEntry> list = new ArrayList<>();
        List<File> directories = MusicDownloadStorage.listDirectories(directory);
        List<File> files = MusicDownloadStorage.listPackages(directory);
        Collections.sort(directories, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        Collections.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        for (File dir : directories) {
            // Counts every child name, files and folders alike; an unreadable folder shows 0.
            String[] children = dir.list();
            int childCount = children != null ? children.length : 0;
            list.add(new MusicDownloadAdapter.MusicDownloadEntry(dir, true, null, childCount));
        }
        for (File file : files) {
            MusicPackageInfo info = null;
            // A package whose info cannot be read is still listed, with null info.
            try {
                info = MusicPackageIO.readPackageInfo(file, true);
            } catch (IOException | JSONException ignored) {
            }
            list.add(new MusicDownloadAdapter.MusicDownloadEntry(file, false, info, 0));
        }
        return list;
    }

    private void showCreateFolderDialog() {
        EditText editText = new EditText(context);
        editText.setHint(R.string.music_download_folder_hint);
        new AlertDialog.Builder(context)
                .setTitle(R.string.music_download_create_folder)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A blank or whitespace-only name becomes "Folder". createFolder then
                    // sanitizes it, and an already existing folder of that name also counts as
                    // success.
                    String name = editText.getText() != null ? editText.getText().toString().trim() : "";
                    if (TextUtils.isEmpty(name)) {
                        name = "Folder";
                    }
                    if (MusicDownloadStorage.createFolder(currentDirectory, name)) {
                        PopTip.show(context.getString(R.string.music_download_create_folder));
                        refresh();
                    } else {
                        PopTip.show(context.getString(R.string.music_download_move_failed));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * describePath gives "/" for the root itself and "/a/b" for root/a/b, so the path line matches
     * the toolbar subtitle.
     */
    private void updatePathDisplay() {
        if (toolbar != null) {
            toolbar.setSubtitle(MusicDownloadStorage.describePath(rootDirectory, currentDirectory));
        }
        if (pathView != null) {
            String description = MusicDownloadStorage.describePath(rootDirectory, currentDirectory);
            String displayPath = TextUtils.isEmpty(description) ? "/" : description;
            pathView.setText(context.getString(R.string.music_download_path_template, displayPath));
        }
    }

    /**
     * Offers every folder under the root, the root included, as a target for one package file.
     */
    private void showMoveDialog(MusicDownloadAdapter.MusicDownloadEntry entry) {
        List<File> directories = MusicDownloadStorage.collectAllDirectories(rootDirectory);
        if (directories.isEmpty()) {
            PopTip.show(context.getString(R.string.music_download_move_dialog_empty));
            return;
        }
        // collectAllDirectories puts the root first, so index 0, the preselected choice, is the
        // root shown as "/".
        String[] displayNames = new String[directories.size()];
        for (int i = 0; i < directories.size(); i++) {
            File dir = directories.get(i);
            displayNames[i] = MusicDownloadStorage.describePath(rootDirectory, dir);
            if (TextUtils.isEmpty(displayNames[i])) {
                displayNames[i] = "/";
            }
        }
        // A single-element array lets the choice listener update the value that the OK handler
        // reads.
        final int[] selected = {0};
        new AlertDialog.Builder(context)
                .setTitle(R.string.music_download_move_dialog_title)
                .setSingleChoiceItems(displayNames, 0, (dialog, which) -> selected[0] = which)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    File target = directories.get(selected[0]);
                    // Moving into the folder that already holds the file is refused with the
                    // failure message, rather than creating a renamed copy there.
                    if (target.equals(entry.file.getParentFile())) {
                        PopTip.show(context.getString(R.string.music_download_move_failed));
                        return;
                    }
                    if (MusicDownloadStorage.moveFile(entry.file, target)) {
                        PopTip.show(context.getString(R.string.music_download_move_success, displayNames[selected[0]]));
                        refresh();
                    } else {
                        PopTip.show(context.getString(R.string.music_download_move_failed));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onEntryClick(MusicDownloadAdapter.MusicDownloadEntry entry) {
        // Tapping a folder enters it; tapping a file hands it to onOpenPackage.
        if (entry.isDirectory) {
            currentDirectory = entry.file;
            updatePathDisplay();
            refresh();
            return;
        }
        callbacks.onOpenPackage(entry.file);
    }

    @Override
    public void onEntryMenuClick(View anchor, MusicDownloadAdapter.MusicDownloadEntry entry) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        // Move is offered for files only; the order arguments 0, 1 and 2 keep Move, Delete and
        // Export in that order.
        if (!entry.isDirectory) {
            popupMenu.getMenu().add(0, MENU_MOVE, 0, R.string.music_download_move);
        }
        popupMenu.getMenu().add(0, MENU_DELETE, 1, R.string.music_download_menu_delete);
        popupMenu.getMenu().add(0, MENU_EXPORT, 2, entry.isDirectory ? R.string.music_download_menu_export_folder : R.string.music_download_menu_export);
        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == MENU_MOVE) {
                showMoveDialog(entry);
                return true;
            }
            if (id == MENU_DELETE) {
                confirmDeleteEntry(entry);
                return true;
            }
            if (id == MENU_EXPORT) {
                if (callbacks != null) {
                    callbacks.onRequestExport(entry.file, entry.isDirectory);
                }
                return true;
            }
            return false;
        });
        popupMenu.show();
    }

    private void confirmDeleteEntry(MusicDownloadAdapter.MusicDownloadEntry entry) {
        int messageRes = entry.isDirectory
                ? R.string.music_download_delete_confirm_folder
                : R.string.music_download_delete_confirm_file;
        new AlertDialog.Builder(context)
                .setTitle(R.string.music_download_menu_delete)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deleteEntry(entry))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Deletes on the worker thread, then shows the outcome on the UI thread; on failure nothing is
     * reloaded.
     */
    private void deleteEntry(MusicDownloadAdapter.MusicDownloadEntry entry) {
        refreshLayout.setRefreshing(true);
        ioExecutor.submit(() -> {
            boolean success = MusicDownloadStorage.deleteRecursive(entry.file);
            refreshLayout.post(() -> {
                refreshLayout.setRefreshing(false);
                PopTip.show(context.getString(success ? R.string.music_download_delete_success : R.string.music_download_delete_failed));
                if (success) {
                    // If the deleted folder is the one being shown, step up out of it; otherwise
                    // reload the current folder.
                    if (entry.isDirectory && currentDirectory.equals(entry.file)) {
                        navigateUp();
                    } else {
                        refresh();
                    }
                }
            });
        });
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }
}
