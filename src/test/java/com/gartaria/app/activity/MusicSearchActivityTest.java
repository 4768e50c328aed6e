/*
 * Exercises the music screen from end to end: searching, switching sources, chart cards, importing
 * playlists, the player page, the playback service's notification and the download folder manager.
 * Each test opens the activity through the private open(), which also puts the static playback
 * mode back to sequential, then drives views and dialogs and uses waitFor for work that finishes
 * off the main thread. The active track and player are read from MusicSearchActivity's statics,
 * not from views. ShadowAudioTrackHost is installed as a Robolectric shadow for every test in the
 * class.
 */
package com.gartaria.app.activity;

import static com.gartaria.app.TestSupport.clickText;
import static com.gartaria.app.TestSupport.layoutAll;
import static com.gartaria.app.TestSupport.shows;
import static com.gartaria.app.TestSupport.typeText;
import static com.gartaria.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;
import com.gartaria.app.TestSupport;
import com.gartaria.app.host.ShadowAudioTrackHost;
import com.gartaria.app.music.MusicDownloadStorage;
import com.gartaria.app.music.MusicPlaybackService;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAudioTrackHost.class)
public class MusicSearchActivityTest extends TestSupport {

    /**
     * Each call to open() replaces this, so a test that reopens the screen must look its views up
     * again from the new instance.
     */
    private MusicSearchActivity activity;

    /**
     * This overloads TestSupport's static open(Class), which starts the server and builds the
     * activity before the playback mode is reset.
     */
    private void open() {
        activity = open(MusicSearchActivity.class);
        // Playback state is kept in statics, as for the app's whole process; each test starts in
        // sequential mode.
        while (MusicSearchActivity.getPlaybackMode() != MusicSearchActivity.PlaybackMode.SEQUENTIAL) {
            MusicSearchActivity.cyclePlaybackMode();
        }
    }

    /**
     * This only sets the keyword and clicks, and results arrive later. Callers wait on the
     * adapter's item count, not on child views.
     */
    private void search(String keyword) {
        ((TextInputEditText) activity.findViewById(R.id.musicSearchInput)).setText(keyword);
        activity.findViewById(R.id.musicSearchButton).performClick();
    }

    /**
     * The fixed 360x640dp screen and native graphics give real layout sizes, and the check below
     * that three whole rows fit depends on them.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchPlayAndDownloadATrack() {
        open();
        // An empty keyword is refused before any request is sent, so shows finds the message with
        // one run of the looper.
        search("");
        assertTrue(shows(activity, activity.getString(R.string.music_search_input_empty)));

        RecyclerView results = activity.findViewById(R.id.musicResultList);
        search("周杰伦");
        // This keyword yields four results. The wait uses the adapter count because rows become
        // child views only after layout.
        waitFor(() -> results.getAdapter().getItemCount() == 4);
        // The source list leaves the results room for at least three whole rows.
        waitFor(() -> results.getChildCount() >= 3 && results.getChildAt(2).getBottom() <= results.getHeight());
        // layoutAll binds every row, so the children from index 0 onward are the results in
        // adapter order for the checks that follow.
        layoutAll(results);
        assertEquals("晴天", ((TextView) results.getChildAt(0).findViewById(R.id.musicTrackTitle)).getText().toString());

        // A long press opens a dialog whose message holds the lyrics of that row's track. It is
        // dismissed before the next step taps a row.
        results.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        TextView lyrics = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(lyrics.getText().toString().contains("这是第 1 首歌的歌词"));
        ShadowDialog.getLatestDialog().dismiss();

        // A short tap plays the second result. The player bar turns visible only once playback has
        // taken the track, hence the wait.
        results.getChildAt(1).performClick();
        View bar = activity.findViewById(R.id.musicPlayerBar);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals("七里香", ((TextView) bar.findViewById(R.id.musicPlayerTitle)).getText().toString());
        assertEquals("七里香", MusicSearchActivity.getActiveTrack().getTitle());

        // In the sequential mode set by open(), next from the second result gives the third, and
        // previous comes back to the second.
        MusicSearchActivity.requestPlayNext(true);
        waitFor(() -> "稻香".equals(MusicSearchActivity.getActiveTrack().getTitle()));
        MusicSearchActivity.requestPlayPrevious();
        waitFor(() -> "七里香".equals(MusicSearchActivity.getActiveTrack().getTitle()));

        // The download is written off the main thread. A package count of one under the root shows
        // it is done, and the suffix pins the package's file extension.
        MusicSearchActivity.downloadActiveTrack();
        File root = MusicDownloadStorage.getRootDirectory(activity);
        waitFor(() -> MusicDownloadStorage.listPackages(root).size() == 1);
        List<File> packages = MusicDownloadStorage.listPackages(root);
        assertTrue(packages.get(0).getName().endsWith(".hmusic"));

        // The server answers this keyword with a failure, so the screen shows the search-failed
        // message instead of results.
        search("错误关键词超过四十个字错误关键词超过四十个字错误关键词超过四十个字错误关键词超过四十个字");
        waitFor(() -> shows(activity, activity.getString(R.string.music_search_failed)));

    }

    /**
     * This selects a tab and runs the looper once, so the tab's content is in place before the
     * caller looks it up. As the tests use them, index 1 holds the chart cards, 2 the playlists
     * and 3 the downloads.
     */
    private void tab(int index) {
        TabLayout tabs = activity.findViewById(R.id.musicSearchTabs);
        tabs.selectTab(tabs.getTabAt(index));
        ShadowLooper.idleMainLooper();
    }

