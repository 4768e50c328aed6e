/*
 * Shows a random illustration fetched from a JSON image API and lets a logged-in user save it to
 * the gallery after a coin charge. loadRandomImage asks the API for metadata, shows the fields and
 * a preview, then downloadImageBytes fetches the raw file into currentImageBytes so that saving
 * can be enabled. Saving runs a permission check, login and ban checks, a confirmation dialog,
 * ensureImageBytes, and a charge request on a worker thread, and only a successful charge writes
 * the bytes through MediaStore. Network callbacks and the UI thread share the busy flags and
 * currentImage, and updateControls derives the save button state from all of them.
 */
package com.gartaria.app.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.network.RestClient;
import com.gartaria.app.util.HotkpImageLoader;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one displayed image at a time; a refresh clears it before the next one is requested.
 */
public class RandomAnimeImageActivity extends AppCompatActivity {

    /**
     * Endpoint and key are sent as query parameters on every metadata request, while image files
     * are fetched from whatever URL the response returns.
     */
    private static final String API_BASE = "https://api.yaohud.cn/api/v2/setu";
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Ties onRequestPermissionsResult back to the request made in requestWritePermission.
     */
    private static final int REQ_WRITE_STORAGE = 101;
    /**
     * Static, so every instance of the activity reuses one client and its connection pool.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    private ImageView previewImage;
    private TextView titleView;
    private TextView authorView;
    private TextView pidView;
    private TextView sizeView;
    private TextView tagsView;
    private ProgressBar loadingView;
    private MaterialButton refreshButton;
    private MaterialButton saveButton;

    /**
     * Mirrors whether the spinner is shown; setLoading is its only writer.
     */
    private boolean isLoading;
    /**
     * Blocks a second metadata request while one is in flight; callbacks of both the metadata and
     * byte requests clear it.
     */
    private boolean isFetching;
    /**
     * Must be true, together with non-empty bytes, before updateControls enables the save button.
     */
    private boolean isImageReady;
    /**
     * Prevents a second charge while one is running; handleChargeResponse clears it.
     */
    private boolean isCharging;
    /**
     * True while a raw file request runs, which keeps save disabled and makes ensureImageBytes
     * refuse to start another download.
     */
    private boolean isDownloadingImage;

    /**
     * Download callbacks compare their URL with this object's URL to detect that a refresh has
     * replaced it.
     */
    private RandomAnimeImage currentImage;
    /**
     * Raw file bytes as downloaded, written unchanged to MediaStore, so the saved file is not
     * re-encoded.
     */
    private byte[] currentImageBytes;
    /**
     * Remembers that a save was interrupted by the permission prompt, so the result handler can
     * resume it.
     */
    private boolean pendingSaveRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is drawn behind the system bars; setupStatusBarInset then sizes a spacer so the
        // toolbar clears the status bar.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_random_anime_image);

        MaterialToolbar toolbar = findViewById(R.id.randomAnimeToolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        toolbar.setTitle(R.string.random_anime_activity_title);

        previewImage = findViewById(R.id.randomAnimeImage);
        titleView = findViewById(R.id.randomAnimeTitle);
        authorView = findViewById(R.id.randomAnimeAuthor);
        pidView = findViewById(R.id.randomAnimePid);
        sizeView = findViewById(R.id.randomAnimeSize);
        tagsView = findViewById(R.id.randomAnimeTags);
        loadingView = findViewById(R.id.randomAnimeLoading);
        refreshButton = findViewById(R.id.randomAnimeRefresh);
        saveButton = findViewById(R.id.randomAnimeSave);

        setupStatusBarInset();

        refreshButton.setOnClickListener(v -> loadRandomImage());
        saveButton.setOnClickListener(v -> saveCurrentImage());

        // Starts the first fetch right away, so the screen opens in the loading state.
        loadRandomImage();
    }

