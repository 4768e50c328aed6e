package com.gartaria.app.activity;

import static com.gartaria.app.TestSupport.clickText;
import static com.gartaria.app.TestSupport.shows;
import static com.gartaria.app.TestSupport.typeText;
import static com.gartaria.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;
import com.gartaria.app.TestSupport;
import com.gartaria.app.music.MusicDownloadStorage;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicSearchActivityTest {

    private MusicSearchActivity activity;

    private void open() {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    private void search(String keyword) {
        ((TextInputEditText) activity.findViewById(R.id.musicSearchInput)).setText(keyword);
        activity.findViewById(R.id.musicSearchButton).performClick();
    }

    @Test
    public void searchPlayAndDownloadATrack() {
        open();
        search("");
        assertTrue(shows(activity, activity.getString(R.string.music_search_input_empty)));

        RecyclerView results = activity.findViewById(R.id.musicResultList);
        search("周杰伦");
        waitFor(() -> results.getAdapter().getItemCount() == 4);
        layout(results);
        assertEquals("晴天", ((TextView) results.getChildAt(0).findViewById(R.id.musicTrackTitle)).getText().toString());

        results.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        TextView lyrics = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(lyrics.getText().toString().contains("这是第 1 首歌的歌词"));
        ShadowDialog.getLatestDialog().dismiss();

        results.getChildAt(1).performClick();
        View bar = activity.findViewById(R.id.musicPlayerBar);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals("七里香", ((TextView) bar.findViewById(R.id.musicPlayerTitle)).getText().toString());
        assertEquals("七里香", MusicSearchActivity.getActiveTrack().getTitle());

        MusicSearchActivity.requestPlayNext(true);
        waitFor(() -> "稻香".equals(MusicSearchActivity.getActiveTrack().getTitle()));
        MusicSearchActivity.requestPlayPrevious();
        waitFor(() -> "七里香".equals(MusicSearchActivity.getActiveTrack().getTitle()));

        MusicSearchActivity.downloadActiveTrack();
        File root = MusicDownloadStorage.getRootDirectory(activity);
        waitFor(() -> MusicDownloadStorage.listPackages(root).size() == 1);
        List<File> packages = MusicDownloadStorage.listPackages(root);
        assertTrue(packages.get(0).getName().endsWith(".hmusic"));

        search("错误关键词超过四十个字错误关键词超过四十个字错误关键词超过四十个字错误关键词超过四十个字");
        waitFor(() -> shows(activity, activity.getString(R.string.music_search_failed)));

    }
}
