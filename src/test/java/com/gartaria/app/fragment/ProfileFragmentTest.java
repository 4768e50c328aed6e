/*
 * Robolectric tests that drive MainActivity's profile tab, picked on the bottom navigation,
 * through login and logout, account badges, the daily sign-in, card key redemption and profile
 * editing with an avatar upload. Each test logs in through TestSupport, opens a fresh MainActivity
 * and then checks both the views and the profile cached in AccountManager, which the tab and the
 * tests share.
 */
package com.gartaria.app.fragment;

import static com.gartaria.app.TestSupport.clickText;
import static com.gartaria.app.TestSupport.shows;
import static com.gartaria.app.TestSupport.typeText;
import static com.gartaria.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gartaria.app.R;
import com.gartaria.app.TestSupport;
import com.gartaria.app.activity.AccountActivity;
import com.gartaria.app.activity.MainActivity;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.kongzue.baseokhttp.x.BaseOkHttpX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest extends TestSupport {

    /**
     * Opens MainActivity and selects R.id.nav_item_2, then waits until the profile fragment's
     * views exist, since they only appear once the tab switch has been handled.
     */
    private MainActivity openProfileTab() {
        MainActivity activity = open(MainActivity.class);
        BottomNavigationView tabs = activity.findViewById(R.id.custom_bottom_navigation_container);
        tabs.setSelectedItemId(R.id.nav_item_2);
        waitFor(() -> activity.findViewById(R.id.profileSection) != null);
        return activity;
    }

    /**
     * Throws ClassCastException if the view is no TextView, or NullPointerException if no view has
     * the id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loginFromTheTabShowsTheProfileAndLogoutReturnsToGuest() {
        MainActivity activity = openProfileTab();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loggedOutSection).getVisibility());

        // The login button starts AccountActivity for a result, and the test reads that intent
        // back from the shadow.
        activity.findViewById(R.id.btnLoginNow).performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
        // The account is logged in before the result is delivered, so it is already in place when
        // the tab handles RESULT_LOGGED_IN.
        TestSupport.login("demo", "demo123");
        shadowOf(activity).receiveResult(login, AccountActivity.RESULT_LOGGED_IN, null);
        waitFor(() -> activity.findViewById(R.id.profileSection).getVisibility() == View.VISIBLE);
        assertEquals("演示用户", text(activity, R.id.displayNameView));
        assertEquals("demo", text(activity, R.id.usernameView));
        // The demo account has no badges, so the whole badge row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.profileBadges).getVisibility());

        // The logout is checked right after the click with no wait, so it must clear the account
        // and switch sections during the click itself.
        activity.findViewById(R.id.btnLogout).performClick();
        assertFalse(AccountManager.isLoggedIn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loggedOutSection).getVisibility());
    }

    @Test
    public void adminAndBannedAccountsShowBadgesAndBanNotice() {
        TestSupport.login("admin", "admin123");
        MainActivity admin = openProfileTab();
        waitFor(() -> admin.findViewById(R.id.profileAdminBadge).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, admin.findViewById(R.id.profileBanNotice).getVisibility());

        // The banned account is logged in and a new MainActivity is opened, so the tab reads that
        // account and not the admin one.
        TestSupport.login("banned", "banned123");
        MainActivity banned = openProfileTab();
        waitFor(() -> banned.findViewById(R.id.profileBanNotice).getVisibility() == View.VISIBLE);
        assertEquals("账号已封禁，解封时间：2099-12-31 00:00:00", text(banned, R.id.profileBanNotice));
        assertEquals(View.VISIBLE, banned.findViewById(R.id.profileBannedBadge).getVisibility());
    }

    @Test
    public void dailySignInRewardsOnceAndASecondTryIsSoft() throws Exception {
        TestSupport.login("bob", "bob123");
        MainActivity activity = openProfileTab();
        MaterialButton signIn = activity.findViewById(R.id.btnSignIn);
        // Waits for the tab to enable the button before it is clicked.
        waitFor(signIn::isEnabled);
        signIn.performClick();
        waitFor(() -> "已签到".contentEquals(signIn.getText()));
        assertFalse(signIn.isEnabled());
        assertTrue(shows(activity, "签到成功，获得 5 金币"));
        assertEquals("1", text(activity, R.id.signInStreakView));
        // A 5-coin reward leaves 35 coins, so bob starts at 30, and the streak shows 1 after this
        // first sign-in.
        assertEquals("35", text(activity, R.id.coinsView));

        // The cached profile goes stale, as after signing in elsewhere: the server answers ALREADY_SIGNED_IN.
        UserProfile stale = AccountManager.getProfile();
        // With lastSignInAt cleared, the tab treats today as not yet signed in and enables the
        // button again, but the server still has today's sign-in. It answers with the soft "今日已签到"
        // and the button goes back to "已签到".
        stale.lastSignInAt = null;
        AccountManager.updateProfile(stale);
        waitFor(signIn::isEnabled);
        signIn.performClick();
        waitFor(() -> shows(activity, "今日已签到"));
        assertEquals("已签到", signIn.getText().toString());
    }

    @Test
    public void redeemingACardKeyAddsCoinsOnce() {
        TestSupport.login("alice", "alice123");
        MainActivity activity = openProfileTab();
        waitFor(() -> activity.findViewById(R.id.profileSection).getVisibility() == View.VISIBLE);
        // The balance is read before redeeming, so the checks below hold whatever alice held at
        // the start.
        int coins = AccountManager.getProfile().coins;
        int earned = AccountManager.getProfile().totalEarned;

        activity.findViewById(R.id.btnRedeemCard).performClick();
        // Clicking "兑换" with an empty field only shows "请输入卡密". The dialog stays open, so the key
        // is then typed into that same dialog.
        clickText(activity, "兑换");
        assertTrue(shows(activity, "请输入卡密"));
        typeText(activity, "CARD-50");
        clickText(activity, "兑换");
        waitFor(() -> shows(activity, "兑换成功，获得 50 金币"));
        assertEquals(coins + 50, AccountManager.getProfile().coins);
        assertEquals(earned + 50, AccountManager.getProfile().totalEarned);

        // The same key sent a second time is rejected, and the balance stays at coins + 50.
        activity.findViewById(R.id.btnRedeemCard).performClick();
        typeText(activity, "CARD-50");
        clickText(activity, "兑换");
        waitFor(() -> shows(activity, "卡密无效或已被使用"));
        assertEquals(coins + 50, AccountManager.getProfile().coins);
    }

    /**
     * NATIVE graphics mode makes Bitmap.compress below encode a real PNG file for the upload.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfileUploadsTheAvatarAndSavesNameAndBio() throws Exception {
        // Not demo: other tests read demo's name from the same server.
        TestSupport.login("carol", "carol123");
        MainActivity activity = openProfileTab();
        waitFor(() -> activity.findViewById(R.id.profileSection).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btnEditProfile).performClick();
        // Runs the main looper so the edit dialog is shown before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextInputEditText name = dialog.findViewById(R.id.editDisplayNameInput);

        // A name of only spaces counts as empty: the save is refused with "请输入昵称" and the dialog
        // stays open.
        name.setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(shows(activity, "请输入昵称"));
        assertTrue(dialog.isShowing());

        File picked = new File(activity.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        dialog.findViewById(R.id.btnChangeAvatar).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the image picker with RESULT_OK and the PNG's file Uri as the intent data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        name.setText("新名字");
        ((TextInputEditText) dialog.findViewById(R.id.editBioInput)).setText("你好");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog closes only when the save ends, so waiting for that comes before reading the
        // profile.
        waitFor(() -> !dialog.isShowing());

        UserProfile profile = AccountManager.getProfile();
        assertEquals("新名字", profile.displayName);
        assertEquals("你好", profile.bio);
        assertEquals("新名字", text(activity, R.id.displayNameView));
        // Fetches the avatar from the URL the server stored and checks that it has as many bytes
        // as the picked file.
        try (Response stored = BaseOkHttpX.CLIENT.newCall(new Request.Builder().url(profile.avatarUrl).build()).execute()) {
            assertEquals(picked.length(), stored.body().bytes().length);
        }
    }
}
