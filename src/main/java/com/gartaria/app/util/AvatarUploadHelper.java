/*
 * Uploads a picked image as the user's avatar on a background thread and reports the result on the
 * main thread. upload reads the Uri's bytes through readAll, checks the size, posts them as
 * multipart form data through send, then inspects the JSON answer. Every outcome ends in exactly
 * one callback: onSuccess with the URL or onError with a localized message.
 */
package com.gartaria.app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.app.R;
import com.gartaria.app.network.ApiClient;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.BaseOkHttpX;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a picked avatar image to the backend and hands back its stored URL.
 */
public final class AvatarUploadHelper {

    private static final String PATH = "/users/me/avatar";
    /**
     * The check is strict greater-than, so a file of exactly 3145728 bytes is still accepted.
     */
    public static final long MAX_BYTES = 3145728;

    public interface Callback {
        void onSuccess(@NonNull String url);

        void onError(@Nullable String message);
    }

    private AvatarUploadHelper() {
    }

    /** Both callbacks run on the main thread. */
    public static void upload(Context context, Uri uri, Callback callback) {
        // The application context is captured so the worker thread holds no reference to the
        // caller's activity.
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        // A new thread is started per call; concurrent uploads are not serialized.
        new Thread(() -> {
            String message;
            byte[] bytes = readAll(app, uri);
            if (bytes == null) {
                message = app.getString(R.string.avatar_upload_read_error);
            } else if (bytes.length > MAX_BYTES) {
                message = app.getString(R.string.avatar_upload_too_large);
            } else {
                try {
                    // A null or empty MIME type from the resolver falls back to image/png.
                    String type = app.getContentResolver().getType(uri);
                    JsonMap result = send(bytes, TextUtils.isEmpty(type) ? "image/png" : type);
                    JsonMap data = result == null ? null : result.getJsonMap("data");
                    String url = data == null ? null : data.getString("url");
                    // Checks run in order: unparsable answer, success false with the server's
                    // message or a generic one, then a missing data.url.
                    if (result == null) {
                        message = app.getString(R.string.avatar_upload_invalid_response);
                    } else if (!result.getBoolean("success")) {
                        message = TextUtils.isEmpty(result.getString("message"))
                                ? app.getString(R.string.avatar_upload_failed) : result.getString("message");
                    } else if (TextUtils.isEmpty(url)) {
                        message = app.getString(R.string.avatar_upload_missing_url);
                    } else {
                        main.post(() -> callback.onSuccess(url));
                        // The return skips the error post below, so only one callback fires.
                        return;
                    }
                } catch (IOException e) {
                    // A JSONException never reaches here; send turns it into a null result.
                    message = app.getString(R.string.avatar_upload_network_error);
                }
            }
            // Copied into an effectively final variable so the lambda can capture it.
            String error = message;
            main.post(() -> callback.onError(error));
        }).start();
    }

    @Nullable
    private static byte[] readAll(Context context, Uri uri) {
        // Any IOException or RuntimeException, such as a SecurityException from the resolver,
        // yields null, which upload reports as a read error.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The parsed answer, or null when it is no JSON object. */
    @Nullable
    private static JsonMap send(byte[] bytes, String type) throws IOException {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "avatar", RequestBody.create(bytes, MediaType.get(type)))
                .build();
        Request.Builder request = new Request.Builder().url(BaseOkHttpX.serviceUrl + PATH).post(body);
        String authorization = ApiClient.authorization();
        // The header is added whenever a token exists; without one the request goes out
        // unauthenticated.
        if (authorization != null) {
            request.addHeader("Authorization", authorization);
        }
        try (Response response = BaseOkHttpX.CLIENT.newCall(request.build()).execute()) {
            // The body is parsed whatever the HTTP status, so an error answer's JSON still reaches
            // upload's checks.
            return new JsonMap(response.body().string());
        } catch (JSONException e) {
            return null;
        }
    }
}