    /**
     * Fetches metadata for a new random image and, once it arrives, starts the byte download; a
     * tap while a request is running is ignored.
     */
    private void loadRandomImage() {
        if (isFetching) {
            return;
        }
        isFetching = true;
        setLoading(true);
        // The previous image is dropped before the request, so its info is blanked and save is
        // disabled until new bytes arrive.
        currentImage = null;
        currentImageBytes = null;
        isImageReady = false;
        updateInfoViews(null);
        updateControls();

        // HttpUrl encodes the query values; asking for JSON is what lets parseResponse read the
        // body.
        HttpUrl url = HttpUrl.parse(API_BASE).newBuilder()
                .addQueryParameter("key", API_KEY)
                .addQueryParameter("type", "json")
                .build();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // OkHttp callbacks run off the UI thread, so state and views are changed inside
                // runOnUiThread.
                runOnUiThread(() -> {
                    isFetching = false;
                    setLoading(false);
                    TipDialog.show(getString(R.string.random_anime_load_failed), WaitDialog.TYPE.ERROR);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Cleared on the callback thread; the byte download that follows still keeps save
                // disabled through isDownloadingImage.
                isFetching = false;
                if (!response.isSuccessful()) {
                    response.close();
                    onLoadFailed();
                    return;
                }
                // string() reads the whole body and closes it.
                String body = response.body() != null ? response.body().string() : "";
                RandomAnimeImage image = parseResponse(body);
                // A missing url field comes back from optString as an empty string, and without a
                // URL nothing can be shown or downloaded, so it counts as a failure.
                if (image == null || TextUtils.isEmpty(image.imageUrl)) {
                    onLoadFailed();
                    return;
                }
                // Set before downloadImageBytes runs, so that download's staleness check matches
                // this URL.
                currentImage = image;
                runOnUiThread(() -> {
                    setLoading(false);
                    updateInfoViews(image);
                    // The preview is loaded by the image loader separately from the raw byte
                    // download, with a placeholder until it arrives.
                    HotkpImageLoader.load(previewImage, image.imageUrl, builder -> builder
                            .placeholder(R.drawable.main_picture));
                });
                downloadImageBytes(image.imageUrl);
            }
        });
    }

    /**
     * Shared failure path for a non-2xx metadata response, unparsable JSON and failed byte
     * downloads; it clears both busy flags so refresh works again.
     */
    private void onLoadFailed() {
        runOnUiThread(() -> {
            isFetching = false;
            isDownloadingImage = false;
            setLoading(false);
            markImageNotReady();
            TipDialog.show(getString(R.string.random_anime_load_failed), WaitDialog.TYPE.ERROR);
        });
    }

    /**
     * Save state is recomputed as well, since isLoading is one of its inputs.
     */
    private void setLoading(boolean loading) {
        isLoading = loading;
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        refreshButton.setEnabled(!loading);
        updateControls();
    }

    /**
     * Null blanks every field to a placeholder. Otherwise each field gets a fallback: an empty
     * title shows the activity title, and a pid or size of 0 hides that line.
     */
    private void updateInfoViews(RandomAnimeImage image) {
        if (image == null) {
            titleView.setText("--");
            authorView.setText("");
            pidView.setText("");
            sizeView.setText("");
            tagsView.setText("");
            return;
        }
        titleView.setText(TextUtils.isEmpty(image.title) ? getString(R.string.random_anime_activity_title) : image.title);
        authorView.setText(getString(R.string.random_anime_info_author, TextUtils.isEmpty(image.author) ? "--" : image.author));
        // parseResponse leaves pid at 0 when the field is missing, so a non-positive value hides
        // the line.
        if (image.pid > 0) {
            pidView.setText(getString(R.string.random_anime_info_pid, image.pid));
        } else {
            pidView.setText("");
        }
        if (image.width > 0 && image.height > 0) {
            sizeView.setText(getString(R.string.random_anime_info_size, image.width, image.height));
        } else {
            sizeView.setText("");
        }
        tagsView.setText(getString(R.string.random_anime_info_tags,
                TextUtils.isEmpty(image.tags) ? "--" : image.tags));
        // Resizes the preview only when dimensions are known; if the API gave none, the byte
        // download fills them in and calls this again.
        applyImageAspectRatio(image);
    }

    /**
     * Fetches the full image file for saving and reads its dimensions without decoding pixels.
     * Both callbacks first check that currentImage still carries this URL.
     */
    private void downloadImageBytes(@Nullable String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            currentImageBytes = null;
            return;
        }
        isDownloadingImage = true;
        Request request = new Request.Builder().url(imageUrl).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A download for an image that a refresh has since replaced is dropped, so its
                // bytes and flags never reach the new image.
                if (currentImage == null || !imageUrl.equals(currentImage.imageUrl)) {
                    return;
                }
                // Both flags are cleared so refresh and save can proceed after the error is shown.
                isDownloadingImage = false;
                isFetching = false;
                runOnUiThread(() -> {
                    setLoading(false);
                    currentImageBytes = null;
                    markImageNotReady();
                    TipDialog.show(getString(R.string.random_anime_load_failed), WaitDialog.TYPE.ERROR);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A stale response is closed to release its connection before being dropped.
                if (currentImage == null || !imageUrl.equals(currentImage.imageUrl)) {
                    response.close();
                    return;
                }
                isDownloadingImage = false;
                isFetching = false;
                if (!response.isSuccessful()) {
                    response.close();
                    onLoadFailed();
                    return;
                }
                // bytes() reads the whole body into memory and closes it.
                currentImageBytes = response.body() != null ? response.body().bytes() : null;
                // An empty body is treated like a failed request.
                if (currentImageBytes == null || currentImageBytes.length == 0) {
                    onLoadFailed();
                    return;
                }
                int width = 0;
                int height = 0;
                if (currentImageBytes != null && currentImageBytes.length > 0) {
                    // Read only the image dimensions without decoding the pixels
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(currentImageBytes, 0, currentImageBytes.length, options);
                    // outWidth and outHeight stay negative when the bytes cannot be decoded, and
                    // later checks treat any non-positive value as unknown.
                    width = options.outWidth;
                    height = options.outHeight;
                }
                RandomAnimeImage image = currentImage != null ? currentImage : new RandomAnimeImage();
                image.imageUrl = imageUrl;
                // Dimensions from the API win, and decoded ones only fill missing values; for
                // example, an API width of 0 with a 1200-pixel-wide file gives 1200.
                if (image.width <= 0) {
                    image.width = width;
                }
                if (image.height <= 0) {
                    image.height = height;
                }
                currentImage = image;
                runOnUiThread(() -> {
                    setLoading(false);
                    updateInfoViews(currentImage);
                    applyImageAspectRatio(currentImage);
                    // This is the step that finally enables save, because the bytes are now
                    // non-empty.
                    markImageReady();
                });
            }
        });
    }

    /**
     * Below Android Q a missing storage permission defers the save until the prompt is answered.
     */
    private void saveCurrentImage() {
        if (!hasWritePermission()) {
            pendingSaveRequest = true;
            requestWritePermission();
            return;
        }
        performSaveCurrentImage();
    }

    /**
     * Checks run in order: an image is present, the user is logged in, and the account may spend
     * coins. Only then is confirmation asked, so nothing is charged before the user agrees.
     */
    private void performSaveCurrentImage() {
        if (currentImage == null) {
            PopTip.show(getString(R.string.random_anime_not_ready));
            return;
        }
        // Saving charges the account, so a logged-out user is sent to AccountActivity instead.
        if (!AccountManager.isLoggedIn()) {
            TipDialog.show(getString(R.string.tools_login_required), WaitDialog.TYPE.WARNING);
            startActivity(new Intent(this, AccountActivity.class));
            return;
        }
        if (!ensureCoinAccessAllowed()) {
            return;
        }
        showChargeConfirmDialog();
    }

    /**
     * Hands bytes to the callback by one of three paths: cached bytes are passed at once; an
     * in-flight download or a missing URL shows a not-ready tip and stops; otherwise the file is
     * fetched under a wait dialog.
     */
    private void ensureImageBytes(@NonNull ImageBytesCallback callback) {
        if (currentImageBytes != null && currentImageBytes.length > 0) {
            // Cached bytes make the image ready again, even if an earlier failure had marked it
            // not ready.
            isImageReady = true;
            updateControls();
            callback.onReady(currentImageBytes);
            return;
        }
        if (isDownloadingImage) {
            PopTip.show(getString(R.string.random_anime_not_ready));
            return;
        }
        if (currentImage == null || TextUtils.isEmpty(currentImage.imageUrl)) {
            PopTip.show(getString(R.string.random_anime_not_ready));
            return;
        }
        WaitDialog.show(getString(R.string.random_anime_loading));
        Request request = new Request.Builder().url(currentImage.imageUrl).build();
        // Set before enqueueing, so a second confirm tap during this download hits the in-flight
        // check above.
        isDownloadingImage = true;
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                isDownloadingImage = false;
                runOnUiThread(() -> {
                    WaitDialog.dismiss();
                    markImageNotReady();
                    TipDialog.show(getString(R.string.random_anime_load_failed), WaitDialog.TYPE.ERROR);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                isDownloadingImage = false;
                // On a non-2xx status the callback is never invoked, so no charge happens.
                if (!response.isSuccessful()) {
                    response.close();
                    runOnUiThread(() -> {
                        WaitDialog.dismiss();
                        markImageNotReady();
                        TipDialog.show(getString(R.string.random_anime_load_failed), WaitDialog.TYPE.ERROR);
                    });
                    return;
                }
                currentImageBytes = response.body() != null ? response.body().bytes() : null;
                int width = 0;
                int height = 0;
                if (currentImageBytes != null && currentImageBytes.length > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(currentImageBytes, 0, currentImageBytes.length, options);
                    width = options.outWidth;
                    height = options.outHeight;
                }
                if (currentImage == null) {
                    currentImage = new RandomAnimeImage();
                }
                // As in downloadImageBytes, decoded dimensions only fill values the API left
                // non-positive.
                if (currentImage.width <= 0) {
                    currentImage.width = width;
                }
                if (currentImage.height <= 0) {
                    currentImage.height = height;
                }
                runOnUiThread(() -> {
                    WaitDialog.dismiss();
                    // The callback runs only with non-empty bytes; an empty body ends in the error
                    // dialog without charging.
                    if (currentImageBytes != null && currentImageBytes.length > 0) {
                        updateInfoViews(currentImage);
                        applyImageAspectRatio(currentImage);
                        markImageReady();
                        callback.onReady(currentImageBytes);
                    } else {
                        markImageNotReady();
                        TipDialog.show(getString(R.string.random_anime_load_failed), WaitDialog.TYPE.ERROR);
                    }
                });
            }
        });
    }

    /**
     * Writes the bytes as a new MediaStore image entry and reports success or failure with a
     * dialog.
     */
    private void saveImageBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            TipDialog.show(getString(R.string.random_anime_save_failed), WaitDialog.TYPE.ERROR);
            return;
        }
        try {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            // The type is read from the bytes, so a PNG, WebP or GIF keeps its own name and MIME
            // type; JPEG is assumed when it cannot be read.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            String mimeType = options.outMimeType != null ? options.outMimeType : "image/jpeg";
            // For example, image/png maps to png, giving random_anime_<millis>.png; a type with no
            // known extension falls back to jpg.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "random_anime_" + System.currentTimeMillis()
                    + "." + (extension != null ? extension : "jpg"));
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // RELATIVE_PATH exists only from Android Q, so older versions use the default images
            // location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/RandomAnime");
            }
            // A null URI means the provider refused the row, and nothing is written.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                TipDialog.show(getString(R.string.random_anime_save_failed), WaitDialog.TYPE.ERROR);
                return;
            }
            // try-with-resources closes the stream after the write, which completes the file.
            try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                if (outputStream == null) {
                    TipDialog.show(getString(R.string.random_anime_save_failed), WaitDialog.TYPE.ERROR);
                    return;
                }
                outputStream.write(bytes);
                outputStream.flush();
            }
            PopTip.show(getString(R.string.random_anime_save_success));
        } catch (IOException e) {
            TipDialog.show(getString(R.string.random_anime_save_failed), WaitDialog.TYPE.ERROR);
        }
    }

    /**
     * A missing profile does not block; only a profile marked as banned stops the flow.
     */
    private boolean ensureCoinAccessAllowed() {
        UserProfile profile = AccountManager.getProfile();
        if (profile != null && profile.isBanned) {
            TipDialog.show(getString(R.string.coin_usage_blocked_banned), WaitDialog.TYPE.WARNING);
            return false;
        }
        return true;
    }

    /**
     * RestClient.postJson is called synchronously, so it runs on a new thread, and either outcome
     * returns to the UI thread through handleChargeResponse. The bytes passed in are the ones
     * saved, so the file matches what was confirmed.
     */
    private void chargeAndSave(byte[] bytes) {
        if (isCharging) {
            return;
        }
        isCharging = true;
        WaitDialog.show(getString(R.string.random_anime_charge_processing));
        new Thread(() -> {
            try {
                JsonMap response = RestClient.postJson(this, "/random-anime/consume", null, true);
                runOnUiThread(() -> handleChargeResponse(response, null, bytes));
            } catch (Exception e) {
                runOnUiThread(() -> handleChargeResponse(null, e, bytes));
            }
        }).start();
    }

    /**
     * A thrown error shows the charge failure. A success flag updates the balance and saves the
     * file. An insufficient-balance code shows its own warning. Any other response shows the
     * server message, or the generic failure when that message is empty.
     */
    private void handleChargeResponse(@Nullable JsonMap response, @Nullable Exception error,
                                      byte[] bytes) {
        isCharging = false;
        WaitDialog.dismiss();
        if (error != null) {
            TipDialog.show(getString(R.string.random_anime_charge_failed), WaitDialog.TYPE.ERROR);
            return;
        }
        if (response != null && response.getBoolean("success")) {
            JsonMap data = response.getJsonMap("data");
            if (data != null) {
                // The cached profile is updated only with a non-negative balance.
                int balance = data.getInt("balance");
                if (balance >= 0) {
                    UserProfile profile = AccountManager.getProfile();
                    if (profile != null) {
                        profile.coins = balance;
                        AccountManager.updateProfile(profile);
                    }
                }
            }
            // The file is written only after a successful charge.
            saveImageBytes(bytes);
            return;
        }
        String code = response != null ? response.getString("code") : null;
        // The code is compared ignoring case; a null code simply does not match.
        if ("INSUFFICIENT_BALANCE".equalsIgnoreCase(code)) {
            TipDialog.show(getString(R.string.wallpaper_creator_not_enough_coins), WaitDialog.TYPE.WARNING);
            return;
        }
        String message = response != null ? response.getString("message") : null;
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.random_anime_charge_failed);
        }
        TipDialog.show(message, WaitDialog.TYPE.ERROR);
    }

    /**
     * OK runs ensureImageBytes, which may download the file first, and then chargeAndSave; Cancel
     * only closes the dialog.
     */
    private void showChargeConfirmDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.random_anime_activity_title)
                .setMessage(getString(R.string.random_anime_charge_confirm, 1))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        ensureImageBytes(this::chargeAndSave))
                .setCancelable(true)
                .show();
    }

    /**
     * Sets the preview's height so it matches the image's ratio at the current width, for example
     * a 1200×1800 image in a 1080-pixel view gives 1800/1200 × 1080 = 1620.
     */
    private void applyImageAspectRatio(RandomAnimeImage image) {
        if (image.width <= 0 || image.height <= 0) {
            return;
        }
        // Posted so that it runs after layout, when the view width is known.
        previewImage.post(() -> {
            int targetWidth = previewImage.getWidth();
            // Before the view is measured its width is 0, so the parent's width is used instead;
            // if both are 0 the height is left alone.
            if (targetWidth <= 0) {
                View parent = (View) previewImage.getParent();
                if (parent != null) {
                    targetWidth = parent.getWidth();
                }
            }
            if (targetWidth <= 0) {
                return;
            }
            // At least 1 pixel, so a very wide image cannot collapse the view.
            int targetHeight = Math.max(1,
                    Math.round((float) image.height / image.width * targetWidth));
            ViewGroup.LayoutParams params = previewImage.getLayoutParams();
            if (params.height != targetHeight) {
                params.height = targetHeight;
                previewImage.setLayoutParams(params);
            }
        });
    }

    /**
     * Returns null unless the root code is 200 and a data object exists; any parse exception also
     * yields null, which the caller treats as a load failure.
     */
    private RandomAnimeImage parseResponse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            if (root.optInt("code") != 200) {
                return null;
            }
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return null;
            }
            RandomAnimeImage image = new RandomAnimeImage();
            // optInt and optString give 0 and an empty string for missing fields, and the view
            // code treats those values as unknown.
            image.pid = data.optInt("pid");
            image.title = data.optString("title");
            image.author = data.optString("author");
            image.width = data.optInt("width");
            image.height = data.optInt("height");
            image.imageUrl = data.optString("url");
            JSONArray tagsArray = data.optJSONArray("tags");
            if (tagsArray != null && tagsArray.length() > 0) {
                List<String> tags = new ArrayList<>();
                for (int i = 0; i < tagsArray.length(); i++) {
                    tags.add(tagsArray.optString(i));
                }
                // Tags are joined into one display string; an absent or empty array gives an empty
                // string, which updateInfoViews shows as --.
                image.tags = TextUtils.join("、", tags);
            } else {
                image.tags = "";
            }
            return image;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Matches the spacer's height to the status bar inset, which is needed because edge-to-edge
     * drawing puts content under the bar.
     */
    private void setupStatusBarInset() {
        View spacer = findViewById(R.id.randomAnimeStatusSpacer);
        if (spacer == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(spacer, (v, insets) -> {
            int topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Layout params are reapplied only when the height changes, avoiding a relayout on
            // every inset dispatch.
            if (params.height != topInset) {
                params.height = topInset;
                v.setLayoutParams(params);
            }
            return insets;
        });
        // Asks for insets to be dispatched, so the listener runs even if they were already
        // delivered before it was set.
        ViewCompat.requestApplyInsets(spacer);
    }

    /**
     * Ready only with non-empty bytes, so calling this after an empty download still leaves save
     * disabled.
     */
    private void markImageReady() {
        isImageReady = currentImageBytes != null && currentImageBytes.length > 0;
        updateControls();
    }

    private void markImageNotReady() {
        isImageReady = false;
        updateControls();
    }

    /**
     * Every condition must hold; for example, bytes already loaded while a refresh is running
     * still disable save, because isFetching is true.
     */
    private void updateControls() {
        boolean canSave = !isLoading && !isFetching && !isDownloadingImage && isImageReady && currentImage != null
                && currentImageBytes != null && currentImageBytes.length > 0;
        saveButton.setEnabled(canSave);
    }

    /**
     * From Android Q an app can add its own entries to MediaStore without the storage permission,
     * so the check passes there.
     */
    private boolean hasWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQ_WRITE_STORAGE);
    }

    /**
     * On a grant with a pending save, saveCurrentImage runs again and now passes the permission
     * check; a denial clears the pending save and reports failure.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_WRITE_STORAGE) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && pendingSaveRequest) {
            pendingSaveRequest = false;
            saveCurrentImage();
        } else {
            pendingSaveRequest = false;
            TipDialog.show(getString(R.string.random_anime_save_failed), WaitDialog.TYPE.ERROR);
        }
    }

    /**
     * Called with non-empty bytes on the UI thread, either at once from the cache or after a
     * download.
     */
    private interface ImageBytesCallback {
        void onReady(@NonNull byte[] bytes);
    }

    /**
     * Filled by parseResponse; width and height are later filled in by download callbacks when the
     * API left them non-positive.
     */
    private static final class RandomAnimeImage {
        String title;
        String author;
        String imageUrl;
        String tags;
        int pid;
        int width;
        int height;
    }
}
