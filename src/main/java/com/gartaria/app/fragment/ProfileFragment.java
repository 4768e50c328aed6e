/*
 * Runs the profile tab, which shows a guest section or a signed-in section depending on
 * AccountManager, and lets the user refresh the profile, do a daily sign-in, redeem a card key,
 * log out and edit the profile. Each server action posts through ApiClient and, on success, passes
 * the result to AccountManager.updateProfile. No success path calls renderProfile itself: the
 * redraw arrives through onProfileChanged, which is registered in onViewCreated and removed in
 * onDestroyView. The edit dialog and the image picker result share one field, editDialogState. It
 * tells the picker callback which open dialog should receive the chosen image.
 */
package com.gartaria.app.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.activity.AboutAuthorActivity;
import com.gartaria.app.activity.AccountActivity;
import com.gartaria.app.activity.CoinGuideActivity;
import com.gartaria.app.activity.CoinRecordsActivity;
import com.gartaria.app.activity.DownloadManagementActivity;
import com.gartaria.app.activity.FeedbackActivity;
import com.gartaria.app.activity.HelpActivity;
import com.gartaria.app.activity.LeaderboardActivity;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.util.AvatarUploadHelper;
import com.gartaria.app.util.DialogStyler;
import com.gartaria.app.util.HotkpImageLoader;
import com.gartaria.app.util.ImageProcessingUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProfileFragment extends Fragment implements AccountManager.OnProfileChangedListener {

    /**
     * Writes lastSignInAt locally and also builds "today" in hasSignedToday, so both sides use the
     * same pattern and the device's default time zone. A day boundary here is local midnight, not
     * the server's.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private ActivityResultLauncher<Intent> loginLauncher;
    private ActivityResultLauncher<String> editAvatarPickerLauncher;
    /**
     * Holds the state of the edit dialog currently open, or null. The picker callback reads this
     * field rather than a captured local, so it must point at the right dialog before the picker
     * returns. It is set on show and when the avatar button is pressed, cleared on that dialog's
     * dismiss, and cleared in onDestroyView.
     */
    private EditProfileDialogState editDialogState;

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout loggedOutSection;
    private LinearLayout profileSection;
    private ImageView avatarView;
    private TextView usernameView;
    private TextView displayNameView;
    private TextView bioView;
    private View badgesContainer;
    private TextView adminBadgeView;
    private TextView bannedBadgeView;
    private TextView banNoticeView;
    private TextView coinsView;
    private TextView totalEarnedView;
    private TextView signInStreakView;
    private View coinBalanceContainer;
    private View coinTotalContainer;
    private View signInButton;
    private MaterialButton editProfileButton;
    private View loginButton;
    private View downloadManagerButton;
    private View helpButton;
    private View aboutAuthorButton;
    private View feedbackButton;
    /**
     * The Guest variants sit in the logged-out section and reuse the same listeners as their
     * signed-in counterparts, so both sections open the same screens.
     */
    private View downloadManagerGuestButton;
    private View helpGuestButton;
    private View aboutAuthorGuestButton;
    private View coinGuideButton;
    private View redeemButton;
    private View leaderboardButton;
    private View logoutButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MaterialToolbar toolbar = view.findViewById(R.id.profileToolbar);
        // 添加WindowInsets处理
        View appBarLayout = view.findViewById(R.id.appBarLayout);
        if (appBarLayout != null) {
            // The original paddings are captured outside the listener because insets can be
            // dispatched many times. Each pass then adds the status bar height to the original top
            // instead of piling up. With a top of 8px and a 24px bar, every pass gives 32px, not
            // 32, 56, 80.
            final int initialLeft = appBarLayout.getPaddingLeft();
            final int initialTop = appBarLayout.getPaddingTop();
            final int initialRight = appBarLayout.getPaddingRight();
            final int initialBottom = appBarLayout.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                v.setPadding(initialLeft, initialTop + statusBarInsets.top, 
                           initialRight, initialBottom);
                return insets;
            });
            // Asks for a fresh dispatch so the listener runs even if insets were already delivered
            // before it was set.
            ViewCompat.requestApplyInsets(appBarLayout);
        }
        if (toolbar != null) {
            toolbar.setTitle(R.string.nav_profile);
        }
        // Views used later without a null check must exist in fragment_profile: the refresh
        // layout, the two sections, avatar, username, display name, the three number views, and
        // the sign-in, login, download, redeem, leaderboard and logout buttons. The rest are
        // guarded and may be absent.
        refreshLayout = view.findViewById(R.id.profileRefresh);
        loggedOutSection = view.findViewById(R.id.loggedOutSection);
        profileSection = view.findViewById(R.id.profileSection);
        avatarView = view.findViewById(R.id.avatarView);
        usernameView = view.findViewById(R.id.usernameView);
        displayNameView = view.findViewById(R.id.displayNameView);
        bioView = view.findViewById(R.id.bioView);
        badgesContainer = view.findViewById(R.id.profileBadges);
        adminBadgeView = view.findViewById(R.id.profileAdminBadge);
        bannedBadgeView = view.findViewById(R.id.profileBannedBadge);
        banNoticeView = view.findViewById(R.id.profileBanNotice);
        coinsView = view.findViewById(R.id.coinsView);
        totalEarnedView = view.findViewById(R.id.totalEarnedView);
        signInStreakView = view.findViewById(R.id.signInStreakView);
        coinBalanceContainer = view.findViewById(R.id.coinBalanceContainer);
        coinTotalContainer = view.findViewById(R.id.coinTotalContainer);
        signInButton = view.findViewById(R.id.btnSignIn);
        loginButton = view.findViewById(R.id.btnLoginNow);
        downloadManagerButton = view.findViewById(R.id.btnDownloadManager);
        feedbackButton = view.findViewById(R.id.btnFeedback);
        downloadManagerGuestButton = view.findViewById(R.id.btnDownloadManagerGuest);
        helpGuestButton = view.findViewById(R.id.btnHelpGuest);
        aboutAuthorGuestButton = view.findViewById(R.id.btnAboutAuthorGuest);
        helpButton = view.findViewById(R.id.btnHelp);
        aboutAuthorButton = view.findViewById(R.id.btnAboutAuthor);
        coinGuideButton = view.findViewById(R.id.btnCoinGuide);
        redeemButton = view.findViewById(R.id.btnRedeemCard);
        leaderboardButton = view.findViewById(R.id.btnLeaderboard);
        editProfileButton = view.findViewById(R.id.btnEditProfile);
        logoutButton = view.findViewById(R.id.btnLogout);

        // A manual pull passes true, so a wait dialog is shown in addition to the spinner.
        refreshLayout.setOnRefreshListener(() -> fetchProfile(true));
        loginButton.setOnClickListener(v -> openAccountCenter());
        signInButton.setOnClickListener(v -> performSignIn());

        View.OnClickListener openDownloadListener = v -> startActivity(new Intent(requireContext(), DownloadManagementActivity.class));
        downloadManagerButton.setOnClickListener(openDownloadListener);

        View.OnClickListener openHelpListener = v -> startActivity(new Intent(requireContext(), HelpActivity.class));
        if (helpGuestButton != null) {
            helpGuestButton.setOnClickListener(openHelpListener);
        }
        if (helpButton != null) {
            helpButton.setOnClickListener(openHelpListener);
        }

        View.OnClickListener openAboutListener = v -> startActivity(new Intent(requireContext(), AboutAuthorActivity.class));
        if (aboutAuthorGuestButton != null) {
            aboutAuthorGuestButton.setOnClickListener(openAboutListener);
        }
        if (aboutAuthorButton != null) {
            aboutAuthorButton.setOnClickListener(openAboutListener);
        }

        if (feedbackButton != null) {
            feedbackButton.setOnClickListener(v -> startActivity(new Intent(requireContext(), FeedbackActivity.class)));
        }

        if (downloadManagerGuestButton != null) {
            downloadManagerGuestButton.setOnClickListener(openDownloadListener);
        }

        View.OnClickListener openCoinRecordsListener = v -> openCoinRecords();
        if (coinBalanceContainer != null) {
            coinBalanceContainer.setOnClickListener(openCoinRecordsListener);
        }
        if (coinTotalContainer != null) {
            coinTotalContainer.setOnClickListener(openCoinRecordsListener);
        }
        if (coinGuideButton != null) {
            coinGuideButton.setOnClickListener(v -> openCoinGuide());
        }
        redeemButton.setOnClickListener(v -> showRedeemDialog());
        leaderboardButton.setOnClickListener(v -> startActivity(new Intent(requireContext(), LeaderboardActivity.class)));
        if (editProfileButton != null) {
            editProfileButton.setOnClickListener(v -> showEditProfileDialog());
        }
        // Logout redraws directly with null rather than waiting for a listener callback.
        // renderProfile(null) always shows the guest section.
        logoutButton.setOnClickListener(v -> {
            AccountManager.clear();
            PopTip.show("已退出登录");
            renderProfile(null);
        });

        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only a login from the account screen triggers a reload. Cancel and every
                    // other code leave the current view untouched.
                    if (result.getResultCode() == AccountActivity.RESULT_LOGGED_IN) {
                        fetchProfile(false);
                    }
                });

        // GetContent hands back a null Uri when the user cancels. The callback also does nothing
        // when no edit dialog is open.
        editAvatarPickerLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(),
                uri -> {
                    if (uri != null && editDialogState != null && editDialogState.avatarView != null) {
                        long imageSize = ImageProcessingUtil.getContentSize(requireContext(), uri);
                        // 检查图片大小（不超过 3MB）
                        if (imageSize > AvatarUploadHelper.MAX_BYTES) {
                            PopTip.show(getString(R.string.image_size_limit_exceeded));
                            return;
                        }
                        // A newly picked image clears any earlier uploaded URL, so the next save
                        // uploads this image instead of reusing the old one. The preview shows the
                        // local file until the upload finishes.
                        editDialogState.selectedAvatarUri = uri;
                        editDialogState.uploadedAvatarUrl = null;
                        editDialogState.avatarView.setImageURI(uri);
                    }
                });

        // Subscribing comes before the first render so no change fired between them is missed. The
        // cached profile fills the screen immediately, and the network fetch then replaces it.
        AccountManager.addListener(this);
        renderProfile(AccountManager.getProfile());
        if (AccountManager.isLoggedIn()) {
            fetchProfile(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing stops callbacks from touching views of a destroyed layout. Clearing the
        // dialog state drops references to the dialog's views.
        AccountManager.removeListener(this);
        editDialogState = null;
    }

    /**
     * Every guest-only entry point goes through here. The result is handled by loginLauncher,
     * which refetches only on a successful login.
     */
    private void openAccountCenter() {
        Intent intent = new Intent(requireContext(), AccountActivity.class);
        loginLauncher.launch(intent);
    }

    /**
     * showToast actually controls the blocking wait dialog, not a toast. Logged out: the spinner
     * stops and the guest view is drawn without any request. Otherwise the /users/me result is
     * parsed into a UserProfile and handed to AccountManager. The screen changes only through
     * onProfileChanged.
     */
    private void fetchProfile(boolean showToast) {
        if (!AccountManager.isLoggedIn()) {
            refreshLayout.setRefreshing(false);
            renderProfile(null);
            return;
        }
        if (showToast) {
            WaitDialog.show("正在刷新");
        }
        ApiClient.get(requireContext(), "/users/me", true)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest req, JsonMap res, Exception error) {
                        // Both indicators are reset on every response before branching, so
                        // failures never leave a spinner running. Dismissing a wait dialog that
                        // was never shown is harmless here.
                        refreshLayout.setRefreshing(false);
                        WaitDialog.dismiss();
                        if (error != null) {
                            TipDialog.show("加载失败", WaitDialog.TYPE.ERROR);
                            return;
                        }
                        if (res == null || !res.getBoolean("success")) {
                            // A transport error shows the fixed text. A reply with success false
                            // shows the server's own message instead.
                            String message = res != null ? res.getString("message") : "加载失败";
                            TipDialog.show(message, WaitDialog.TYPE.ERROR);
                            return;
                        }
                        UserProfile profile = UserProfile.fromJson(res.getJsonMap("data"));
                        AccountManager.updateProfile(profile);
                    }
                });
    }

    /**
     * Logged out redirects to login. Otherwise an empty JSON object is posted.
     */
    private void performSignIn() {
        if (!AccountManager.isLoggedIn()) {
            openAccountCenter();
            return;
        }
        WaitDialog.show("正在签到");
        JsonMap body = new JsonMap();
        ApiClient.post(requireContext(), "/users/me/sign-in", true)
                .setRequestBodyType(BaseHttpRequest.REQUEST_BODY_TYPE.JSON)
                .setParameter(body)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest req, JsonMap res, Exception error) {
                        WaitDialog.dismiss();
                        if (error != null) {
                            TipDialog.show("签到失败", WaitDialog.TYPE.ERROR);
                            return;
                        }
                        if (res == null || !res.getBoolean("success")) {
                            String message = res != null ? res.getString("message") : "签到失败";
                            String code = res != null ? res.getString("code") : null;
                            // An already-signed-in reply is treated as a soft outcome. It shows a
                            // tip and stamps today's date locally, so the button switches to its
                            // signed state without a refetch.
                            if ("ALREADY_SIGNED_IN".equals(code)) {
                                PopTip.show(TextUtils.isEmpty(message) ? "今日已签到" : message);
                                UserProfile profile = AccountManager.getProfile();
                                if (profile != null) {
                                    profile.lastSignInAt = dateFormat.format(new Date());
                                    AccountManager.updateProfile(profile);
                                }
                            } else {
                                TipDialog.show(TextUtils.isEmpty(message) ? "签到失败" : message, WaitDialog.TYPE.ERROR);
                            }
                            return;
                        }
                        // Missing data falls back to reward 0 (plain success text), balance -1 and
                        // streak 0. Balance -1 means unknown and keeps the local coin count. For
                        // data {reward 5, balance 120, streak 3} the tip reads "获得 5 金币", coins
                        // become 120 and the streak becomes 3. The streak is always overwritten,
                        // while coins change only when balance is 0 or more.
                        JsonMap data = res.getJsonMap("data");
                        int reward = data != null ? data.getInt("reward") : 0;
                        int balance = data != null ? data.getInt("balance") : -1;
                        int streak = data != null ? data.getInt("streak") : 0;
                        if (reward > 0) {
                            PopTip.show("签到成功，获得 " + reward + " 金币");
                        } else {
                            PopTip.show("签到成功");
                        }
                        UserProfile profile = AccountManager.getProfile();
                        if (profile != null) {
                            if (balance >= 0) {
                                profile.coins = balance;
                            }
                            profile.signInStreak = streak;
                            profile.lastSignInAt = dateFormat.format(new Date());
                            AccountManager.updateProfile(profile);
                        }
                    }
                });
    }

    private void openCoinRecords() {
        // requireContext throws once the fragment is detached, so a late click returns quietly
        // instead.
        if (!isAdded()) {
            return;
        }
        startActivity(new Intent(requireContext(), CoinRecordsActivity.class));
    }

    private void openCoinGuide() {
        startActivity(new Intent(requireContext(), CoinGuideActivity.class));
    }

    /**
     * Logged-out users are sent to login first. In the OK callback, returning true keeps the input
     * dialog open and returning false lets it close. An empty entry therefore shows a tip and
     * stays open. Whitespace-only input passes the empty check and is sent as an empty code after
     * trimming.
     */
    private void showRedeemDialog() {
        if (!AccountManager.isLoggedIn()) {
            openAccountCenter();
            return;
        }
        InputDialog inputDialog = new InputDialog("兑换卡密", "请输入卡密编码", "兑换", "取消");
        DialogStyler.applyPrimaryActionColor(inputDialog, requireContext())
                .setOkButton((baseDialog, view, inputStr) -> {
                    if (TextUtils.isEmpty(inputStr)) {
                        PopTip.show("请输入卡密");
                        return true;
                    }
                    redeemCard(inputStr.trim());
                    return false;
                })
                .show();
    }

    /**
     * Unlike sign-in, the code is sent as a plain request parameter with no JSON body type. On
     * success with a known balance, coins take the server balance and totalEarned grows by the
     * reward. For example, totalEarned 300, reward 50 and balance 180 give coins 180 and
     * totalEarned 350. If balance is missing, the tip still shows and nothing local changes.
     */
    private void redeemCard(String code) {
        WaitDialog.show("正在兑换");
        ApiClient.post(requireContext(), "/users/card-keys/redeem", true)
                .addParameter("code", code)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest req, JsonMap res, Exception error) {
                        WaitDialog.dismiss();
                        if (error != null) {
                            TipDialog.show("兑换失败", WaitDialog.TYPE.ERROR);
                            return;
                        }
                        if (res == null || !res.getBoolean("success")) {
                            String message = res != null ? res.getString("message") : "兑换失败";
                            TipDialog.show(message, WaitDialog.TYPE.ERROR);
                            return;
                        }
                        JsonMap data = res.getJsonMap("data");
                        int reward = data != null ? data.getInt("reward") : 0;
                        int balance = data != null ? data.getInt("balance") : -1;
                        PopTip.show("兑换成功，获得 " + reward + " 金币");
                        UserProfile profile = AccountManager.getProfile();
                        if (profile != null && balance >= 0) {
                            profile.coins = balance;
                            profile.totalEarned += reward;
                            AccountManager.updateProfile(profile);
                        }
                    }
                });
    }

    /**
     * The check is true only when the normalized lastSignInAt equals today's yyyy-MM-dd string. A
     * null profile or an empty timestamp counts as not signed.
     */
    private boolean hasSignedToday(@Nullable UserProfile profile) {
        if (profile == null) {
            return false;
        }
        String normalized = normalizeDateString(profile.lastSignInAt);
        if (TextUtils.isEmpty(normalized)) {
            return false;
        }
        String today = dateFormat.format(new Date());
        return today.equals(normalized);
    }

    /**
     * Null or empty input is returned unchanged. A value of at least ten characters with '-' at
     * indexes 4 and 7 is cut to its date part, so a full timestamp such as "YYYY-MM-DDThh:mm:ss"
     * becomes "YYYY-MM-DD". Anything else comes back trimmed but whole, and then only matches
     * today if it is already exactly in that pattern.
     */
    private String normalizeDateString(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        String trimmed = value.trim();
        if (trimmed.length() >= 10) {
            String datePart = trimmed.substring(0, 10);
            if (datePart.length() == 10 && datePart.charAt(4) == '-' && datePart.charAt(7) == '-') {
                return datePart;
            }
        }
        return trimmed;
    }

    /**
     * The button is enabled only for a present profile not yet signed today. A null profile keeps
     * the "签到" label but disabled. For a MaterialButton the colors swap: enabled means primary
     * background with inverse text, disabled means the reverse. Other view types only toggle
     * enabled.
     */
    private void updateSignInButton(@Nullable UserProfile profile) {
        boolean signedToday = hasSignedToday(profile);
        boolean canSign = profile != null && !signedToday;
        if (signInButton instanceof MaterialButton) {
            MaterialButton button = (MaterialButton) signInButton;
            button.setEnabled(canSign);
            button.setText(signedToday ? "已签到" : "签到");
            int bgRes = canSign ? R.color.app_primary : R.color.app_text_inverse;
            int textRes = canSign ? R.color.app_text_inverse : R.color.app_primary;
            button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), bgRes)));
            button.setTextColor(ContextCompat.getColor(requireContext(), textRes));
        } else {
            signInButton.setEnabled(canSign);
        }
    }

    /**
     * This may arrive off the main thread. runOnUiThread posts the redraw there, or runs it at
     * once when already on it. isAdded is checked first because requireActivity throws when
     * detached.
     */
    @Override
    public void onProfileChanged(@Nullable UserProfile profile) {
        if (!isAdded()) {
            return;
        }
        requireActivity().runOnUiThread(() -> renderProfile(profile));
    }

    /**
     * Rechecks isAdded because a posted redraw can run after detach. Signed-in layout needs both a
     * non-null profile and a live session, so a stale profile passed after logout still draws the
     * guest section with zeros and a disabled button.
     */
    private void renderProfile(@Nullable UserProfile profile) {
        if (!isAdded()) {
            return;
        }
        boolean loggedIn = profile != null && AccountManager.isLoggedIn();
        loggedOutSection.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        profileSection.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (!loggedIn) {
            avatarView.setImageResource(R.drawable.ic_profile_placeholder);
            usernameView.setText(getString(R.string.profile_placeholder_username));
            displayNameView.setText(getString(R.string.profile_placeholder_display_name));
            if (bioView != null) {
                bioView.setVisibility(View.GONE);
            }
            coinsView.setText("0");
            totalEarnedView.setText("0");
            signInStreakView.setText("0");
            if (badgesContainer != null) {
                badgesContainer.setVisibility(View.GONE);
            }
            if (banNoticeView != null) {
                banNoticeView.setVisibility(View.GONE);
            }
            updateSignInButton(null);
            return;
        }

        // Username falls back from the profile to the last username AccountManager remembers, then
        // to the placeholder string. The display name then falls back to that resolved username.
        String username = !TextUtils.isEmpty(profile.username) ? profile.username : AccountManager.getLastUsername();
        if (TextUtils.isEmpty(username)) {
            username = getString(R.string.profile_placeholder_username);
        }
        usernameView.setText(username);

        String displayName = !TextUtils.isEmpty(profile.displayName) ? profile.displayName : username;
        if (TextUtils.isEmpty(displayName)) {
            displayName = getString(R.string.profile_placeholder_display_name);
        }
        displayNameView.setText(displayName);

        if (bioView != null) {
            if (!TextUtils.isEmpty(profile.bio)) {
                bioView.setText(profile.bio);
                bioView.setVisibility(View.VISIBLE);
            } else {
                bioView.setVisibility(View.GONE);
            }
        }

        coinsView.setText(String.valueOf(profile.coins));
        totalEarnedView.setText(String.valueOf(profile.totalEarned));
        signInStreakView.setText(String.valueOf(profile.signInStreak));

        updateSignInButton(profile);

        // The badge row is visible when either flag is set, and each badge is shown on its own
        // flag. A banned user with an empty banUntil gets the permanent-ban notice.
        boolean isAdmin = profile.isAdmin;
        boolean isBanned = profile.isBanned;
        if (badgesContainer != null) {
            badgesContainer.setVisibility((isAdmin || isBanned) ? View.VISIBLE : View.GONE);
        }
        if (adminBadgeView != null) {
            adminBadgeView.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        }
        if (bannedBadgeView != null) {
            bannedBadgeView.setVisibility(isBanned ? View.VISIBLE : View.GONE);
        }
        if (banNoticeView != null) {
            if (isBanned) {
                String notice;
                if (!TextUtils.isEmpty(profile.banUntil)) {
                    notice = "账号已封禁，解封时间：" + profile.banUntil;
                } else {
                    notice = "账号已被永久封禁";
                }
                banNoticeView.setText(notice);
                banNoticeView.setVisibility(View.VISIBLE);
            } else {
                banNoticeView.setVisibility(View.GONE);
            }
        }

        // An empty URL shows the placeholder resource directly. Otherwise the placeholder shows
        // while the remote image loads.
        if (!TextUtils.isEmpty(profile.avatarUrl)) {
            HotkpImageLoader.load(avatarView, profile.avatarUrl,
                    builder -> builder.placeholder(R.drawable.ic_profile_placeholder));
        } else {
            avatarView.setImageResource(R.drawable.ic_profile_placeholder);
        }
    }

    /**
     * A session with no cached profile triggers a visible refresh and returns, so the user must
     * tap again once the profile has loaded.
     */
    private void showEditProfileDialog() {
        if (!isAdded()) {
            return;
        }
        if (!AccountManager.isLoggedIn()) {
            openAccountCenter();
            return;
        }
        UserProfile profile = AccountManager.getProfile();
        if (profile == null) {
            fetchProfile(true);
            return;
        }
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_edit_profile, null);
        dialogView.setBackgroundColor(Color.TRANSPARENT);
        ImageView avatarPreview = dialogView.findViewById(R.id.editAvatarPreview);
        TextInputEditText displayNameInput = dialogView.findViewById(R.id.editDisplayNameInput);
        TextInputEditText bioInput = dialogView.findViewById(R.id.editBioInput);
        MaterialButton changeAvatarButton = dialogView.findViewById(R.id.btnChangeAvatar);

        if (!TextUtils.isEmpty(profile.avatarUrl)) {
            HotkpImageLoader.load(avatarPreview, profile.avatarUrl,
                    builder -> builder.placeholder(R.drawable.ic_profile_placeholder));
        } else {
            avatarPreview.setImageResource(R.drawable.ic_profile_placeholder);
        }

        if (displayNameInput != null) {
            displayNameInput.setText(profile.displayName);
            if (displayNameInput.getText() != null) {
                displayNameInput.setSelection(displayNameInput.getText().length());
            }
        }

        if (bioInput != null) {
            bioInput.setText(profile.bio);
        }

        EditProfileDialogState state = new EditProfileDialogState();
        state.avatarView = avatarPreview;
        state.displayNameInput = displayNameInput;
        state.bioInput = bioInput;
        state.originalAvatarUrl = profile.avatarUrl;

        // The shared field is pointed at this dialog's state right before the picker launches, so
        // the result lands in this dialog's preview and state.
        changeAvatarButton.setOnClickListener(v -> {
            editDialogState = state;
            editAvatarPickerLauncher.launch("image/*");
        });

        // A null positive listener is passed so AlertDialog's own click handling, which would
        // close the dialog, is not used. The real listener is attached in onShow, because
        // getButton returns the buttons only after the dialog is shown. A failed validation or
        // save can then leave the dialog open.
        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle("编辑资料")
                .setView(dialogView)
                .setNegativeButton("取消", (d, which) -> d.dismiss())
                .setPositiveButton("保存", null)
                .create();
        state.dialog = dialog;
        dialog.setOnShowListener(d -> {
            editDialogState = state;
            if (dialog.getWindow() != null) {
                GradientDrawable background = new GradientDrawable();
                background.setColor(ContextCompat.getColor(requireContext(), android.R.color.white));
                // The radius is 16dp converted to pixels: at density 3 it is 48px.
                background.setCornerRadius(getResources().getDisplayMetrics().density * 16f);
                dialog.getWindow().setBackgroundDrawable(background);
            }
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setOnClickListener(v -> submitProfileEdits(state));
            }
        });
        // The field is cleared only if it still points at this dialog, so an older dialog's
        // dismiss cannot wipe the state of a newer one.
        dialog.setOnDismissListener(d -> {
            if (editDialogState == state) {
                editDialogState = null;
            }
        });
        editDialogState = state;
        dialog.show();
    }

    /**
     * The saving flag together with the disabled button blocks double submits. The display name
     * must be non-empty after trimming. When a picked image is still waiting to upload, the upload
     * runs first and the save runs from its success callback. Otherwise the save runs at once.
     */
    private void submitProfileEdits(@Nullable EditProfileDialogState state) {
        if (state == null || state.saving) {
            return;
        }
        String displayName = safeText(state.displayNameInput);
        String bio = safeText(state.bioInput);
        if (TextUtils.isEmpty(displayName)) {
            PopTip.show("请输入昵称");
            return;
        }
        setDialogSaving(state, true);
        Runnable saveRunnable = () -> {
            JsonMap body = new JsonMap();
            body.put("displayName", displayName);
            // Bio is always sent, as "" when blank, so clearing it reaches the server. The avatar
            // is the freshly uploaded URL, else the URL the profile had when the dialog opened.
            // When both are empty the key is left out.
            body.put("bio", TextUtils.isEmpty(bio) ? "" : bio);
            String avatarUrl = state.uploadedAvatarUrl;
            if (TextUtils.isEmpty(avatarUrl)) {
                avatarUrl = state.originalAvatarUrl;
            }
            if (!TextUtils.isEmpty(avatarUrl)) {
                body.put("avatarUrl", avatarUrl);
            }
            WaitDialog.show("正在保存");
            ApiClient.post(requireContext(), "/users/me/update", true)
                    .setRequestBodyType(BaseHttpRequest.REQUEST_BODY_TYPE.JSON)
                    .setParameter(body)
                    .go(new JsonResponseListener() {
                        @Override
                        public void onResponse(BaseHttpRequest req, JsonMap res, Exception error) {
                            // Saving is reset before branching, so any failure re-enables the
                            // button and keeps the dialog open with its inputs intact for a retry.
                            setDialogSaving(state, false);
                            WaitDialog.dismiss();
                            if (error != null) {
                                TipDialog.show("保存失败", WaitDialog.TYPE.ERROR);
                                return;
                            }
                            if (res == null || !res.getBoolean("success")) {
                                String message = res != null ? res.getString("message") : "保存失败";
                                TipDialog.show(TextUtils.isEmpty(message) ? "保存失败" : message, WaitDialog.TYPE.ERROR);
                                return;
                            }
                            // The updated profile redraws the screen through the listener.
                            // Dismissing the dialog then fires its dismiss listener, which clears
                            // editDialogState.
                            UserProfile updated = UserProfile.fromJson(res.getJsonMap("data"));
                            AccountManager.updateProfile(updated);
                            PopTip.show("资料已更新");
                            if (state.dialog != null) {
                                state.dialog.dismiss();
                            }
                        }
                    });
        };
        // Upload happens only for a picked image with no uploaded URL yet. After a successful
        // upload the Uri is cleared, so retrying after a failed save skips the upload.
        if (state.selectedAvatarUri != null && TextUtils.isEmpty(state.uploadedAvatarUrl)) {
            AvatarUploadHelper.upload(requireContext(), state.selectedAvatarUri, new AvatarUploadHelper.Callback() {
                @Override
                public void onSuccess(@NonNull String avatarUrl) {
                    state.uploadedAvatarUrl = avatarUrl;
                    state.selectedAvatarUri = null;
                    if (state.avatarView != null) {
                        HotkpImageLoader.load(state.avatarView, avatarUrl,
                                builder -> builder.placeholder(R.drawable.ic_profile_placeholder));
                    }
                    saveRunnable.run();
                }

                @Override
                public void onError(@Nullable String message) {
                    // No wait dialog is shown during the upload phase; only the disabled save
                    // button marks progress. So an upload error just re-enables that button and
                    // shows the message when one is given.
                    setDialogSaving(state, false);
                    if (!TextUtils.isEmpty(message)) {
                        TipDialog.show(message, WaitDialog.TYPE.ERROR);
                    }
                }
            });
        } else {
            saveRunnable.run();
        }
    }

    /**
     * Keeps the flag and the save button's enabled state together. A dialog whose button is not
     * yet available only gets the flag.
     */
    private void setDialogSaving(@Nullable EditProfileDialogState state, boolean saving) {
        if (state == null) {
            return;
        }
        state.saving = saving;
        if (state.dialog != null) {
            Button positiveButton = state.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setEnabled(!saving);
            }
        }
    }

    /**
     * A missing view or missing text yields "", so callers never get null. Other text is trimmed.
     */
    private String safeText(@Nullable TextInputEditText editText) {
        if (editText == null || editText.getText() == null) {
            return "";
        }
        return editText.getText().toString().trim();
    }

    /**
     * Per-dialog state. Picking an image sets selectedAvatarUri and clears uploadedAvatarUrl, and
     * a successful upload does the reverse, so at most one of them is set after either step.
     * originalAvatarUrl is the profile's URL when the dialog opened and is used when no new image
     * was uploaded.
     */
    private static class EditProfileDialogState {
        ImageView avatarView;
        TextInputEditText displayNameInput;
        TextInputEditText bioInput;
        @Nullable AlertDialog dialog;
        @Nullable Uri selectedAvatarUri;
        @Nullable String uploadedAvatarUrl;
        @Nullable String originalAvatarUrl;
        boolean saving;
    }
}
