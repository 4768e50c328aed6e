/*
 * Lets a logged-in, non-banned user paste a short-video link, send it to a backend parse endpoint
 * that costs coins, and then play or download the video it returns. onCreate checks login and ban
 * state, wires the views, pads for system bars, then calls fetchConfig to show the cost, balance
 * and supported platforms. handleParse posts the link, updates the balance on screen and in the
 * stored profile, and passes the result to bindResult. bindResult stores the link and title in
 * fields that playVideo and downloadVideo read, and hideResult clears them. A response carrying an
 * auth error code signs the user out and opens AccountActivity.
 */
package com.gartaria.app.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.util.HotkpImageLoader;

public class ShortVideoParserActivity extends AppCompatActivity {

    private static final String TAG = "ShortVideoParser";

    private TextView costView;
    private TextView balanceView;
    private TextView platformsView;
    private EditText urlInput;
    private Button parseButton;
    private Button clearButton;
    private MaterialCardView resultCard;
    private ImageView resultCover;
    private TextView resultTitle;
    private TextView resultType;
    private View playButton;
    private View downloadButton;

    /**
     * Used only for display; fetchConfig raises any value below 1 to 1.
     */
    private int currentCost = 1;
    /**
     * -1 marks the balance as unknown: fetchConfig shows the unknown text for any negative value,
     * and handleParse only replaces it with a non-negative one.
     */
    private int currentBalance = -1;

    /**
     * Written by bindResult and reset to null by hideResult; while null or empty, play and
     * download show the no-link warning instead of acting.
     */
    private String lastDownloadUrl;
    private String lastVideoTitle;

    /**
     * Reads "code", falls back to "status" when that is missing, trims it and compares it
     * case-insensitively with three token errors. A null response or a null code returns false,
     * because equalsIgnoreCase(null) is false. On a match it clears the account, shows the login
     * tip, opens AccountActivity and finishes, so a caller seeing true must stop handling the
     * response.
     */
    private boolean handleAuthIssue(JsonMap response) {
        if (response == null) {
            return false;
        }
        String code = response.getString("code");
        if (code == null) {
            code = response.getString("status");
        }
        if (code != null) {
            code = code.trim();
        }
        if (!"UNAUTHORIZED".equalsIgnoreCase(code)
                && !"TOKEN_INVALID".equalsIgnoreCase(code)
                && !"TOKEN_EXPIRED".equalsIgnoreCase(code)) {
            return false;
        }
        AccountManager.clear();
        TipDialog.show(getString(R.string.tools_login_required), WaitDialog.TYPE.WARNING);
        startActivity(new Intent(this, AccountActivity.class));
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_short_video_parser);

