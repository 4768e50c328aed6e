/*
 * Builds the tools tab from a fixed list of ToolItem entries and opens the matching screen on tap.
 * onCreateView inflates one row per item from createTools, fills icon, title and description, and
 * binds a click to open. open picks an activity class by comparing targetType against the ToolItem
 * constants; the comic entry also splits its targetValue into two ids passed as extras. Any entry
 * that matches none of the branches shows a tip instead of starting an activity.
 */
package com.gartaria.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gartaria.app.R;
import com.gartaria.app.activity.ComicReaderActivity;
import com.gartaria.app.activity.CoupleAgreementActivity;
import com.gartaria.app.activity.MusicSearchActivity;
import com.gartaria.app.activity.RandomAnimeImageActivity;
import com.gartaria.app.activity.ShortVideoParserActivity;
import com.gartaria.app.data.ToolItem;
import com.gartaria.app.util.IconRegistry;
import com.kongzue.dialogx.dialogs.PopTip;

import java.util.ArrayList;
import java.util.List;

/**
 * The tools tab: one entry for each tool screen the app holds; a tap opens the screen that its
 * targetType names.
 */
public class ToolsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tools, container, false);
        LinearLayout items = root.findViewById(R.id.toolsItemsContainer);
        // Rows are added in the list's order, so the order in createTools is the on-screen order.
        for (ToolItem tool : createTools()) {
            View row = inflater.inflate(R.layout.layout_tool_item, items, false);
            ((ImageView) row.findViewById(R.id.toolItemIcon)).setImageResource(tool.localIconResId);
            ((TextView) row.findViewById(R.id.toolItemTitle)).setText(tool.title);
            ((TextView) row.findViewById(R.id.toolItemDescription)).setText(tool.description);
            // Each listener captures its own ToolItem, so a tap always opens the entry of the row
            // that was tapped.
            row.setOnClickListener(v -> open(tool));
            items.addView(row);
        }
        return root;
    }

    /**
     * Four entries need only their targetType and carry a null targetValue; just the comic entry
     * needs a value.
     */
    private List<ToolItem> createTools() {
        List<ToolItem> tools = new ArrayList<>();
        tools.add(tool(R.string.tools_music_search_title, R.string.tools_music_search_desc,
                ToolItem.TARGET_MUSIC_SEARCH, null, "music"));
        tools.add(tool(R.string.tools_couple_agreement_title, R.string.tools_couple_agreement_desc,
                ToolItem.TARGET_COUPLE_AGREEMENT, null, "star"));
        tools.add(tool(R.string.tools_random_anime_title, R.string.tools_random_anime_desc,
                ToolItem.TARGET_RANDOM_ANIME, null, "wallpaper"));
        tools.add(tool(R.string.tools_short_video_title, R.string.tools_short_video_desc,
                ToolItem.TARGET_SHORT_VIDEO, null, "video"));
        // The comic reader opens one chapter, given as "bookId/chapterId".
        tools.add(tool(R.string.tools_comic_title, R.string.tools_comic_desc,
                ToolItem.TARGET_COMIC, "7/1001", "collection"));
        return tools;
    }

    /**
     * getString needs the fragment attached to a context, so this runs only from onCreateView.
     */
    private ToolItem tool(int title, int description, String targetType, String targetValue, String iconKey) {
        ToolItem item = ToolItem.createInternal(getString(title), getString(description), targetType, targetValue);
        // The icon is resolved from a string key through IconRegistry and stored on the item
        // before onCreateView reads localIconResId.
        item.localIconResId = IconRegistry.resolve(iconKey);
        return item;
    }

    private void open(ToolItem tool) {
        Intent intent = new Intent();
        if (ToolItem.TARGET_MUSIC_SEARCH.equals(tool.targetType)) {
            intent.setClass(requireContext(), MusicSearchActivity.class);
        } else if (ToolItem.TARGET_COUPLE_AGREEMENT.equals(tool.targetType)) {
            intent.setClass(requireContext(), CoupleAgreementActivity.class);
        } else if (ToolItem.TARGET_RANDOM_ANIME.equals(tool.targetType)) {
            intent.setClass(requireContext(), RandomAnimeImageActivity.class);
        } else if (ToolItem.TARGET_SHORT_VIDEO.equals(tool.targetType)) {
            intent.setClass(requireContext(), ShortVideoParserActivity.class);
        } else if (ToolItem.TARGET_COMIC.equals(tool.targetType) && tool.targetValue != null) {
            // Splits on "/": "7/1001" gives ids[0] "7" as the book id and ids[1] "1001" as the
            // chapter id, both passed as String extras.
            String[] ids = tool.targetValue.split("/");
            intent.setClass(requireContext(), ComicReaderActivity.class)
                    .putExtra(ComicReaderActivity.EXTRA_BOOK_ID, ids[0])
                    .putExtra(ComicReaderActivity.EXTRA_CHAPTER_ID, ids[1]);
        } else {
            // The return skips startActivity, since the intent has no target class here.
            PopTip.show(getString(R.string.tools_link_missing));
            return;
        }
        startActivity(intent);
    }
}
