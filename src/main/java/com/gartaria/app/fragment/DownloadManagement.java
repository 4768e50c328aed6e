/*
 * Lists the files kept in per-type folders under the app's private 文件下载 folder in a two-column
 * grid. From the list the user can open, export, set as wallpaper, delete, search, filter or
 * import files. loadFiles rebuilds the shared list from disk through ls and hands it to the
 * adapter. Search filters that list in memory, while deletes and imports change disk and then
 * reload. Exports go through a create-document picker whose callback copies the file at the path
 * last stored in exportSource, so that path must be set before each launch. Multi-select is a flag
 * mirrored into the adapter and, through updateSelectionUI, into the toolbar menu.
 */
package com.gartaria.app.fragment;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ReUtil;
import cn.iyutong.tool.Download;
import cn.iyutong.tool.Ytool;

import com.google.android.material.appbar.MaterialToolbar;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.MessageMenu;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.interfaces.OnMenuButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuItemSelectListener;
import com.gartaria.app.R;
import com.gartaria.app.activity.DownloadManagementActivity;
import com.gartaria.app.activity.HelpActivity;
import com.gartaria.app.adapter.DownloadAdapter;
import com.gartaria.app.tool.Atool;
import com.gartaria.app.util.DialogStyler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Both result launchers are registered in onCreate, before onViewCreated installs the click and
 * menu handlers that launch them.
 */
public class DownloadManagement extends Fragment {
    SwipeRefreshLayout swipeRefreshLayout;
    DownloadAdapter adapter;
    private MaterialToolbar materialToolbar;

    // 批量删除相关变量
    private boolean selectionMode = false;
    /**
     * Opens a create-document picker; its callback copies the file whose path is in exportSource
     * into the URI the user picked.
     */
    ActivityResultLauncher<Intent> saveFileLauncher;
    /**
     * Opens an open-document picker; its callback copies the picked content into a type folder and
     * then reloads the list.
     */
    ActivityResultLauncher<Intent> openDocumentLauncher;

