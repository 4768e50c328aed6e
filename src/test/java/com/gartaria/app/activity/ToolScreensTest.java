/*
 * Robolectric tests for the tool screens: the couple agreement generator, the random image viewer
 * and its paid save, the short video parser and its player, and the comic reader. Each test walks
 * one screen through its guest, validation, success and failure paths in order. It switches
 * accounts with TestSupport.login so the server fixtures supply banned, low-balance and paying
 * users. Coin balances are read from AccountManager before and after an action to check the exact
 * charge. The class-level ShadowAudioTrackHost shadow applies to every test here.
 */
package com.gartaria.app.activity;

import static com.gartaria.app.TestSupport.shows;
import static com.gartaria.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;
import com.gartaria.app.TestSupport;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.ComicHistoryStore;
import com.gartaria.app.host.ShadowAudioTrackHost;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAudioTrackHost.class)
public class ToolScreensTest extends TestSupport {

    /**
     * Works like a row lookup but searches the whole activity, and assumes the id names a
     * TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void coupleAgreementDrawsBothNamesAndSavesOnLongPress() {
        CoupleAgreementActivity activity = open(CoupleAgreementActivity.class);
        // With no status-bar inset the spacer stays zero tall and the form gets the window.
        assertTrue(activity.findViewById(R.id.coupleAgreementGenerate).getGlobalVisibleRect(new Rect()));
        ImageView image = activity.findViewById(R.id.coupleAgreementImage);
        // Long-pressing before anything has been generated must refuse to save and show the
        // not-ready message.
        image.performLongClick();
        assertTrue(shows(activity, activity.getString(R.string.couple_agreement_not_ready)));

        ((TextInputEditText) activity.findViewById(R.id.coupleAgreementName1)).setText("小明");
        // With only the first name filled in, generating is refused, because both names are
        // required.
        activity.findViewById(R.id.coupleAgreementGenerate).performClick();
        assertTrue(shows(activity, activity.getString(R.string.couple_agreement_name_required)));

        ((TextInputEditText) activity.findViewById(R.id.coupleAgreementName2)).setText("小红");
        activity.findViewById(R.id.coupleAgreementGenerate).performClick();
        // The wait needs both an enabled generate button and a drawable on the image before the
        // long-press. This makes sure saving acts on a finished picture rather than hitting the
        // not-ready path again.
        waitFor(() -> activity.findViewById(R.id.coupleAgreementGenerate).isEnabled() && image.getDrawable() != null);
        image.performLongClick();
        waitFor(() -> shows(activity, activity.getString(R.string.couple_agreement_save_success)));
    }

    @Test
    public void randomImageLoadsAndSavingIsGatedAndCharged() {
        RandomAnimeImageActivity guest = open(RandomAnimeImageActivity.class);
        // The scroll container must already have a nonzero height once open returns.
        assertTrue(guest.findViewById(R.id.randomAnimeScroll).getHeight() > 0);
        // The PID label gets its prefix only after an image's details have loaded. Its first value
        // is kept so that a refresh can be detected by the text changing.
        waitFor(() -> text(guest, R.id.randomAnimePid).startsWith("PID："));
        String first = text(guest, R.id.randomAnimePid);
        assertTrue(text(guest, R.id.randomAnimeAuthor).startsWith("作者：画师"));
        guest.findViewById(R.id.randomAnimeRefresh).performClick();
        // Refresh must bring a different image, so the PID text changes. The save button is
        // awaited separately before it is pressed.
        waitFor(() -> !text(guest, R.id.randomAnimePid).equals(first));
        waitFor(() -> guest.findViewById(R.id.randomAnimeSave).isEnabled());
        guest.findViewById(R.id.randomAnimeSave).performClick();
        // A guest who presses save is sent to the account screen instead of being charged.
        assertEquals(AccountActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        // Each following account covers one branch of the save gate. A banned user sees the block
        // message without any dialog. The low-balance account confirms and then gets the
        // not-enough-coins message. The demo account confirms and pays.
        TestSupport.login("banned", "banned123");
        RandomAnimeImageActivity banned = open(RandomAnimeImageActivity.class);
        waitFor(() -> banned.findViewById(R.id.randomAnimeSave).isEnabled());
        banned.findViewById(R.id.randomAnimeSave).performClick();
        assertTrue(shows(banned, banned.getString(R.string.coin_usage_blocked_banned)));

        TestSupport.login("poor", "poor123");
        RandomAnimeImageActivity poor = open(RandomAnimeImageActivity.class);
        waitFor(() -> poor.findViewById(R.id.randomAnimeSave).isEnabled());
        poor.findViewById(R.id.randomAnimeSave).performClick();
        confirm();
        waitFor(() -> shows(poor, poor.getString(R.string.wallpaper_creator_not_enough_coins)));

        TestSupport.login("demo", "demo123");
        int coins = AccountManager.getProfile().coins;
        RandomAnimeImageActivity paying = open(RandomAnimeImageActivity.class);
        waitFor(() -> paying.findViewById(R.id.randomAnimeSave).isEnabled());
        paying.findViewById(R.id.randomAnimeSave).performClick();
        confirm();
        waitFor(() -> shows(paying, paying.getString(R.string.random_anime_save_success)));
        // A save costs exactly one coin: the balance read before opening must drop by one once the
        // success message shows.
        assertEquals(coins - 1, AccountManager.getProfile().coins);
    }

    /**
     * Runs pending main-looper tasks so the confirmation dialog is showing, then presses its
     * positive button. It assumes the latest dialog is an AppCompat AlertDialog, and fails with
     * ClassCastException or NullPointerException otherwise.
     */
    private static void confirm() {
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void shortVideoParserNeedsLoginParsesLinksAndPlays() throws InterruptedException {
        // A guest opening the parser must see it finish at once and be sent to the account screen.
        ShortVideoParserActivity guest = open(ShortVideoParserActivity.class);
        assertTrue(guest.isFinishing());
        assertEquals(AccountActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        TestSupport.login("alice", "alice123");
        ShortVideoParserActivity activity = open(ShortVideoParserActivity.class);
        // Supported platforms load asynchronously. The cost line states two coins per parse, and
        // the balance check below relies on that figure.
        waitFor(() -> text(activity, R.id.shortVideoPlatforms).contains("哔哩哔哩"));
        assertEquals("每次解析消耗 2 金币", text(activity, R.id.shortVideoCost));
        int coins = AccountManager.getProfile().coins;
        TextInputEditText url = activity.findViewById(R.id.shortVideoUrlInput);

        // Validation runs in order: empty input is refused locally, a host that is not supported
        // gets the unsupported-link message, and a supported link succeeds.
        activity.findViewById(R.id.shortVideoParseButton).performClick();
        assertTrue(shows(activity, activity.getString(R.string.short_video_parser_input_empty)));
        url.setText("https://example.com/v/1");
        activity.findViewById(R.id.shortVideoParseButton).performClick();
        waitFor(() -> shows(activity, "暂不支持该链接"));

        url.setText("https://www.bilibili.com/video/BV1xx");
        activity.findViewById(R.id.shortVideoParseButton).performClick();
        waitFor(() -> activity.findViewById(R.id.shortVideoResultCard).getVisibility() == View.VISIBLE);
        assertTrue(text(activity, R.id.shortVideoResultTitle).startsWith("哔哩哔哩视频"));
        // A successful parse deducts two coins, so the shown balance equals the earlier balance
        // minus two. For example, 50 before shows 48 after.
        assertEquals("当前余额：" + (coins - 2) + " 金币", text(activity, R.id.shortVideoBalance));

        activity.findViewById(R.id.shortVideoPlayButton).performClick();
        // Play starts VideoPlayerActivity with an intent that is reused below. Download must
        // enqueue exactly one request in the shadow DownloadManager.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        activity.findViewById(R.id.shortVideoDownloadButton).performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // The player is built from the exact intent the parser started, so the controller title
        // must match the parsed title.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        assertEquals(text(activity, R.id.shortVideoResultTitle), text(player, R.id.controller_title));
        // The parsed video loads, gets ready and plays on the host's clock.
        Player video = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        // Each poll advances the main-looper clock by 100 ms so playback can progress. The wait
        // ends only when the player is ready and its position has moved past zero.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return video.getPlaybackState() == Player.STATE_READY && video.getCurrentPosition() > 0;
        });
        // Only the button that applies shows; pause holds the position, play moves it on again.
        View pause = player.findViewById(androidx.media3.ui.R.id.exo_pause);
        View resume = player.findViewById(androidx.media3.ui.R.id.exo_play);
        assertEquals(View.GONE, resume.getVisibility());
        pause.performClick();
        assertEquals(View.GONE, pause.getVisibility());
        // held is a one-element array so the lambda can update it between polls. The wait ends
        // when two polls in a row read the same position, meaning playback has stopped. Starting
        // at -1 means the first poll can never match.
        long[] held = {-1};
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            boolean still = video.getCurrentPosition() == held[0];
            held[0] = video.getCurrentPosition();
            return still;
        });
        long paused = held[0];
        // Ten more 100 ms looper advances, with short real sleeps between them, give a playing
        // video time to move on. The position must still equal the value captured once playback
        // settled.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(paused, video.getCurrentPosition());
        resume.performClick();
        // After resuming, the position must pass the paused value, and the pause and play buttons
        // must swap visibility back.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return video.getCurrentPosition() > paused;
        });
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.GONE, resume.getVisibility());
        // The controller's back button must finish the player activity.
        player.findViewById(R.id.controller_back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void shortVideoParserReportsShortBalanceAndExpiredToken() {
        TestSupport.login("poor", "poor123");
        ShortVideoParserActivity poor = open(ShortVideoParserActivity.class);
        // A balance text containing 0 is the sign that the low-balance profile has loaded. A parse
        // must then be refused with the no-balance message.
        waitFor(() -> text(poor, R.id.shortVideoBalance).contains("0"));
        ((TextInputEditText) poor.findViewById(R.id.shortVideoUrlInput)).setText("https://v.douyin.com/abc");
        poor.findViewById(R.id.shortVideoParseButton).performClick();
        waitFor(() -> shows(poor, poor.getString(R.string.short_video_parser_no_balance)));

        TestSupport.login("bob", "bob123");
        ShortVideoParserActivity expired = open(ShortVideoParserActivity.class);
        waitFor(() -> text(expired, R.id.shortVideoPlatforms).contains("抖音"));
        // Replacing the stored token with an invalid one, while keeping the profile, stands for an
        // expired session. The next parse must log the user out, finish the screen and open the
        // account screen.
        AccountManager.login("no-longer-valid", "bob", AccountManager.getProfile());
        ((TextInputEditText) expired.findViewById(R.id.shortVideoUrlInput)).setText("https://v.douyin.com/abc");
        expired.findViewById(R.id.shortVideoParseButton).performClick();
        waitFor(expired::isFinishing);
        assertFalse(AccountManager.isLoggedIn());
        assertEquals(AccountActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comicReaderLoadsPagesRecordsHistoryAndRetries() {
        // The server is started explicitly before the reader is built. The intent carries the book
        // and chapter ids as string extras.
        TestSupport.startServer();
        Intent chapter = new Intent(RuntimeEnvironment.getApplication(), ComicReaderActivity.class)
                .putExtra(ComicReaderActivity.EXTRA_BOOK_ID, "7")
                .putExtra(ComicReaderActivity.EXTRA_CHAPTER_ID, "1001");
        ComicReaderActivity reader = Robolectric.buildActivity(ComicReaderActivity.class, chapter).setup().get();
        RecyclerView pages = reader.findViewById(R.id.readerRecycler);
        // The chapter fixture has four pages. Once they load, the first history entry must record
        // this book and chapter.
        waitFor(() -> pages.getAdapter().getItemCount() == 4);
        List<ComicHistoryStore.ComicHistoryEntry> history = ComicHistoryStore.getInstance(reader).getEntries();
        assertEquals("1001", history.get(0).chapterId);
        assertEquals("7", history.get(0).bookId);

        // A reader built without extras must finish itself immediately.
        assertTrue(Robolectric.buildActivity(ComicReaderActivity.class).setup().get().isFinishing());

        // Reusing the intent with an unknown chapter id drives the error path: the retry button
        // must appear together with the missing-chapter message.
        chapter.putExtra(ComicReaderActivity.EXTRA_CHAPTER_ID, "missing");
        ComicReaderActivity failing = Robolectric.buildActivity(ComicReaderActivity.class, chapter).setup().get();
        View retry = failing.findViewById(R.id.readerRetryButton);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertTrue(shows(failing, "章节不存在"));
        // Clicking retry must hide the button at once while the progress view is present. When the
        // request fails again, the button must come back.
        retry.performClick();
        assertNotNull(failing.findViewById(R.id.readerStateProgress));
        assertEquals(View.GONE, retry.getVisibility());
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
    }
}