    /**
     * This reads the text of the view with this id under root, and fails with an exception if the
     * view is absent or not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void chartCardsLoadPlayAndGiveAnotherOnNext() {
        open();
        tab(1);
        // The card's singer text starts empty and is filled when the chart reply arrives, so it
        // marks the card as loaded.
        waitFor(() -> !text(activity.findViewById(R.id.hotSongCard), R.id.hotSongSinger).isEmpty());
        String song = text(activity.findViewById(R.id.hotSongCard), R.id.hotSongTitle);
        activity.findViewById(R.id.hotSongCard).performClick();
        // Tapping the card starts its song, and the title check ties the active track to what the
        // card showed.
        waitFor(() -> MusicSearchActivity.getActiveTrack() != null);
        assertEquals(song, MusicSearchActivity.getActiveTrack().getTitle());

        // The playing track is replaced by a copy once its cover arrives. That copy is awaited
        // first, or it could pass for the next track; the way back is checked by stream address.
        waitFor(() -> MusicSearchActivity.getActiveTrack().getCoverBitmap() != null);
        String first = MusicSearchActivity.getActiveTrack().getStreamUrl();
        // The current track is kept by reference, because the next chart song's title is not known
        // in advance and only the change of object can be awaited.
        MusicSearchActivity.MusicTrack current = MusicSearchActivity.getActiveTrack();
        MusicSearchActivity.requestPlayNext(true);
        waitFor(() -> MusicSearchActivity.getActiveTrack() != current);
        MusicSearchActivity.MusicTrack next = MusicSearchActivity.getActiveTrack();
        MusicSearchActivity.requestPlayPrevious();
        waitFor(() -> MusicSearchActivity.getActiveTrack() != next);
        // A change of object alone could also be the cover copy of the next track, so the stream
        // address is what confirms the return to the first track.
        waitFor(() -> MusicSearchActivity.getActiveTrack().getStreamUrl().equals(first));
    }

    @Test
    public void playlistsImportByIdPersistAndPlayThroughSearch() {
        open();
        tab(2);
        RecyclerView playlists = activity.findViewById(R.id.musicPlaylistList);
        // Each label must equal an entry of the import chooser. Ids 100, 200 and 300 are imported
        // in turn, and each wait proves one import landed before the next starts.
        String[] providers = {"网易云", "QQ音乐", "酷狗"};
        String[] ids = {"100", "200", "300"};
        for (int i = 0; i < providers.length; i++) {
            importPlaylist(providers[i], ids[i]);
            int count = i + 1;
            waitFor(() -> playlists.getAdapter().getItemCount() == count);
        }
        // Id 999 fails, so the failure message shows and the list keeps its three playlists.
        importPlaylist("网易云", "999");
        waitFor(() -> shows(activity, "导入失败"));
        assertEquals(3, playlists.getAdapter().getItemCount());

        // Finishing and reopening builds a new activity, so three playlists seen afterwards must
        // have been saved, not only held by the old adapter.
        activity.finish();
        open();
        tab(2);
        RecyclerView kept = activity.findViewById(R.id.musicPlaylistList);
        waitFor(() -> kept.getAdapter().getItemCount() == 3);
        // Layout is forced so that child 0 exists and is bound before its view button is clicked.
        layoutAll(kept);
        kept.getChildAt(0).findViewById(R.id.musicPlaylistViewButton).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog tracks = (AlertDialog) ShadowDialog.getLatestDialog();
        // The newest import, the KuGou playlist, is listed first; its first song is found by search.
        tracks.getListView().performItemClick(null, 0, 0);
        waitFor(() -> MusicSearchActivity.getActiveTrack() != null && "成都".equals(MusicSearchActivity.getActiveTrack().getTitle()));
        assertEquals("赵雷", MusicSearchActivity.getActiveTrack().getArtist());

        // A search result played while a playlist song is still being looked up keeps playing.
        search("邓紫棋");
        RecyclerView results = activity.findViewById(R.id.musicResultList);
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        layoutAll(results);
        kept.getChildAt(0).findViewById(R.id.musicPlaylistViewButton).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        results.getChildAt(0).performClick();
        // An import runs after the lookup on the same worker, so once it is listed the lookup is over.
        importPlaylist("网易云", "100");
        // Re-importing id 100 puts that playlist on top, with a title starting with its provider
        // label. Layout is redone on each poll because the list changes while the test waits.
        waitFor(() -> {
            layoutAll(kept);
            return text(kept.getChildAt(0), R.id.musicPlaylistTitle).startsWith("网易云");
        });
        // The search result tapped last is still playing, not the playlist song whose lookup ended
        // after it.
        assertEquals("光年之外", MusicSearchActivity.getActiveTrack().getTitle());

        // Deletion asks for confirmation first. The positive button of the latest dialog confirms
        // it, which leaves two playlists.
        kept.getChildAt(0).findViewById(R.id.musicPlaylistDeleteButton).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> kept.getAdapter().getItemCount() == 2);
    }

    /**
     * This walks the two-step import: the add button opens a chooser, and the entry whose label
     * equals provider is clicked. The prompt that follows gets the id in its text field and is
     * confirmed with its positive button.
     */
    private void importPlaylist(String provider, String id) {
        activity.findViewById(R.id.musicPlaylistAddButton).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < chooser.getListView().getCount(); i++) {
            if (provider.equals(chooser.getListView().getItemAtPosition(i).toString())) {
                chooser.getListView().performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt's field is not looked up by id; the first EditText in the prompt's window is
        // used.
        EditText field = findEditText(prompt.getWindow().getDecorView());
        field.setText(id);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * This is a depth-first search that returns the first EditText in child order, or null if
     * there is none. Unlike TestSupport.find, it ignores whether the view is shown.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void playerPageAndNotificationDrivePlayback() {
        open();
        search("赵雷");
        RecyclerView results = activity.findViewById(R.id.musicResultList);
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        layoutAll(results);
        results.getChildAt(0).performClick();
        // getActiveTrack can be null, or still hold another track, until playback of the tapped
        // row begins, so both are checked.
        waitFor(() -> MusicSearchActivity.getActiveTrack() != null && "成都".equals(MusicSearchActivity.getActiveTrack().getTitle()));

        activity.findViewById(R.id.musicPlayerBar).performClick();
        // Under Robolectric, tapping the bar only records an intent. The player page is then built
        // from that same intent, so it gets whatever the bar put in it.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), page.getComponent().getClassName());
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, page).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("成都", text(player.getWindow().getDecorView(), R.id.playerTitle));
        // Each tap moves the static playback mode on: from sequential the first tap gives SHUFFLE,
        // whose label appears exactly once. After two more taps, next from the first result must
        // give the second.
        player.findViewById(R.id.playerModeButton).performClick();
        assertEquals(MusicSearchActivity.PlaybackMode.SHUFFLE, MusicSearchActivity.getPlaybackMode());
        assertEquals(1, TestSupport.showing(player, player.getString(R.string.music_player_mode_shuffle)).size());
        player.findViewById(R.id.playerModeButton).performClick();
        player.findViewById(R.id.playerModeButton).performClick();
        player.findViewById(R.id.playerNext).performClick();
        waitFor(() -> "南方姑娘".equals(MusicSearchActivity.getActiveTrack().getTitle()));

        // The host starts the service the screen asked for, with notifications allowed; its
        // notification's actions drive playback.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // getNextStartedService takes the start intent the screen sent, and since Robolectric only
        // records it, the service is built from that intent.
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        assertNotNull(start);
        ServiceController<MusicPlaybackService> service =
                Robolectric.buildService(MusicPlaybackService.class, start).create().startCommand(0, 1);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(3, shown.actions.length);
        // The first of the three notification actions carries a PendingIntent whose saved intent
        // is sent back into the service. It must bring back the first result.
        Intent previous = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        service.withIntent(previous).startCommand(0, 2);
        waitFor(() -> "成都".equals(MusicSearchActivity.getActiveTrack().getTitle()));
    }

    /**
     * Searches, plays the first of the two results (which must be TITLE) and downloads it into
     * the emptied download folder, which is returned.
     */
    private File downloadFirstResult(String keyword, String title) {
        search(keyword);
        RecyclerView results = activity.findViewById(R.id.musicResultList);
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        layoutAll(results);
        results.getChildAt(0).performClick();
        waitFor(() -> MusicSearchActivity.getActiveTrack() != null && title.equals(MusicSearchActivity.getActiveTrack().getTitle()));
        File root = MusicDownloadStorage.getRootDirectory(activity);
        // Everything under the root is deleted first, so a count of one below is this download
        // alone, whatever earlier tests left there.
        for (File old : root.listFiles()) {
            MusicDownloadStorage.deleteRecursive(old);
        }
        MusicSearchActivity.downloadActiveTrack();
        waitFor(() -> MusicDownloadStorage.listPackages(root).size() == 1);
        return root;
    }

    @Test
    public void downloadTabBrowsesFoldersAndPlaysAPackage() throws Exception {
        open();
        File root = downloadFirstResult("朴树", "平凡之路");
        MusicSearchActivity.requestPlayNext(true);
        waitFor(() -> "那些花儿".equals(MusicSearchActivity.getActiveTrack().getTitle()));
        MusicSearchActivity.downloadActiveTrack();
        waitFor(() -> MusicDownloadStorage.listPackages(root).size() == 2);
        // The new folder makes three entries next to the two packages. The folder is listed first,
        // since tapping row 0 below opens it, so row 1 is a package.
        assertTrue(MusicDownloadStorage.createFolder(root, "收藏"));

        tab(3);
        RecyclerView entries = activity.findViewById(R.id.musicDownloadEmbeddedList);
        waitFor(() -> entries.getAdapter().getItemCount() == 3);
        layoutAll(entries);
        View packageRow = entries.getChildAt(1);
        String first = text(packageRow, R.id.musicDownloadTitle);
        packageRow.performClick();
        // A non-null local file shows that the track is playing from the package on disk, not the
        // stream, and the package's track must also carry lyrics.
        waitFor(() -> MusicSearchActivity.getActiveTrack().getLocalFile() != null
                && first.equals(MusicSearchActivity.getActiveTrack().getTitle()));
        assertNotNull(MusicSearchActivity.getActiveTrack().getLyrics());
        // Next from a package moves to another local track with a different title, which is the
        // second download.
        MusicSearchActivity.requestPlayNext(true);
        waitFor(() -> MusicSearchActivity.getActiveTrack().getLocalFile() != null
                && !first.equals(MusicSearchActivity.getActiveTrack().getTitle()));

        // Opening the folder changes the path text to include its name, and the up button returns
        // to the root's three entries.
        entries.getChildAt(0).performClick();
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.musicDownloadPathText).contains("收藏"));
        activity.findViewById(R.id.musicDownloadUpButton).performClick();
        waitFor(() -> entries.getAdapter().getItemCount() == 3);
    }

    /**
     * This calls the latest PopupMenu's click listener with the item of this id, as a tap on it
     * would, then runs the looper so the dialog it opens is created.
     */
    private static void pick(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The looper runs first so the dialog exists, and again after the click so whatever the
     * button's handler posts is done.
     */
    private static void confirm() {
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The list is laid out first so that the child at this position exists and is bound.
     */
    private static String titleAt(RecyclerView list, int position) {
        layoutAll(list);
        return text(list.getChildAt(position), R.id.musicDownloadTitle);
    }

    @Test
    public void downloadTabCreatesMovesExportsDeletesAndImports() throws Exception {
        open();
        File root = downloadFirstResult("Beyond", "海阔天空");

        tab(3);
        RecyclerView entries = activity.findViewById(R.id.musicDownloadEmbeddedList);
        waitFor(() -> entries.getAdapter().getItemCount() == 1);
        activity.findViewById(R.id.musicDownloadOverflowButton).performClick();
        // Overflow items are picked by raw id: 1 opens a name prompt for a new folder, and 3 is
        // used at the end to import.
        pick(1);
        EditText name = findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        name.setText("夜听");
        confirm();
        // The new folder is listed before the single package, so it sits at row 0.
        waitFor(() -> entries.getAdapter().getItemCount() == 2 && "夜听".equals(titleAt(entries, 0)));

        entries.getChildAt(1).findViewById(R.id.musicDownloadMenu).performClick();
        // The package row's first menu item opens a list of target folders. The entry equal to the
        // folder's path is clicked, then confirmed.
        pick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getItemId());
        ShadowLooper.idleMainLooper();
        ListView targets = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < targets.getCount(); i++) {
            if ("/夜听".equals(targets.getItemAtPosition(i).toString())) {
                targets.performItemClick(null, i, i);
            }
        }
        confirm();
        File folder = new File(root, "夜听");
        // The move is checked on disk first. The tab then shrinks to the folder as its only entry.
        waitFor(() -> MusicDownloadStorage.listPackages(folder).size() == 1);
        File moved = MusicDownloadStorage.listPackages(folder).get(0);

        waitFor(() -> entries.getAdapter().getItemCount() == 1);
        entries.getChildAt(0).findViewById(R.id.musicDownloadMenu).performClick();
        // The folder's second menu item exports it. The activity asks for a document for result,
        // and the test answers with a file URI in the cache and waits for bytes to land.
        pick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(1).getItemId());
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        File exported = new File(activity.getCacheDir(), "夜听.hfolder");
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        waitFor(() -> exported.length() > 0);

        entries.getChildAt(0).findViewById(R.id.musicDownloadMenu).performClick();
        // The folder's first menu item deletes it after confirmation, so both the directory and
        // the tab's entries are gone.
        pick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getItemId());
        confirm();
        waitFor(() -> !folder.exists() && entries.getAdapter().getItemCount() == 0);

        activity.findViewById(R.id.musicDownloadOverflowButton).performClick();
        pick(3);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Importing the exported file rebuilds the folder, holding one package with the same file
        // name as the one moved in earlier.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        waitFor(() -> new File(root, "夜听").isDirectory() && MusicDownloadStorage.listPackages(new File(root, "夜听")).size() == 1);
        assertEquals(moved.getName(), MusicDownloadStorage.listPackages(new File(root, "夜听")).get(0).getName());
    }

    @Test
    public void everySourceFindsTheKeyword() {
        open();
        RecyclerView sources = activity.findViewById(R.id.musicSourceList);
        RecyclerView results = activity.findViewById(R.id.musicResultList);
        search("陈奕迅");
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        // The list has seven sources, and the loop visits positions 1 to 6.
        assertEquals(7, sources.getAdapter().getItemCount());
        for (int i = 1; i < 7; i++) {
            // The source list scrolls on its own to reach every source.
            sources.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            // findViewHolderForAdapterPosition returns a holder only for a laid-out row, which the
            // scroll followed by a looper run provides.
            View row = sources.findViewHolderForAdapterPosition(i).itemView;
            String name = text(row, R.id.musicSourceName);
            row.performClick();
            // The count is already two from the earlier source, so the wait also needs the first
            // result to name the chosen source.
            waitFor(() -> {
                layoutAll(results);
                return results.getAdapter().getItemCount() == 2
                        && name.equals(text(results.getChildAt(0), R.id.musicTrackSource));
            });
            // Every source must give the same first title for this keyword.
            assertEquals("十年", text(results.getChildAt(0), R.id.musicTrackTitle));
        }
    }

    @Test
    public void aTrackThatEndsAdvancesToTheNext() {
        open();
        RecyclerView results = activity.findViewById(R.id.musicResultList);
        search("邓紫棋");
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        layoutAll(results);
        results.getChildAt(0).performClick();
        waitFor(() -> "光年之外".equals(MusicSearchActivity.getActiveTrack().getTitle()));
        // The seek target is computed from the duration, which must first be positive.
        waitFor(() -> MusicSearchActivity.getActivePlayer().getDuration() > 0);
        // Seeking to 500 ms before the end leaves almost nothing to play, so the track should end
        // within the loop below.
        MusicSearchActivity.getActivePlayer().seekTo(MusicSearchActivity.getActivePlayer().getDuration() - 500);
        // Playback runs on the host's clock, which moves only as the test lets it.
        for (int i = 0; i < 200 && !"泡沫".equals(MusicSearchActivity.getActiveTrack().getTitle()); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // In sequential mode, the end of the first result moves playback on to the second.
        assertEquals("泡沫", MusicSearchActivity.getActiveTrack().getTitle());
    }
}