    /**
     * Last wallpaper menu choice: 0 is the home screen, 1 the lock screen and 2 both. Because it
     * is a field, the choice carries over to the next image tap through setSelection.
     */
    int wallpaperTarget = 2;
    /**
     * Returns true at the first name in WALLPAPER_ENGINE_PACKAGES that getApplicationInfo
     * resolves; each miss throws NameNotFoundException and the loop moves on, so no match gives
     * false. API 33 (TIRAMISU) and up use the ApplicationInfoFlags overload, older releases the
     * int-flags overload.
     */
    private boolean isWallpaperEngineInstalled() {
        PackageManager packageManager = requireContext().getPackageManager();
        for (String packageName : WALLPAPER_ENGINE_PACKAGES) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0));
                } else {
                    packageManager.getApplicationInfo(packageName, 0);
                }
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
                // 继续检查下一个可能的包名。
            }
        }
        return false;
    }

    /**
     * OK opens WALLPAPER_ENGINE_DOWNLOAD_URL with ACTION_VIEW. The cancel button is labelled as if
     * the engine is already installed and still tries Ytool.openMpkg on path, catching
     * ActivityNotFoundException when nothing handles it.
     */
    private void showWallpaperEngineRequiredDialog(String path) {
        MessageDialog dialog = MessageDialog.show(
                "壁纸引擎未安装",
                "此壁纸需要壁纸引擎才能使用，您可以去应用商店下载最新版本壁纸引擎，如果没有则点击下方按钮下载",
                "下载壁纸引擎",
                "我已安装");
        DialogStyler.applyPrimaryActionColor(dialog, requireContext());
        dialog.setOkButton((baseDialog, v) -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WALLPAPER_ENGINE_DOWNLOAD_URL));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        PopTip.show("无法打开下载链接:" + e.getMessage());
                    }
                    return false;
                })
                .setCancelButton((baseDialog, v) -> {
                    try {
                        Ytool.openMpkg(requireActivity(), path);
                    } catch (ActivityNotFoundException e) {
                        PopTip.show("文件打开失败:" + e.getMessage());
                    }
                    return false;
                });
    }

    /**
     * Only inflates the layout; all wiring happens in onViewCreated, once the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_management, container, false);
    }

    /**
     * Sets up insets, the toolbar, adapter listeners, pull-to-refresh and menu handlers, runs the
     * first load, then puts the menu into its non-selection layout.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        materialToolbar = view.findViewById(R.id.topAppBar);
        View appBarLayout = view.findViewById(R.id.appBarLayout);
        if (appBarLayout != null) {
            // The base paddings are captured once so each insets pass adds the status bar height
            // to the base instead of piling up: with a top padding of 8 and a status bar of 24,
            // every pass sets 32.
            final int paddingStart = appBarLayout.getPaddingLeft();
            final int paddingTop = appBarLayout.getPaddingTop();
            final int paddingEnd = appBarLayout.getPaddingRight();
            final int paddingBottom = appBarLayout.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                v.setPadding(paddingStart, paddingTop + statusBarInsets.top, paddingEnd, paddingBottom);
                return insets;
            });
            // Asks for a fresh insets dispatch so the listener also runs when insets arrived
            // before it was attached.
            ViewCompat.requestApplyInsets(appBarLayout);
        }
        if (materialToolbar != null) {
            materialToolbar.setTitle(R.string.download_management_title);
            materialToolbar.setSubtitleTextColor(ContextCompat.getColor(requireContext(), R.color.app_text_secondary));
            materialToolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.app_text_primary));
            // A back arrow that finishes the activity appears only when the host is
            // DownloadManagementActivity; in any other host the navigation icon is cleared.
            if (requireActivity() instanceof DownloadManagementActivity) {
                materialToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
                materialToolbar.setNavigationOnClickListener(v -> requireActivity().finish());
            } else {
                materialToolbar.setNavigationIcon(null);
            }
            // After the branch above an icon exists only in the back-arrow case, so only that case
            // is tinted.
            if (materialToolbar.getNavigationIcon() != null) {
                materialToolbar.getNavigationIcon().setTint(ContextCompat.getColor(requireContext(), R.color.app_text_primary));
            }
        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DownloadAdapter();
        // Every selection change in the adapter reaches updateSelectionUI with the new count,
        // which keeps the delete item's title and the subtitle current.
        adapter.setSelectionChangedListener(this::onSelectionCountChanged);
        adapter.setOnItemClickListener((itemView, map, position) -> {
            // In selection mode a tap only toggles the row, and none of the dialogs below open.
            if (selectionMode) {
                adapter.toggleSelection(position);
                return;
            }
            // Remember the tapped file's path, because the save-file result callback reads the
            // source path from exportSource. The mp4 export and the image "导出图片" fallback below
            // both depend on this.
            exportSource.set("path", map.getString("path"));
            // The branch is picked by the title's suffix, tested in order. The tests are
            // case-sensitive except for mp4, so photo.PNG falls through to the generic open
            // dialog.
            String title = map.getString("title");
            if (title.endsWith(".mpkg")) {
                // An .mpkg needs the wallpaper engine; without it, the install prompt takes the
                // place of the open dialog.
                if (!isWallpaperEngineInstalled()) {
                    showWallpaperEngineRequiredDialog(map.getString("path"));
                    return;
                }
                // ReUtil.delFirst removes everything up to and including the first underscore,
                // which drops the timestamp prefix that import adds: a_b_c.mpkg is shown as
                // b_c.mpkg.
                MessageDialog dialog = MessageDialog.show("打开壁纸", "你是否要调用壁纸引擎打开 " + ReUtil.delFirst("^[^_]*_", title) + " 壁纸", "打开", "取消");
                DialogStyler.applyPrimaryActionColor(dialog, requireContext());
                dialog.setOkButton((baseDialog, v) -> {
                            try {
                                Ytool.openMpkg(requireActivity(), map.getString("path"));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                PopTip.show("文件打开失败:" + e.getMessage());
                            }
                            return false;
                        });
            } else if (title.endsWith(".klwp")) {
                MessageDialog dialog = MessageDialog.show("打开主题", "你是否要打开Klwp主题 " + ReUtil.delFirst("^[^_]*_", title) + " ", "打开", "取消");
                DialogStyler.applyPrimaryActionColor(dialog, requireContext());
                dialog.setOkButton((baseDialog, v) -> {
                            try {
                                Ytool.openKlwp(requireActivity(), map.getString("path"));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                PopTip.show("文件打开失败:" + e.getMessage());
                            }
                            return false;
                        });
            } else if (title.endsWith(".apk")) {
                MessageDialog dialog = MessageDialog.show("安装应用", "你是否要安装应用 " + ReUtil.delFirst("^[^_]*_", title) + " ，这需要打开未知来源应用权限", "安装", "取消");
                DialogStyler.applyPrimaryActionColor(dialog, requireContext());
                dialog.setOkButton((baseDialog, v) -> {
                            try {
                                Ytool.openApk(requireActivity(), map.getString("path"));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                PopTip.show("文件打开失败:" + e.getMessage());
                            }
                            return false;
                        });
            } else if (title.endsWith(".mp4") || title.endsWith(".MP4")) {
                // mp4 files are not opened but exported through the document picker, using the
                // path stored in exportSource above.
                File exportFile = new File(map.getString("path"));
                // A missing file is reported before the picker opens, so the picker is never shown
                // for a path that no longer exists.
                if (!exportFile.exists()) {
                    PopTip.show("文件不存在");
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // The picker accepts any MIME type; EXTRA_TITLE only pre-fills the suggested
                    // name with the file's own name.
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_TITLE, exportFile.getName());
                    saveFileLauncher.launch(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    PopTip.show("文件导出失败:" + e.getMessage());
                }
            } else if (title.endsWith(".png") || title.endsWith(".jpg")) {
                // Menu indices 0, 1 and 2 match the wallpaperTarget values that the OK handler
                // turns into flags.
                MessageMenu.show(new String[]{"设置桌面", "设置锁屏", "设置桌面与锁屏"})
                        .setTitle("设置壁纸")
                        .setMessage("你是否要设置壁纸为 " + ReUtil.delFirst("^[^_]*_", title) + " ")
                        .setOnMenuItemClickListener(new OnMenuItemSelectListener<MessageMenu>() {

                            @Override
                            public void onOneItemSelect(MessageMenu dialog, CharSequence text, int index, boolean isChecked) {
                                // Only records the choice; nothing is applied until OK is pressed.
                                wallpaperTarget = index;
                            }
                        })
                        .setOkButton("设置", (OnMenuButtonClickListener<MessageMenu>) (dialog, v) -> {
                            try {
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(requireContext());
                                // decodeFile returns null rather than throwing for an unreadable
                                // image. A failure from setBitmap lands in the catch below, which
                                // offers to export the image instead.
                                Bitmap bitmap = BitmapFactory.decodeFile(map.getString("path"));
                                // Starts from both flags, so a wallpaperTarget outside 0 to 2
                                // still sets both screens.
                                int which = WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                                if (wallpaperTarget == 0) which = WallpaperManager.FLAG_SYSTEM;
                                if (wallpaperTarget == 1) which = WallpaperManager.FLAG_LOCK;
                                if (wallpaperTarget == 2) which = WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                                // A null crop hint uses the whole bitmap, and true allows the
                                // wallpaper to be backed up.
                                wallpaperManager.setBitmap(bitmap, null, true, which);
                                PopTip.show("壁纸设置成功");
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The tip's button repeats the mp4 export. exportSource already
                                // holds this file's path from the start of the tap handler, so the
                                // save callback copies this image.
                                PopTip.show("壁纸设置失败:" + e.getMessage(), "导出图片").setOnButtonClickListener((popTip, button) -> {
                                    File exportFile = new File(map.getString("path"));
                                    if (!exportFile.exists()) {
                                        PopTip.show("文件不存在");
                                        return false;
                                    }
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        intent.setType("*/*");
                                        intent.putExtra(Intent.EXTRA_TITLE, exportFile.getName());
                                        saveFileLauncher.launch(intent);
                                    } catch (ActivityNotFoundException ex) {
                                        ex.printStackTrace();
                                        PopTip.show("文件导出失败:" + ex.getMessage());
                                    }
                                    return false;
                                });
                            }
                            return false;
                        })
                        .setCancelButton("取消")
                        .setSelection(wallpaperTarget)
                        .show();
            } else {
                // Any other suffix goes to Ytool.open with an empty third argument, asking another
                // app to open the file.
                MessageDialog dialog = MessageDialog.show("打开文件", "你是否要调用第三方应用打开 " + ReUtil.delFirst("^[^_]*_", title) + " ", "打开", "取消");
                DialogStyler.applyPrimaryActionColor(dialog, requireContext());
                dialog.setOkButton((baseDialog, v) -> {
                            try {
                                Ytool.open(requireActivity(), map.getString("path"), "");
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                PopTip.show("文件打开失败:" + e.getMessage());
                            }
                            return false;
                        });
            }
        });
        // 设置长按监听
        adapter.setOnItemLongClickListener((itemView, map, position) -> {
            // In selection mode a long-press toggles the row like a tap, and no file menu appears.
            if (selectionMode) {
                adapter.toggleSelection(position);
                return;
            }
            String title = map.getString("title");
            String path = map.getString("path");
            // The per-item listener is empty; the OK handler reads dialog.getSelection() instead,
            // so a selection other than 0 or 1 closes the menu without doing anything.
            MessageMenu.show(new String[]{"导出文件", "删除文件"}).setTitle("文件操作").setMessage("请选择对文件 \"" + title + "\" 的操作").setOnMenuItemClickListener(new OnMenuItemSelectListener<MessageMenu>() {

                @Override
                public void onOneItemSelect(MessageMenu dialog, CharSequence text, int index, boolean isChecked) {

                }
            }).setOkButton("确定", (OnMenuButtonClickListener<MessageMenu>) (dialog, v) -> {
                int selection = dialog.getSelection();
                if (selection == 0) {
                    // 导出文件
                    exportFile(path, title);
                } else if (selection == 1) {
                    // 确认后删除文件
                    MessageDialog deleteDialog = MessageDialog.show("删除文件", "你是否要删除 " + title + " ", "删除", "取消");
                    DialogStyler.applyPrimaryActionColor(deleteDialog, requireContext());
                    deleteDialog.setOkButton((baseDialog, button) -> {
                                // The file is removed from disk and its row is dropped by
                                // position, and from the full list that search reads. The list
                                // is not reloaded here.
                                FileUtil.del(path);
                                adapter.delete(position);
                                list.remove(map);
                                PopTip.show("文件删除成功");
                                return false;
                            }).show();
                }
                return false;
            }).setCancelButton("取消").show();
        });

        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Leaving selection mode first lets updateSelectionUI restore the menu. loadFiles on its
        // own clears the flag without updating the toolbar.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            exitSelectionMode(); // 下拉刷新时退出多选模式
            loadFiles(view);
        });
        // 开始自动下拉刷新
        swipeRefreshLayout.setRefreshing(true);
        // 启动加载数据
        loadFiles(view);
        // Search, filter, help and add leave selection mode before acting, so none of them starts
        // with checkboxes still shown.
        materialToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_multi_select) {
                if (selectionMode) {
                    exitSelectionMode();
                } else if (adapter.isEmpty()) {
                    PopTip.show("暂无可选择的文件");
                } else {
                    enterSelectionMode();
                }
                return true;
            } else if (item.getItemId() == R.id.action_delete_selected) {
                handleDeleteSelected(view);
                return true;
            } else if (item.getItemId() == R.id.action_clear_all) {
                handleClearAll(view);
                return true;
            } else if (item.getItemId() == R.id.search) {
                if (selectionMode) exitSelectionMode();
                InputDialog dialog = new InputDialog("搜索", "请输入搜索内容，留空则为全部", "搜索", "取消");
                DialogStyler.applyPrimaryActionColor(dialog, requireContext());
                // Matches come from the full list, not the adapter's current rows, so each search
                // starts from everything loaded. An empty input matches every title because
                // contains("") is true. Matching is case-sensitive, and list itself is not
                // narrowed.
                dialog.setOkButton((baseDialog, v, inputStr) -> {
                    List<JsonMap> matches = new ArrayList<>();
                    for (JsonMap jsonMap : list) {
                        if (jsonMap.getString("title").contains(inputStr)) {
                            matches.add(jsonMap);
                        }
                    }
                    adapter.refresh(matches);
                    return false;
                }).show();
                return true;
            } else if (item.getItemId() == R.id.filter) {
                if (selectionMode) exitSelectionMode();
                // A choice left in a dismissed dialog is dropped; confirming keeps the current filter.
                pendingType = selectedType;
                // Entries come from Download.getType_name; the chosen index is stored, and
                // loadFiles reads index 0 as all five folders.
                MessageMenu.show(Download.getType_name).setShowSelectedBackgroundTips(true).setMessage("请选择分类").setTitle("分类").setOnMenuItemClickListener(new OnMenuItemSelectListener<MessageMenu>() {
                    @Override
                    public void onOneItemSelect(MessageMenu dialog, CharSequence text, int index, boolean isChecked) {
                        pendingType = index;
                    }
                }).setCancelButton("确定", (OnMenuButtonClickListener<MessageMenu>) (dialog, v) -> {
                    selectedType = pendingType;
                    loadFiles(view);
                    return false;
                }).setSelection(selectedType);
                return true;
            } else if (item.getItemId() == R.id.help) {
                // 退出多选模式
                if (selectionMode) {
                    exitSelectionMode();
                }
                // 打开帮助Activity
                Intent intent = new Intent(requireContext(), HelpActivity.class);
                startActivity(intent);
                return true;
            } else if (item.getItemId() == R.id.add) {
                if (selectionMode) exitSelectionMode();
                try {
                    // ACTION_OPEN_DOCUMENT is what allows the callback to take a persistable read
                    // grant on the returned URI.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*"); // 允许所有文件类型
                    intent.putExtra(Intent.EXTRA_TITLE, "请选择要导入的文件");

                    openDocumentLauncher.launch(intent);
                } catch (Exception e) {
                    PopTip.show("导入失败");
                }
                return true;
            }
            return false;
        });
        // Called once after the menu listener is set, so the toolbar starts in the non-selection
        // layout: delete hidden, clear-all shown and no subtitle.
        updateSelectionUI(0);
    }

    /**
     * Opened with ACTION_VIEW from the engine-required dialog.
     */
    private static final String WALLPAPER_ENGINE_DOWNLOAD_URL = "https://pan.xunlei.com/s/SHARE_ID?pwd=SHARE_PASSWORD#";
    /**
     * Package names tried in order by isWallpaperEngineInstalled; another alternative is one more
     * element.
     */
    private static final String[] WALLPAPER_ENGINE_PACKAGES = {"io.wallpaperengine.weclient"};

    /**
     * Pending filter choice. It only becomes selectedType when the dialog is confirmed, so
     * dismissing the dialog leaves the current filter unchanged.
     */
    int pendingType = 0;
    /**
     * 0 loads all five directories; any other value names one directory through
     * Download.getType_name[selectedType].
     */
    int selectedType = 0;
    /**
     * Builds one entry per regular file directly inside filesDir/文件下载/typeDir and creates the
     * folder first if it is missing. Each entry has title (file name), description (last-modified
     * time via DateUtil.formatDateTime), type (the folder name) and path (absolute). Subfolders
     * are skipped, and the order is whatever FileUtil.ls returns.
     */
    private List<JsonMap> ls(String typeDir){
        File dir = new File(requireActivity().getFilesDir(), "文件下载/" + typeDir); // 目标目录
        if (!dir.exists()) {
            FileUtil.mkdir(dir.getAbsolutePath());
        }
        // 创建 Java 列表来存储文件信息
        List<JsonMap> models = new ArrayList<>();

        for (File file : FileUtil.ls(dir.getAbsolutePath())) {
            if (file.isFile()) { // 只处理文件
                JsonMap jsonMap = new JsonMap();
                // 文件名
                jsonMap.put("title", file.getName());
                jsonMap.put("description", DateUtil.formatDateTime(new Date(file.lastModified())));

                jsonMap.put("type", typeDir);
                jsonMap.put("path", file.getAbsolutePath());
                models.add(jsonMap);
            }
        }
        return models;
    }
    /**
     * All entries from the last loadFiles. Search reads it, single delete removes from it and
     * clear-all deletes every path in it, while the adapter may be showing only a search subset.
     */
    List<JsonMap> list= new ArrayList<>();
    private void onSelectionCountChanged(int count) {
        updateSelectionUI(count);
    }

    /**
     * Does nothing if selection mode is already on; otherwise shows the adapter's current selected
     * count rather than zero.
     */
    private void enterSelectionMode() {
        if (selectionMode) {
            return;
        }
        selectionMode = true;
        adapter.setSelectionMode(true);
        updateSelectionUI(adapter.getSelectedCount());
    }

    /**
     * Does nothing if selection mode is already off; otherwise turns off the adapter's mode and
     * resets the toolbar with a count of 0.
     */
    private void exitSelectionMode() {
        if (!selectionMode) {
            return;
        }
        selectionMode = false;
        adapter.setSelectionMode(false);
        updateSelectionUI(0);
    }

    /**
     * Returns early while the toolbar is null. In selection mode the delete item is visible but
     * enabled only when the count is above zero, and it shows the count in its title, so 3 gives
     * 删除所选(3). Clear-all is visible only outside selection mode.
     */
    private void updateSelectionUI(int selectedCount) {
        if (materialToolbar == null) {
            return;
        }
        Menu menu = materialToolbar.getMenu();
        MenuItem multiSelectItem = menu.findItem(R.id.action_multi_select);
        MenuItem deleteItem = menu.findItem(R.id.action_delete_selected);
        MenuItem clearAllItem = menu.findItem(R.id.action_clear_all);
        if (multiSelectItem != null) {
            multiSelectItem.setTitle(selectionMode ? "退出多选" : "批量选择");
        }
        if (deleteItem != null) {
            deleteItem.setVisible(selectionMode);
            deleteItem.setEnabled(selectedCount > 0);
            if (selectionMode) {
                deleteItem.setTitle(selectedCount > 0 ? "删除所选(" + selectedCount + ")" : "删除所选");
            }
        }
        if (clearAllItem != null) {
            clearAllItem.setVisible(!selectionMode);
        }
        if (selectionMode) {
            materialToolbar.setSubtitle("已选择 " + selectedCount + " 项");
        } else {
            materialToolbar.setSubtitle(null);
        }
    }

    /**
     * The selected entries are captured when the dialog opens. Confirming deletes each path,
     * leaves selection mode and reloads from disk, so the rows show what actually remains.
     */
    private void handleDeleteSelected(View view) {
        List<JsonMap> selectedItems = adapter.getSelectedItems();
        if (selectedItems.isEmpty()) {
            PopTip.show("未选择文件");
            return;
        }
        MessageDialog dialog = MessageDialog.show("删除文件", "确认删除选中的 " + selectedItems.size() + " 个文件？", "删除", "取消");
        DialogStyler.applyPrimaryActionColor(dialog, requireContext());
        dialog
                .setOkButton((baseDialog, v) -> {
                    for (JsonMap jsonMap : selectedItems) {
                        FileUtil.del(jsonMap.getString("path"));
                    }
                    PopTip.show("已删除选中文件");
                    exitSelectionMode();
                    loadFiles(view);
                    return false;
                });
    }

    /**
     * Checks the loaded list, not disk. After a filter, list holds only that folder's files, so
     * only those are deleted.
     */
    private void handleClearAll(View view) {
        if (list.isEmpty()) {
            PopTip.show("当前没有文件");
            return;
        }
        MessageDialog dialog = MessageDialog.show("清空文件", "确认清空当前列表的所有文件？", "清空", "取消");
        DialogStyler.applyPrimaryActionColor(dialog, requireContext());
        dialog
                .setOkButton((baseDialog, v) -> {
                    // Iterates over a snapshot of list taken at confirm time; loadFiles then
                    // clears and refills list after the loop.
                    for (JsonMap jsonMap : new ArrayList<>(list)) {
                        FileUtil.del(jsonMap.getString("path"));
                    }
                    PopTip.show("已清空文件");
                    exitSelectionMode();
                    loadFiles(view);
                    return false;
                });
    }

    /**
     * Rebuilds the list from disk. Selection mode is dropped first so the adapter never shows
     * checkboxes over a fresh list.
     */
    private void loadFiles(View view){
        // Runs synchronously on the calling thread: every folder is listed before the state
        // switches to EMPTY or CONTENT.
        Atool.State(view, Atool.LOADING);
        if (selectionMode) {
            selectionMode = false;
            adapter.setSelectionMode(false);
        }
        adapter.clear();
        list.clear();
        // With 0 the five folders are read in a fixed order, so the rows come grouped by folder in
        // that order.
        if (selectedType == 0) {
            list.addAll(ls("mpkg目录"));
            list.addAll(ls("图片壁纸目录"));
            list.addAll(ls("nova目录"));
            list.addAll(ls("apk目录"));
            list.addAll(ls("其他目录"));
        }else {
            list.addAll(ls(Download.getType_name[selectedType]));
        }

        if (list.isEmpty()) {
            Atool.State(view, Atool.EMPTY);
        } else {
            // adapter.refresh runs only when at least one file was found; otherwise the adapter
            // stays cleared from above.
            adapter.refresh(list);
            Atool.State(view, Atool.CONTENT);
        }
        // Stops the spinner in every case, including the first load that onViewCreated starts with
        // setRefreshing(true).
        swipeRefreshLayout.setRefreshing(false);
    }
    /**
     * The source path is stored in exportSource because the copy happens later, in
     * saveFileLauncher's callback.
     */
    private void exportFile(String path, String fileName) {
        File exportFile = new File(path);
        if (!exportFile.exists()) {
            PopTip.show("文件不存在");
            return;
        }

        try {
            exportSource.set("path", path);
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_TITLE, fileName);

            saveFileLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            PopTip.show("文件导出失败:" + e.getMessage());
        }
    }

    /**
     * Holds only the "path" key. Each tap, long-press export or image-export fallback overwrites
     * it, and the save callback uses whichever path was written last.
     */
    JsonMap exportSource = new JsonMap();
    /**
     * The launchers are registered here because registerForActivityResult has to be called before
     * the fragment reaches STARTED.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化保存文件结果回调
        saveFileLauncher =registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // A cancelled picker or a result without a URI does nothing and shows no message.
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null) {
                    Uri dataUri = result.getData().getData();
                    if (dataUri != null) {
                        File sourceFile = new File(exportSource.getString("path"));
                        // try-with-resources closes both streams, including on the early return
                        // when openOutputStream gives null.
                        try (InputStream inputStream = new FileInputStream(sourceFile);
                             OutputStream outputStream = requireContext().getContentResolver().openOutputStream(dataUri)) {

                            if (outputStream == null) {
                                PopTip.show("文件导出失败");
                                return;
                            }

                            // Copies in 1 KB chunks; read returns -1 at end of stream, which ends
                            // the > 0 loop.
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, length);
                            }
                            outputStream.flush();
                            PopTip.show("文件导出成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                            PopTip.show("文件导出失败:" + e.getMessage());
                        }
                    }
                }
            }
        });

        // 初始化打开文档结果回调
        openDocumentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Unlike export, a cancelled pick here shows 未选择文件.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Uri fileUri = result.getData().getData();
                if (fileUri != null) {
                    // 持久化权限
                    requireActivity().getContentResolver().takePersistableUriPermission(fileUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        inputStream = requireActivity().getContentResolver().openInputStream(fileUri);
                        if (inputStream == null) {
                            PopTip.show("导入失败");
                            return;
                        }

                        // Keeps only the last segment of DISPLAY_NAME, so a/b.apk becomes b.apk. A
                        // null or empty name becomes downloaded_file.
                        String fileName = getFileName(fileUri);
                        if (fileName != null) fileName = new File(fileName).getName();
                        if (fileName == null || fileName.isEmpty()) fileName = "downloaded_file";

                        // 获取当前日期和时间
                        Date now = new Date();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

                        // 根据文件扩展名选择目录名
                        String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
                        String typeDir = Download.getType_name[5];// 默认目录
                        switch (extension) {
                            case "mpkg":
                                typeDir = Download.getType_name[1];
                                break;
                            case "apk":
                                typeDir = Download.getType_name[4];
                                break;
                            case "png":
                            case "jpg":
                                typeDir = Download.getType_name[3]; // 同一目录
                                break;
                        }

                        // 构造目标文件（应用私有目录/文件下载/类型目录/时间_文件名）
                        File outputFile = new File(requireActivity().getFilesDir(), "文件下载/" + typeDir + "/" + dateFormat.format(now) + "_" + fileName);
                        File downloadBase = new File(requireActivity().getFilesDir(), "文件下载");
                        // Any target whose canonical path is not below the 文件下载 folder is rejected
                        // before anything is written.
                        if (!outputFile.getCanonicalPath().startsWith(downloadBase.getCanonicalPath() + File.separator)) {
                            PopTip.show("导入失败");
                            return;
                        }
                        if (outputFile.exists()) {
                            FileUtil.del(outputFile);
                        }
                        // touch also creates missing parent folders before the output stream
                        // opens.
                        FileUtil.touch(outputFile);

                        // 写入文件
                        outputStream = new FileOutputStream(outputFile);
                        byte[] buffer = new byte[4 * 1024];
                        int read;
                        // Copies in 4 KB chunks until read returns -1; the finally block closes
                        // both streams whether or not the copy succeeded.
                        while ((read = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, read);
                        }
                        PopTip.show("导入成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                        PopTip.show("导入失败: " + e.getMessage());
                    } finally {
                        try {
                            if (inputStream != null) inputStream.close();
                            if (outputStream != null) outputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reloads whenever the view exists, even after a failed import, so the list shows
                // whatever reached disk.
                if (getView() != null) {
                    loadFiles(getView());
                }
            } else {
                PopTip.show("未选择文件");
            }
        });

    }
    // 获取内容的文件名
    private String getFileName(Uri uri) {
        // Queries only DISPLAY_NAME and returns the first row's value. A null cursor, no rows or
        // any exception gives null, which the import callback replaces with a fallback name.
        String result = null;
        String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME};
        try (Cursor cursor = requireActivity().getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                result = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reloading here picks up files that changed while the page was away. On first display this
     * runs in addition to the load in onViewCreated.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 页面恢复时刷新数据
        if (getView() != null) {
            loadFiles(getView());
        }
    }







}
