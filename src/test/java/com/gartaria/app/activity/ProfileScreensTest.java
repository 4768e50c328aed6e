/*
 * Robolectric tests that drive the profile-related screens against a test backend. Each test logs
 * in through TestSupport when it needs an account, opens an activity, waits for asynchronous loads
 * to settle, and then checks the rendered views or the intent the activity started. Several tests
 * also call the backend directly with OkHttp, reusing the token held by AccountManager, either to
 * create server-side records before opening a screen or to confirm what a screen sent. The one
 * change to the static BaseOkHttpX.serviceUrl comes last in its test, after the requests that must
 * succeed have finished.
 */
package com.gartaria.app.activity;

import static com.gartaria.app.TestSupport.layoutAll;
import static com.gartaria.app.TestSupport.shows;
import static com.gartaria.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;
import com.gartaria.app.TestSupport;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.network.RestClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.BaseOkHttpX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest extends TestSupport {

    /**
     * Reads the text of a child view by id inside a list row. It throws ClassCastException if that
     * id is not a TextView, and NullPointerException if the row has no such child.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachProfileButtonOpensItsScreen() {
        TestSupport.login("demo", "demo123");
        MainActivity main = open(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.custom_bottom_navigation_container)).setSelectedItemId(R.id.nav_item_2);
        waitFor(() -> main.findViewById(R.id.profileSection) != null
                && main.findViewById(R.id.profileSection).getVisibility() == View.VISIBLE);
        // buttons and screens are parallel arrays: the button at index i must start the activity
        // at index i. A new button needs its screen at the same position. The coin balance
        // container is treated as a button and leads to the coin records screen.
        int[] buttons = {R.id.btnAboutAuthor, R.id.btnCoinGuide, R.id.coinBalanceContainer, R.id.btnFeedback,
                R.id.btnHelp, R.id.btnLeaderboard, R.id.btnDownloadManager};
        Class<?>[] screens = {AboutAuthorActivity.class, CoinGuideActivity.class, CoinRecordsActivity.class,
                FeedbackActivity.class, HelpActivity.class, LeaderboardActivity.class, DownloadManagementActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent started by its own click. A click that starts nothing makes it return null,
            // and the test fails with NullPointerException.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aboutAuthorShowsPostsAndTheErrorState() {
        AboutAuthorActivity activity = open(AboutAuthorActivity.class);
        ViewGroup posts = activity.findViewById(R.id.authorPostsContainer);
        // The author's posts arrive asynchronously. The fixture is expected to return exactly two,
        // and the first is checked by its title.
        waitFor(() -> posts.getChildCount() == 2);
        assertEquals("酷软工坊作者", ((TextView) activity.findViewById(R.id.authorNameView)).getText().toString());
        assertEquals("新版本上线", text(posts.getChildAt(0), R.id.postTitleView));

        // A reserved .invalid host never resolves, so every later request in this test fails. The
        // second activity must then show its empty view with the load-failure text. This happens
        // only after the first activity has finished loading.
        BaseOkHttpX.serviceUrl = "https://unreachable.invalid/api";
        AboutAuthorActivity failing = open(AboutAuthorActivity.class);
        waitFor(() -> failing.findViewById(R.id.authorPostsEmptyView).getVisibility() == View.VISIBLE);
        assertTrue(shows(failing, "加载失败"));
    }

    @Test
    public void coinGuideAsksToLogInThenListsTasks() {
        CoinGuideActivity guest = open(CoinGuideActivity.class);
        // This is checked without waiting: for a guest, the login hint must already be visible
        // once open returns.
        assertEquals(View.VISIBLE, guest.findViewById(R.id.taskLoginHint).getVisibility());

        TestSupport.login("demo", "demo123");
        CoinGuideActivity activity = open(CoinGuideActivity.class);
        ViewGroup tasks = activity.findViewById(R.id.taskListContainer);
        // After login the task list is fetched, and exactly two tasks are expected.
        waitFor(() -> tasks.getChildCount() == 2);
        assertEquals("每日签到", text(tasks.getChildAt(0), R.id.taskTitle));
    }

    @Test
    public void coinRecordsListTheLatestChangesFirst() throws Exception {
        TestSupport.login("carol", "carol123");
        // This account is expected to start with no coin records, so the empty text must appear
        // first. The order matters because the next steps add records on the server.
        CoinRecordsActivity empty = open(CoinRecordsActivity.class);
        waitFor(() -> shows(empty, empty.getString(R.string.coin_records_empty)));

        // Signing in through RestClient and then redeeming a card key creates two coin records.
        // The new screen must list the +200 redeem above the +5 sign-in, so the most recent change
        // comes first.
        assertTrue(RestClient.postJson(empty, "/users/me/sign-in", new JsonMap(), true).getBoolean("success"));
        // The redeem bypasses RestClient and posts the code as form data, with the bearer token
        // copied from AccountManager. The try-with-resources block closes the response so its
        // connection is released.
        Request redeem = new Request.Builder().url(BaseOkHttpX.serviceUrl + "/users/card-keys/redeem")
                .header("Authorization", "Bearer " + AccountManager.getToken())
                .post(new FormBody.Builder().add("code", "VIP-2026").build()).build();
        try (Response response = BaseOkHttpX.CLIENT.newCall(redeem).execute()) {
            assertEquals(200, response.code());
        }
        CoinRecordsActivity activity = open(CoinRecordsActivity.class);
        ViewGroup list = activity.findViewById(R.id.recordsList);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("+200", text(list.getChildAt(0), R.id.recordAmountView));
        assertEquals("+5", text(list.getChildAt(1), R.id.recordAmountView));
    }

    @Test
    public void feedbackIsSentToTheServerAndEmptyTextRefused() throws Exception {
        TestSupport.login("demo", "demo123");
        FeedbackActivity activity = open(FeedbackActivity.class);
        // Submitting with an empty field must show the validation text instead of sending
        // anything.
        activity.findViewById(R.id.btnSubmitFeedback).performClick();
        assertTrue(shows(activity, "请输入反馈内容"));

        ((TextInputEditText) activity.findViewById(R.id.contentEditText)).setText("希望增加夜间模式");
        activity.findViewById(R.id.btnSubmitFeedback).performClick();
        // The activity finishing is taken as the sign that the submission succeeded. The test then
        // fetches the user's feedback list with the same token and looks for the submitted text.
        waitFor(activity::isFinishing);
        Request mine = new Request.Builder().url(BaseOkHttpX.serviceUrl + "/feedback")
                .header("Authorization", "Bearer " + AccountManager.getToken()).build();
        try (Response response = BaseOkHttpX.CLIENT.newCall(mine).execute()) {
            assertTrue(response.body().string().contains("希望增加夜间模式"));
        }
    }

    @Test
    public void helpListsTheServersEntries() {
        HelpActivity activity = open(HelpActivity.class);
        ViewGroup entries = activity.findViewById(R.id.contentContainer);
        // Help entries come from the server: three are expected, and only the first title is
        // compared.
        waitFor(() -> entries.getChildCount() == 3);
        assertEquals("如何获得金币", text(entries.getChildAt(0), R.id.title));
    }

    @Test
    public void leaderboardHasATabPerBoardWithRankedRows() {
        LeaderboardActivity activity = open(LeaderboardActivity.class);
        TabLayout tabs = activity.findViewById(R.id.leaderboardTabs);
        RecyclerView list = activity.findViewById(R.id.leaderboardList);
        // The tab count is checked before any loading has finished, so all four boards must exist
        // as soon as the screen is created. The first board must load more than one row.
        assertEquals(4, tabs.getTabCount());
        waitFor(() -> list.getAdapter().getItemCount() > 1);

        // Selecting the fourth tab loads a board with a single row. layoutAll is required because
        // RecyclerView creates child views only in a layout pass, and without it getChildAt(0)
        // would return null.
        tabs.selectTab(tabs.getTabAt(3));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        layoutAll(list);
        View row = list.getChildAt(0);
        assertEquals("@banned", text(row, R.id.leaderboardUsername));
        // For this board the metric cell holds a date-time string, which is compared as exact
        // text.
        assertEquals("2099-12-31 00:00:00", text(row, R.id.leaderboardMetricValue));
    }
}
