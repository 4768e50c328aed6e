/*
 * Robolectric tests for MainActivity's wallpaper collection tab: paging, search, the filter
 * dialog, the category chips and picker, a fragment on a legacy endpoint with no filter action,
 * and server error codes. openTab must run first, since it sets the activity and list fields that
 * every helper reads. load waits for the fetch an action starts, and shownNames reads each visible
 * entry's name from the intent its tap sends. Filters and categories are checked by the number in
 * each name, read by idOf.
 */
package com.gartaria.app.fragment;

import static com.gartaria.app.TestSupport.clickText;
import static com.gartaria.app.TestSupport.layoutAll;
import static com.gartaria.app.TestSupport.shows;
import static com.gartaria.app.TestSupport.typeText;
import static com.gartaria.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gartaria.app.R;
import com.gartaria.app.TestSupport;
import com.gartaria.app.activity.MainActivity;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.kongzue.baseokhttp.x.BaseOkHttpX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperCollectionTest extends TestSupport {

    /**
     * Set by openTab. The legacy test sets list again after swapping in a new fragment, because
     * that fragment has its own recycler.
     */
    private MainActivity activity;
    private RecyclerView list;

    private void openTab() {
        activity = open(MainActivity.class);
        ((BottomNavigationView) activity.findViewById(R.id.custom_bottom_navigation_container))
                .setSelectedItemId(R.id.wallpaper_collection_container);
        waitFor(() -> activity.findViewById(R.id.recyclerView) != null);
        list = activity.findViewById(R.id.recyclerView);
        // Waits until the first page has arrived, so tests begin with a filled list.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    /**
     * Runs the action and waits for the load it starts to end. The state text is marked first:
     * a load replaces the mark with its loading text, then hides the state or shows another.
     */
    private void load(Runnable action) {
        View state = activity.findViewById(R.id.statewu);
        TextView text = activity.findViewById(R.id.statewz);
        // Until a load starts, the state is visible with "mark", so the wait below cannot pass on
        // the state left by an earlier load. It passes only once refreshing has stopped and the
        // state is hidden or shows some other text that is not a loading one.
        state.setVisibility(View.VISIBLE);
        text.setText("mark");
        action.run();
        waitFor(() -> {
            SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
            String shown = text.getText().toString();
            return !refresh.isRefreshing() && (state.getVisibility() == View.GONE
                    || !shown.equals("mark") && !shown.startsWith("加载中"));
        });
    }

    /** The names of the shown entries, read from the intents their taps send to NovaTopicActivity. */
    private List<String> shownNames() {
        // Lays out the list first so its children exist. Only rows attached to the RecyclerView
        // are clicked, so names cover the visible rows.
        layoutAll(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // from its own row's tap.
            names.add(shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
        }
        return names;
    }

    private static int idOf(String name) {
        // Keeps the first run of digits after a leading non-digit part, so "壁纸 215$&&{sj:0}&&$"
        // gives 215. A name with no digits stays unchanged and parseInt throws
        // NumberFormatException.
        return Integer.parseInt(name.replaceAll("^\\D+(\\d+).*$", "$1"));
    }

    private void menu(int id) {
        MaterialToolbar toolbar = activity.findViewById(R.id.topAppBar);
        // Fires the menu item as a tap would, then runs the looper so any dialog it opens is
        // showing.
        toolbar.getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Only the chosen category's chip is checked once the category has loaded. */
    private void assertOnlyChipChecked(String category) {
        RecyclerView chips = activity.findViewById(R.id.category_recycler_view);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < chips.getChildCount(); i++) {
            Chip chip = (Chip) chips.getChildAt(i);
            // Checks every chip: it must be checked exactly when its text equals the category, and
            // the chip's text serves as the failure message.
            assertEquals(chip.getText().toString(), category.contentEquals(chip.getText()), chip.isChecked());
        }
    }

    @Test
    public void firstPageHidesUnreachedEntriesAndPagesMove() {
        openTab();
        List<String> names = shownNames();
        assertEquals(list.getAdapter().getItemCount(), names.size());
        assertTrue(names.contains("壁纸 229"));
        assertTrue(names.contains("壁纸 215$&&{sj:0}&&$"));
        // The entry marked {sj:0} is listed while the one marked {sj:100000} is not.
        assertFalse(names.contains("壁纸 220$&&{sj:100000}&&$"));

        // On the first page the left arrow only shows a message, and on page two the right arrow
        // does the same. The list therefore has two pages, and tapping "1" goes back to the first.
        activity.findViewById(R.id.leftlinear).performClick();
        assertTrue(shows(activity, "已经到最前页了"));
        load(() -> activity.findViewById(R.id.rightlinear).performClick());
        assertTrue(shownNames().contains("壁纸 52"));
        activity.findViewById(R.id.rightlinear).performClick();
        assertTrue(shows(activity, "已经到最后页了"));
        load(() -> clickText(activity, "1"));
        assertTrue(shownNames().contains("壁纸 229"));

        // The tab is left while a page loads; its reply comes to a page that is gone.
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        // Starts a page load and leaves the tab at once. The test passes if the refresh indicator
        // stops without a crash once the reply arrives.
        activity.findViewById(R.id.rightlinear).performClick();
        ((BottomNavigationView) activity.findViewById(R.id.custom_bottom_navigation_container))
                .setSelectedItemId(R.id.nav_item_0);
        waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void searchFilterAndCategoriesNarrowTheList() {
        openTab();
        menu(R.id.search);
        typeText(activity, "壁纸 12");
        load(() -> clickText(activity, "搜索"));
        for (String name : shownNames()) {
            assertTrue(name, name.startsWith("壁纸 12"));
        }
        // An empty search restores the full list before the filter is tried.
        menu(R.id.search);
        typeText(activity, "");
        load(() -> clickText(activity, "搜索"));

        menu(R.id.action_filter);
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the fourth row of the filter dialog, which sets the subtitle to "最热 · 横屏". Every
        // entry then has an id divisible by 3, for example 12 % 3 == 0.
        filter.getListView().performItemClick(null, 3, 3);
        load(() -> filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals("筛选：最热 · 横屏", ((MaterialToolbar) activity.findViewById(R.id.topAppBar)).getSubtitle().toString());
        for (String name : shownNames()) {
            assertEquals(name, 0, idOf(name) % 3);
        }

        // The chip narrows the filtered list further: id 33 passes, as 33 % 4 + 1 == 2 and 33 % 3
        // == 0.
        load(() -> clickText(activity, "动漫"));
        assertOnlyChipChecked("动漫");
        for (String name : shownNames()) {
            assertEquals(name, 2, idOf(name) % 4 + 1);
            assertEquals(name, 0, idOf(name) % 3);
        }

        // The toolbar's category picker gives the same result as tapping a chip: ids with id % 4 +
        // 1 == 3, and only the "游戏" chip checked.
        menu(R.id.filter);
        waitFor(() -> shows(activity, "请选择分类"));
        clickText(activity, "游戏");
        load(() -> clickText(activity, "确认"));
        for (String name : shownNames()) {
            assertEquals(name, 3, idOf(name) % 4 + 1);
        }
        assertOnlyChipChecked("游戏");
    }

    @Test
    public void legacyEndpointsHideTheFilterAndServerErrorsShowTheirCode() {
        openTab();
        WallpaperCollection collections = WallpaperCollection.newInstance("合集", "app-collections", "/app-collections");
        // commitNow attaches the fragment at once, so its views can be looked up on the next line.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, collections).commitNow();
        list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        MaterialToolbar toolbar = activity.findViewById(R.id.topAppBar);
        // On this endpoint the filter action is hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.action_filter).isVisible());
        assertTrue(shownNames().contains("应用合集 12"));

        menu(R.id.search);
        // The server rejects a query this long, and its code 10001 is shown in front of its
        // message.
        typeText(activity, "很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长");
        load(() -> clickText(activity, "搜索"));
        assertTrue(shows(activity, "10001 搜索内容过长"));

        // A .invalid host never resolves, so the request fails without reaching any server, and
        // the tab shows code 10002.
        BaseOkHttpX.serviceUrl = "https://unreachable.invalid/api";
        menu(R.id.search);
        typeText(activity, "");
        load(() -> clickText(activity, "搜索"));
        assertTrue(shows(activity, "10002 "));
    }
}
