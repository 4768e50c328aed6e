package com.gartaria.app.network;

import android.content.Context;

import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.BaseOkHttpX;

import org.json.JSONException;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Synchronous JSON calls to the backend, for code that already runs on a worker thread.
 */
public final class RestClient {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private RestClient() {
    }

    /**
     * Posts the body (an empty object for null) and returns the parsed response whatever its HTTP
     * status; throws when the call fails or the answer is no JSON object.
     */
    public static JsonMap postJson(Context context, String path, JsonMap body, boolean auth)
            throws IOException, JSONException {
        String content = body == null ? "{}" : body.toString();
        Request.Builder builder = new Request.Builder()
                .url(BaseOkHttpX.serviceUrl + path)
                .post(RequestBody.create(content, JSON));
        String authorization = ApiClient.authorization();
        if (auth && authorization != null) {
            builder.addHeader("Authorization", authorization);
        }
        try (Response response = BaseOkHttpX.CLIENT.newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new IOException("Empty response: HTTP " + response.code());
            }
            return new JsonMap(responseBody.string());
        }
    }
}
