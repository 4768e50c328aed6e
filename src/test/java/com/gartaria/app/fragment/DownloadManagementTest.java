/*
 * Robolectric tests for the download management screen, which lists files kept in per-type folders
 * under the app's files directory. Helpers write fixture files into those folders, build the
 * activity, and run layout passes so RecyclerView rows exist before they are looked up by title.
 * Toolbar menu actions are fired straight through the menu. Together the tests cover a topic image
 * saved from another screen appearing in the list, filtering, search, multi-select and deletion,
 * import and export through document intents, opening files by type, and setting a wallpaper.
 */
package com.gartaria.app.fragment;

import static com.gartaria.app.TestSupport.clickText;
import static com.gartaria.app.TestSupport.layoutAll;
import static com.gartaria.app.TestSupport.shows;
import static com.gartaria.app.TestSupport.typeText;
import static com.gartaria.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;
import com.gartaria.app.TestSupport;
import com.gartaria.app.activity.DownloadManagementActivity;
import com.gartaria.app.activity.NovaFavoritesActivity;
import com.gartaria.app.activity.NovaTopicActivity;
import com.gartaria.app.host.ShadowWallpaperManagerHost;
import com.google.android.material.appbar.MaterialToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagementTest extends TestSupport {

    private DownloadManagementActivity activity;
    private RecyclerView list;

    /**
     * Writes the bytes to filesDir/文件下载/folder/name, creating any missing parent folders and
     * overwriting an existing file. It returns the file so a test can check it later.
     */
    private File put(String folder, String name, byte[] bytes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "文件下载/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Builds and fully sets up a new activity on each call, so it lists whatever files were
     * written before the call. Both fields are replaced each time.
     */
    private void open() {
        activity = Robolectric.buildActivity(DownloadManagementActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        layout();
    }

    /**
     * Idling the main looper first lets posted adapter updates apply. layoutAll then makes the
     * RecyclerView create its child views.
     */
    private void layout() {
        ShadowLooper.idleMainLooper();
        layoutAll(list);
    }

    /**
     * performIdentifierAction fires the menu item as if it had been chosen, without opening the
     * overflow menu. Idling afterwards shows any dialog the action posts.
     */
    private void menu(int id) {
        ((MaterialToolbar) activity.findViewById(R.id.topAppBar)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The row whose title is the name, after a layout pass. */
    private View row(String name) {
        layout();
        // Only laid-out children are searched, so a row outside the visible area is not found and
        // the helper throws AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.title)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aTopicImageSavedAppearsHereAndTheTopicCanBeKept() {
        TestSupport.startServer();
        // The topic is opened with id 17 and two string extras. The favourite saved later must
        // reproduce the same id and urlid.
        Intent topic = new Intent(RuntimeEnvironment.getApplication(), NovaTopicActivity.class)
                .putExtra("id", 17).putExtra("urlid", "wallpaper-topics").putExtra("title", "壁纸 17");
        NovaTopicActivity nova = Robolectric.buildActivity(NovaTopicActivity.class, topic).setup().get();
        RecyclerView images = nova.findViewById(R.id.recyclerView);
        waitFor(() -> images.getAdapter().getItemCount() == 3);
        layoutAll(images);
        // Saving the second image must write exactly one file into the folder, with a name ending
        // in _17_2.png.
        images.getChildAt(1).performClick();
        clickText(nova, "保存");
        File folder = new File(nova.getFilesDir(), "文件下载/nova目录");
        waitFor(() -> folder.list() != null && folder.list().length == 1);
        assertTrue(folder.list()[0].endsWith("_17_2.png"));

        ((MaterialToolbar) nova.findViewById(R.id.topAppBar)).getMenu().performIdentifierAction(R.id.action_favorite, 0);
        assertTrue(shows(nova, "已收藏"));
        // A favourites screen built after the favourite action must list exactly one topic.
        // Clicking it starts the topic screen again with the same id and urlid.
        NovaFavoritesActivity favorites = Robolectric.buildActivity(NovaFavoritesActivity.class).setup().get();
        RecyclerView kept = favorites.findViewById(R.id.recyclerView);
        assertEquals(1, kept.getAdapter().getItemCount());
        layoutAll(kept);
        kept.getChildAt(0).performClick();
        Intent again = shadowOf(favorites).getNextStartedActivity();
        assertEquals(17, again.getIntExtra("id", 0));
        assertEquals("wallpaper-topics", again.getStringExtra("urlid"));

        // The download screen must then show the saved image as its only entry, with its folder
        // name as the type.
        open();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("nova目录", ((TextView) list.getChildAt(0).findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void filterSearchSelectAndDeleteFiles() throws IOException {
        // Five files spread over four folders, two of them sharing one folder. This lets the
        // filter, the search and the deletions be checked by simple counts.
        put("mpkg目录", "1_a.mpkg", new byte[]{1});
        put("图片壁纸目录", "2_b.png", new byte[]{2});
        put("apk目录", "3_c.apk", new byte[]{3});
        File other = put("其他目录", "4_d.txt", new byte[]{4});
        put("其他目录", "5_e.txt", new byte[]{5});
        open();
        assertEquals(5, list.getAdapter().getItemCount());

        // Filtering by one folder leaves its single file. Choosing the all option restores the
        // full list before the search checks.
        menu(R.id.filter);
        clickText(activity, "apk目录");
        clickText(activity, "确定");
        assertEquals(1, list.getAdapter().getItemCount());
        menu(R.id.filter);
        clickText(activity, "全部");
        clickText(activity, "确定");

        // Searching a name fragment must match one file, and an empty query must bring back all
        // five.
        menu(R.id.search);
        typeText(activity, "b.png");
        clickText(activity, "搜索");
        assertEquals(1, list.getAdapter().getItemCount());
        menu(R.id.search);
        typeText(activity, "");
        clickText(activity, "搜索");
        assertEquals(5, list.getAdapter().getItemCount());

        // In multi-select mode each row click toggles that row, and the toolbar subtitle counts
        // the selection. Deleting the two selected files leaves three.
        menu(R.id.action_multi_select);
        row("1_a.mpkg").performClick();
        row("3_c.apk").performClick();
        assertEquals("已选择 2 项", ((MaterialToolbar) activity.findViewById(R.id.topAppBar)).getSubtitle().toString());
        menu(R.id.action_delete_selected);
        clickText(activity, "删除");
        assertEquals(3, list.getAdapter().getItemCount());

        // A long press opens the per-file actions. Deletion takes choosing the action, confirming,
        // then pressing delete, and the file must be gone from disk, not only from the list.
        row("4_d.txt").performLongClick();
        clickText(activity, "删除文件");
        clickText(activity, "确定");
        clickText(activity, "删除");
        assertFalse(other.exists());
        assertEquals(2, list.getAdapter().getItemCount());

        // Clearing everything must empty the list and show the empty-state text.
        menu(R.id.action_clear_all);
        clickText(activity, "清空");
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(shows(activity, "暂无内容"));
    }

    /**
     * Native graphics mode lets Bitmap.compress write real PNG data for the wallpaper step. The
     * shadow wallpaper manager records what gets set, keyed by flag.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowWallpaperManagerHost.class)
    public void importExportOpenAndSetAsWallpaper() throws IOException {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "theme.klwp");
        Files.write(picked.toPath(), new byte[]{7, 7});
        // put creates the folder and an empty file, which is then overwritten with a 4x4 PNG.
        File image = put("图片壁纸目录", "6_f.png", new byte[0]);
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        put("mpkg目录", "7_g.mpkg", new byte[]{8});
        put("apk目录", "8_h.apk", new byte[]{9});
        open();

        // The add action must launch an open-document picker. The result is fed back as a
        // FileProvider URI for a cached file, and the import must place exactly one file ending in
        // _theme.klwp in the other folder.
        menu(R.id.add);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        Uri content = FileProvider.getUriForFile(activity, "com.gartaria.app.fileprovider", picked);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(content));
        String[] others = new File(activity.getFilesDir(), "文件下载/其他目录").list();
        assertEquals(1, others.length);
        assertTrue(others[0].endsWith("_theme.klwp"));

        // Export starts a create-document request. Answering it with a file URI must leave a copy
        // of the one-byte apk at that location.
        row("8_h.apk").performLongClick();
        clickText(activity, "导出文件");
        clickText(activity, "确定");
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File exported = new File(activity.getCacheDir(), "exported.apk");
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        assertEquals(1, exported.length());

        // Opening a .mpkg file shows the engine-not-installed prompt. Choosing the
        // already-installed option must start an ACTION_VIEW intent.
        row("7_g.mpkg").performClick();
        assertTrue(shows(activity, "壁纸引擎未安装"));
        clickText(activity, "我已安装");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // The imported file opens with the generic binary MIME type, while an apk opens with the
        // package-archive type so it can be installed.
        row(others[0]).performClick();
        clickText(activity, "打开");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/octet-stream", view.getType());
        row("8_h.apk").performClick();
        clickText(activity, "安装");
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());

        // Setting an image as the lock screen takes two clicks, and afterwards the shadow's SET
        // map must hold an entry for FLAG_LOCK.
        row("6_f.png").performClick();
        clickText(activity, "设置锁屏");
        clickText(activity, "设置");
        assertTrue(shows(activity, "壁纸设置成功"));
        assertNotNull(ShadowWallpaperManagerHost.SET.get(WallpaperManager.FLAG_LOCK));
    }
}