        // Checked before any view setup; finish plus return keeps the rest of onCreate from
        // running for a signed-out user.
        if (!AccountManager.isLoggedIn()) {
            TipDialog.show(getString(R.string.tools_login_required), WaitDialog.TYPE.WARNING);
            startActivity(new Intent(this, AccountActivity.class));
            finish();
            return;
        }
        // ensureCoinAccessAllowed shows its own ban tip, so only finish is needed here.
        if (!ensureCoinAccessAllowed()) {
            finish();
            return;
        }

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationIconTint(ContextCompat.getColor(this, R.color.app_text_primary));
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.app_text_primary));
            toolbar.setNavigationOnClickListener(view -> finish());
            // The title goes through the action bar when setSupportActionBar produced one, and
            // straight onto the toolbar otherwise.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.short_video_parser_title);
            } else {
                toolbar.setTitle(R.string.short_video_parser_title);
            }
        }

        // 处理系统栏以避免与工具栏和底部导航重叠
        View appBarLayout = findViewById(R.id.appBarLayout);
        View contentScroll = findViewById(R.id.contentScroll);
        // The original paddings are captured once so each insets pass adds to the layout value
        // instead of stacking. With a top padding of 8 and a status bar of 24, every pass gives
        // 32, never 56.
        final int initialAppBarPaddingTop = appBarLayout.getPaddingTop();
        final int initialScrollPaddingBottom = contentScroll.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
            int topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            v.setPadding(
                    v.getPaddingLeft(),
                    initialAppBarPaddingTop + topInset,
                    v.getPaddingRight(),
                    v.getPaddingBottom()
            );
            return insets;
        });

        ViewCompat.setOnApplyWindowInsetsListener(contentScroll, (v, insets) -> {
            // systemBars bottom includes the navigation bar, so the scroll content can scroll
            // clear of it.
            int bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            v.setPadding(
                    v.getPaddingLeft(),
                    v.getPaddingTop(),
                    v.getPaddingRight(),
                    initialScrollPaddingBottom + bottomInset
            );
            return insets;
        });

        ViewCompat.requestApplyInsets(appBarLayout);

        costView = findViewById(R.id.shortVideoCost);
        balanceView = findViewById(R.id.shortVideoBalance);
        platformsView = findViewById(R.id.shortVideoPlatforms);
        urlInput = findViewById(R.id.shortVideoUrlInput);
        parseButton = findViewById(R.id.shortVideoParseButton);
        clearButton = findViewById(R.id.shortVideoClearButton);

        resultCard = findViewById(R.id.shortVideoResultCard);
        resultCover = findViewById(R.id.shortVideoResultCover);
        resultTitle = findViewById(R.id.shortVideoResultTitle);
        resultType = findViewById(R.id.shortVideoResultType);
        playButton = findViewById(R.id.shortVideoPlayButton);
        downloadButton = findViewById(R.id.shortVideoDownloadButton);

        parseButton.setOnClickListener(v -> handleParse());
        // Clearing also hides the old result, so the previous link can't be played after the input
        // is emptied.
        clearButton.setOnClickListener(v -> {
            urlInput.setText("");
            hideResult();
        });

        // The play and download views are null-checked here and everywhere else, so the layout may
        // leave either out.
        if (playButton != null) {
            playButton.setOnClickListener(v -> playVideo());
        }

        if (downloadButton != null) {
            downloadButton.setOnClickListener(v -> downloadVideo());
        }

        // Starts with the result card hidden and both buttons disabled before any config or parse
        // response arrives.
        hideResult();
        fetchConfig();
    }

    private void fetchConfig() {
        // Without a session no request or wait dialog is started.
        if (!AccountManager.isLoggedIn()) {
            return;
        }

        WaitDialog.show(getString(R.string.short_video_parser_loading_config));
        BaseHttpRequest request = ApiClient
                .get(this, "/video-tools/short-video/config", true);
        // The Bearer header is added only for a non-empty token; otherwise the request goes out
        // with whatever ApiClient adds itself.
        String token = AccountManager.getToken();
        if (!TextUtils.isEmpty(token)) {
            request.addHeader("Authorization", "Bearer " + token);
        }
        request.go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap response, Exception error) {
                WaitDialog.dismiss();
                Log.d(TAG, "config response error=" + error + " main=" + (response != null ? response.toString() : "null"));
                // A transport error, a null body and success=false are all handled as failure. The
                // auth check runs first so an expired session redirects instead of showing an
                // error.
                if (error != null || response == null || !response.getBoolean("success")) {
                    if (handleAuthIssue(response)) {
                        return;
                    }
                    String msg = response != null
                            ? response.getString("message")
                            : getString(R.string.short_video_parser_config_failed);
                    TipDialog.show(TextUtils.isEmpty(msg) ? getString(R.string.short_video_parser_config_failed) : msg, WaitDialog.TYPE.ERROR);
                    return;
                }

                JsonMap data = response.getJsonMap("data");
                if (data == null) {
                    TipDialog.show(getString(R.string.short_video_parser_config_failed), WaitDialog.TYPE.ERROR);
                    return;
                }

                // A missing, zero or negative cost is shown as 1; for example, a cost of 0
                // displays as 1.
                currentCost = Math.max(1, data.getInt("cost"));
                // The balance is kept as sent, and a negative value selects the unknown text
                // below.
                currentBalance = data.getInt("balance");
                JsonList platforms = data.getList("platforms");
                String platformText = "";
                if (platforms != null && platforms.size() > 0) {
                    StringBuilder buffer = new StringBuilder();
                    // Platforms are joined with an ideographic comma, so ["A","B","C"] becomes
                    // "A、B、C"; an empty or missing list leaves the text empty.
                    for (int i = 0; i < platforms.size(); i++) {
                        if (i > 0) {
                            buffer.append('\u3001');
                        }
                        buffer.append(platforms.getString(i));
                    }
                    platformText = buffer.toString();
                }

                costView.setText(getString(R.string.short_video_parser_cost_format, currentCost));
                if (currentBalance >= 0) {
                    balanceView.setText(getString(R.string.short_video_parser_balance_format, currentBalance));
                } else {
                    balanceView.setText(R.string.short_video_parser_balance_unknown);
                }
                // An empty platform string shows the unknown text rather than an empty formatted
                // line.
                platformsView.setText(TextUtils.isEmpty(platformText)
                        ? getString(R.string.short_video_parser_platforms_unknown)
                        : getString(R.string.short_video_parser_platforms_format, platformText));
            }
        });
    }

    /**
     * Blocks only when a profile exists and is flagged banned; a null profile is allowed through.
     */
    private boolean ensureCoinAccessAllowed() {
        UserProfile profile = AccountManager.getProfile();
        if (profile != null && profile.isBanned) {
            TipDialog.show(getString(R.string.coin_usage_blocked_banned), WaitDialog.TYPE.WARNING);
            return false;
        }
        return true;
    }

    private void handleParse() {
        // Unlike onCreate, this does not finish the activity, so the user comes back to the same
        // screen after signing in.
        if (!AccountManager.isLoggedIn()) {
            TipDialog.show(getString(R.string.tools_login_required), WaitDialog.TYPE.WARNING);
            startActivity(new Intent(this, AccountActivity.class));
            return;
        }
        if (!ensureCoinAccessAllowed()) {
            return;
        }

        // The input is trimmed, so a link made only of spaces counts as empty.
        String input = urlInput.getText() != null
                ? urlInput.getText().toString().trim()
                : "";
        if (TextUtils.isEmpty(input)) {
            TipDialog.show(getString(R.string.short_video_parser_input_empty), WaitDialog.TYPE.WARNING);
            return;
        }

        // The old result is cleared before the request, so a stale link can't be played while the
        // parse is pending or after it fails.
        hideResult();
        WaitDialog.show(getString(R.string.short_video_parser_parsing));
        BaseHttpRequest request = ApiClient
                .post(this, "/video-tools/short-video/parse", true)
                .addParameter("url", input);
        String token = AccountManager.getToken();
        if (!TextUtils.isEmpty(token)) {
            request.addHeader("Authorization", "Bearer " + token);
        }
        request.go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap response, Exception error) {
                WaitDialog.dismiss();
                Log.d(TAG, "parse response error=" + error + " main=" + (response != null ? response.toString() : "null"));
                // A transport error gets the generic failure tip without the auth check that
                // fetchConfig does.
                if (error != null) {
                    TipDialog.show(getString(R.string.short_video_parser_failed), WaitDialog.TYPE.ERROR);
                    return;
                }
                if (response == null || !response.getBoolean("success")) {
                    if (handleAuthIssue(response)) {
                        return;
                    }
                    String msg = response != null
                            ? response.getString("message")
                            : getString(R.string.short_video_parser_failed);
                    String code = response != null ? response.getString("code") : null;
                    // Insufficient balance is detected only through "code" and gets its own
                    // warning in place of the server message.
                    if ("INSUFFICIENT_BALANCE".equalsIgnoreCase(code)) {
                        TipDialog.show(getString(R.string.short_video_parser_no_balance), WaitDialog.TYPE.WARNING);
                    } else {
                        TipDialog.show(TextUtils.isEmpty(msg) ? getString(R.string.short_video_parser_failed) : msg, WaitDialog.TYPE.ERROR);
                    }
                    return;
                }

                JsonMap data = response.getJsonMap("data");
                if (data == null) {
                    TipDialog.show(getString(R.string.short_video_parser_failed), WaitDialog.TYPE.ERROR);
                    return;
                }

                // Only a non-negative balance is applied. It is also written to the cached profile
                // through updateProfile, so the stored coin count matches the charge.
                int newBalance = data.getInt("balance");
                if (newBalance >= 0) {
                    currentBalance = newBalance;
                    balanceView.setText(getString(R.string.short_video_parser_balance_format, newBalance));
                    UserProfile profile = AccountManager.getProfile();
                    if (profile != null) {
                        profile.coins = newBalance;
                        AccountManager.updateProfile(profile);
                    }
                }

                // The balance is updated before this check, so a charge still shows even when the
                // result object is missing.
                JsonMap result = data.getJsonMap("result");
                if (result == null) {
                    TipDialog.show(getString(R.string.short_video_parser_failed), WaitDialog.TYPE.ERROR);
                    return;
                }

                bindResult(result);
            }
        });
    }

    /**
     * Stores the link and title first because playVideo and downloadVideo read those fields; an
     * empty title becomes the unknown-title string for both display and file naming.
     */
    private void bindResult(JsonMap result) {
        String title = result.getString("title");
        String type = result.getString("type");
        String cover = result.getString("cover");
        String downloadUrl = result.getString("downloadUrl");

        lastDownloadUrl = downloadUrl;
        lastVideoTitle = TextUtils.isEmpty(title)
                ? getString(R.string.short_video_parser_result_unknown_title)
                : title;

        // The cover view is hidden when no cover URL is given; otherwise the image loads with the
        // video drawable as placeholder.
        if (!TextUtils.isEmpty(cover)) {
            resultCover.setVisibility(View.VISIBLE);
            HotkpImageLoader.load(resultCover, cover, builder -> builder.placeholder(R.drawable.video));
        } else {
            resultCover.setVisibility(View.GONE);
        }

        resultTitle.setText(lastVideoTitle);
        // The type line is blanked and hidden together, so an empty type leaves no gap in the
        // card.
        resultType.setText(TextUtils.isEmpty(type)
                ? ""
                : getString(R.string.short_video_parser_result_type_format, type));
        resultType.setVisibility(TextUtils.isEmpty(type) ? View.GONE : View.VISIBLE);

        // Play and download both use downloadUrl, so both are enabled or disabled together.
        // Without a link the card is still shown, along with a warning.
        boolean canDownload = !TextUtils.isEmpty(downloadUrl);
        if (playButton != null) {
            playButton.setEnabled(canDownload);
        }
        if (downloadButton != null) {
            downloadButton.setEnabled(canDownload);
        }
        if (!canDownload) {
            TipDialog.show(getString(R.string.short_video_parser_result_no_link), WaitDialog.TYPE.WARNING);
        }

        resultCard.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the stored link and title as well as hiding the card, so play and download can't use
     * a previous result.
     */
    private void hideResult() {
        lastDownloadUrl = null;
        lastVideoTitle = null;
        resultCard.setVisibility(View.GONE);
        if (playButton != null) {
            playButton.setEnabled(false);
        }
        if (downloadButton != null) {
            downloadButton.setEnabled(false);
        }
    }

    private void playVideo() {
        if (TextUtils.isEmpty(lastDownloadUrl)) {
            TipDialog.show(getString(R.string.short_video_parser_result_no_link), WaitDialog.TYPE.WARNING);
            return;
        }

        // Falls back to the unknown-title string because the field is null after hideResult.
        String title = TextUtils.isEmpty(lastVideoTitle)
                ? getString(R.string.short_video_parser_result_unknown_title)
                : lastVideoTitle;
        // Any exception from opening the player becomes an error tip instead of a crash.
        try {
            VideoPlayerActivity.open(this, lastDownloadUrl, title, null);
        } catch (Exception e) {
            TipDialog.show(getString(R.string.short_video_parser_play_failed), WaitDialog.TYPE.ERROR);
        }
    }

    private void downloadVideo() {
        if (TextUtils.isEmpty(lastDownloadUrl)) {
            TipDialog.show(getString(R.string.short_video_parser_result_no_link), WaitDialog.TYPE.WARNING);
            return;
        }

        try {
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager == null) {
                // Throwing here sends a missing DownloadManager into the same catch that shows the
                // download-failed tip.
                throw new IllegalStateException("DownloadManager unavailable");
            }
            Uri uri = Uri.parse(lastDownloadUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The name is guessed from the URL alone, with no content-disposition or MIME type
            // given.
            String guessed = URLUtil.guessFileName(lastDownloadUrl, null, null);
            String fallbackName = TextUtils.isEmpty(lastVideoTitle)
                    ? "short_video"
                    : lastVideoTitle.trim();
            // Characters such as backslash, slash, colon, asterisk, question mark, quote, angle
            // brackets and pipe become underscores, so a title like "a/b:c" gives "a_b_c".
            fallbackName = fallbackName.replaceAll("[\\\\/:*?\"<>|]", "_");
            String fileName;
            if (TextUtils.isEmpty(guessed)) {
                fileName = fallbackName + ".mp4";
            } else {
                fileName = guessed.trim();
                if (fileName.isEmpty()) {
                    fileName = fallbackName + ".mp4";
                }
                fileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
                // The extension is forced to .mp4 to match the MIME type set below. "clip.mov"
                // becomes "clip.mp4" and "clip" becomes "clip.mp4". A name whose only dot is at
                // index 0, such as ".x", keeps it and becomes ".x.mp4".
                if (!fileName.toLowerCase().endsWith(".mp4")) {
                    int dot = fileName.lastIndexOf('.');
                    if (dot > 0) {
                        fileName = fileName.substring(0, dot);
                    }
                    fileName += ".mp4";
                }
            }
            request.setTitle(fileName);
            request.setDescription(getString(R.string.short_video_parser_download_description));
            request.setMimeType("video/mp4");
            // The system notification shows during the download and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file is saved under the public Downloads directory with the name built above.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            manager.enqueue(request);
            TipDialog.show(getString(R.string.short_video_parser_download_started), WaitDialog.TYPE.SUCCESS);
        } catch (Exception e) {
            TipDialog.show(getString(R.string.short_video_parser_download_failed), WaitDialog.TYPE.ERROR);
        }
    }
}
