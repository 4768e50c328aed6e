/*
 * Builds the launcher screen directly with Robolectric, without TestSupport's server, and checks
 * the tools tab: how many rows it has, the first row's title and the screen each row starts.
 */
package com.gartaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartaria.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void toolsTabListsToolsAndATapOpensTheScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup items = activity.findViewById(R.id.toolsItemsContainer);
        TextView title = items.getChildAt(0).findViewById(R.id.toolItemTitle);
        assertEquals(activity.getString(R.string.tools_music_search_title), title.getText().toString());

        // The order matters, because row i must start screens[i], and the length check below ties
        // the row count to this array.
        Class<?>[] screens = {MusicSearchActivity.class, CoupleAgreementActivity.class, RandomAnimeImageActivity.class,
                ShortVideoParserActivity.class, ComicReaderActivity.class};
        assertEquals(screens.length, items.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            items.getChildAt(i).performClick();
            // getNextStartedActivity takes the recorded intent off Robolectric's queue, so each
            // click is checked against its own start and not an earlier one.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
