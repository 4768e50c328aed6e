/*
 * Makes a couple-agreement image from two names and lets the user save it to the gallery.
 * Generating builds a GET URL with the trimmed names as n1 and n2, and Glide loads the image from
 * it straight into the preview. The URL is kept only after a successful load. A long press on the
 * preview downloads that URL again with OkHttp and writes the bytes into MediaStore as a JPEG. The
 * isLoading and isSaving flags keep generate and save from overlapping with themselves, and a save
 * is refused while a load is running.
 */
package com.gartaria.app.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;

import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CoupleAgreementActivity extends AppCompatActivity {

    /**
     * Endpoint that returns an image built from the n1 and n2 query parameters.
     */
    private static final String API_URL = "https://api.dragonlongzhu.cn/api/tu_xieyishu.php";
    /**
     * Static, so one client and its connection pool serve every instance of this screen.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private TextInputEditText name1Input;
    private TextInputEditText name2Input;
    private MaterialButton generateButton;
    private ImageView previewImage;
    private ProgressBar progressBar;

    /**
     * Set only in onResourceReady; attemptSaveImage treats an empty value as nothing to save.
     */
    private String currentImageUrl;
    private boolean isLoading = false;
    private boolean isSaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_couple_agreement);

        MaterialToolbar toolbar = findViewById(R.id.coupleAgreementToolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setTitle(R.string.couple_agreement_activity_title);

        name1Input = findViewById(R.id.coupleAgreementName1);
        name2Input = findViewById(R.id.coupleAgreementName2);
        generateButton = findViewById(R.id.coupleAgreementGenerate);
        previewImage = findViewById(R.id.coupleAgreementImage);
        progressBar = findViewById(R.id.coupleAgreementProgress);

        setupStatusBarInset();

        generateButton.setOnClickListener(v -> generateAgreement());
        // Returning true consumes the long press, so no click handling follows it.
        previewImage.setOnLongClickListener(v -> {
            attemptSaveImage();
            return true;
        });
    }

    private void setupStatusBarInset() {
        View statusSpacer = findViewById(R.id.coupleAgreementStatusSpacer);
        if (statusSpacer == null) {
            return;
        }
        // Only the status-bar top inset is applied, as the spacer's height; the height check skips
        // a redundant relayout.
        ViewCompat.setOnApplyWindowInsetsListener(statusSpacer, (view, insets) -> {
            Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params.height != statusInsets.top) {
                params.height = statusInsets.top;
                view.setLayoutParams(params);
            }
            return insets;
        });
        ViewCompat.requestApplyInsets(statusSpacer);
    }

    /**
     * Returns at once while a load is running, and the button is also disabled until Glide reports
     * a result.
     */
    private void generateAgreement() {
        if (isLoading) {
            return;
        }
        // Names are trimmed, so whitespace-only input counts as empty and triggers the
        // required-name tip.
        String name1 = getInputText(name1Input);
        String name2 = getInputText(name2Input);
        if (TextUtils.isEmpty(name1) || TextUtils.isEmpty(name2)) {
            PopTip.show(getString(R.string.couple_agreement_name_required));
            return;
        }
        // The Uri builder percent-encodes the names; for example "A B" and "C" become
        // n1=A%20B&n2=C.
        String requestUrl = buildUrl(name1, name2);
        if (TextUtils.isEmpty(requestUrl)) {
            PopTip.show(getString(R.string.couple_agreement_load_failed));
            return;
        }

        isLoading = true;
        generateButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // Glide fetches the URL itself, and the listener only restores the button, spinner and
        // loading flag. Both callbacks return false so Glide still puts the result or error into
        // previewImage.
        Glide.with(this)
                .load(requestUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The state reset is posted to the main thread so the view and flag
                        // changes happen there.
                        runOnUiThread(() -> {
                            isLoading = false;
                            progressBar.setVisibility(View.GONE);
                            generateButton.setEnabled(true);
                            TipDialog.show(getString(R.string.couple_agreement_load_failed), WaitDialog.TYPE.ERROR);
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        runOnUiThread(() -> {
                            isLoading = false;
                            progressBar.setVisibility(View.GONE);
                            generateButton.setEnabled(true);
                            // The exact URL that produced the visible image is kept, so saving
                            // fetches the same agreement.
                            currentImageUrl = requestUrl;
                        });
                        return false;
                    }
                })
                .into(previewImage);
    }

    /**
     * A null Editable is treated as empty text.
     */
    private String getInputText(TextInputEditText input) {
        Editable editable = input.getText();
        return editable == null ? "" : editable.toString().trim();
    }

    /**
     * Returns null only if the built Uri is null; generateAgreement then shows the load-failed
     * tip.
     */
    private String buildUrl(String name1, String name2) {
        Uri uri = Uri.parse(API_URL)
                .buildUpon()
                .appendQueryParameter("n1", name1)
                .appendQueryParameter("n2", name2)
                .build();
        return uri != null ? uri.toString() : null;
    }

    /**
     * A save needs a finished load. While loading or with nothing loaded, the user gets a
     * not-ready tip, while a save already in progress is ignored silently.
     */
    private void attemptSaveImage() {
        if (isLoading || TextUtils.isEmpty(currentImageUrl)) {
            PopTip.show(getString(R.string.couple_agreement_not_ready));
            return;
        }
        if (isSaving) {
            return;
        }
        isSaving = true;
        WaitDialog.show(getString(R.string.couple_agreement_save_loading));

        Request request = new Request.Builder()
                .url(currentImageUrl)
                .build();
        // The image is downloaded a second time through OkHttp, separately from Glide's load;
        // callbacks run on a background thread.
        HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    isSaving = false;
                    TipDialog.show(getString(R.string.couple_agreement_save_failed), WaitDialog.TYPE.ERROR);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is closed and routed through onFailure so it gets the same flag
                // reset and error dialog.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Failed to download image"));
                    return;
                }
                // The body is read here, on the background thread. A missing or zero-length body
                // counts as a failed save, and so does a connection lost while reading it.
                byte[] data;
                try {
                    data = response.body() != null ? response.body().bytes() : null;
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // Writing to the gallery and showing dialogs are posted to the main thread with
                // the bytes already in memory.
                runOnUiThread(() -> {
                    if (data == null || data.length == 0) {
                        isSaving = false;
                        TipDialog.show(getString(R.string.couple_agreement_save_failed), WaitDialog.TYPE.ERROR);
                    } else {
                        saveBytesToGallery(data);
                    }
                });
            }
        });
    }

    /**
     * Inserts a new MediaStore image row, then streams the bytes into it. The millisecond
     * timestamp in the display name keeps repeated saves from sharing a name. On Android Q and
     * later the file goes under Pictures/CoupleAgreement; older versions get no relative path.
     */
    private void saveBytesToGallery(byte[] data) {
        try {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "couple_agreement_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/CoupleAgreement");
            }
            // A null Uri means the row could not be created; throwing sends it to the same failure
            // handling as a write error.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("Failed to create media entry");
            }
            // Try-with-resources closes the stream even when the write throws, and the IOException
            // still reaches the outer catch.
            try (OutputStream os = resolver.openOutputStream(uri)) {
                if (os == null) {
                    throw new IOException("Failed to open output stream");
                }
                os.write(data);
                os.flush();
            }
            // Success clears the flag, closes the wait dialog and confirms. The catch below also
            // clears the flag, so a later long press can try again.
            isSaving = false;
            WaitDialog.dismiss();
            TipDialog.show(getString(R.string.couple_agreement_save_success), WaitDialog.TYPE.SUCCESS);
        } catch (IOException e) {
            isSaving = false;
            TipDialog.show(getString(R.string.couple_agreement_save_failed), WaitDialog.TYPE.ERROR);
        }
    }
}
