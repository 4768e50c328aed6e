// Stand-in for BaseOkHttpX's request builder (no registry serves that library), built on OkHttp:
// GET parameters go in the query, POST parameters in a form or, when so set, a JSON body.
package com.kongzue.baseokhttp.x.util;

import android.os.Handler;
import android.os.Looper;

import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.BaseOkHttpX;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BaseHttpRequest {

    public enum REQUEST_BODY_TYPE {FORM, JSON}

    private final String method;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private JsonMap parameter = new JsonMap();
    private REQUEST_BODY_TYPE bodyType = REQUEST_BODY_TYPE.FORM;

    public BaseHttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public BaseHttpRequest addParameter(String key, Object value) {
        parameter.put(key, value);
        return this;
    }

    public BaseHttpRequest setParameter(JsonMap parameter) {
        this.parameter = parameter == null ? new JsonMap() : parameter;
        return this;
    }

    public BaseHttpRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public BaseHttpRequest setRequestBodyType(REQUEST_BODY_TYPE type) {
        bodyType = type;
        return this;
    }

    /** The full address: a path that does not start with http is joined to serviceUrl. */
    private String getUrl() {
        if (url.startsWith("http")) {
            return url;
        }
        String base = BaseOkHttpX.serviceUrl;
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        return base.endsWith("/") || url.startsWith("/") ? base + url : base + "/" + url;
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        headers.forEach(builder::addHeader);
        if ("GET".equals(method)) {
            HttpUrl.Builder address = HttpUrl.get(getUrl()).newBuilder();
            parameter.forEach((key, value) -> address.addQueryParameter(key, String.valueOf(value)));
            return builder.url(address.build()).get().build();
        }
        RequestBody body;
        if (bodyType == REQUEST_BODY_TYPE.JSON) {
            body = RequestBody.create(parameter.toString(), MediaType.get("application/json; charset=utf-8"));
        } else {
            FormBody.Builder form = new FormBody.Builder();
            parameter.forEach((key, value) -> form.add(key, String.valueOf(value)));
            body = form.build();
        }
        return builder.url(getUrl()).method(method, body).build();
    }

    /** Runs the request; the listener gets the JSON body whatever the HTTP status. */
    public void go(JsonResponseListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = buildRequest();
        } catch (IllegalArgumentException e) {
            main.post(() -> listener.onResponse(this, new JsonMap(), e));
            return;
        }
        BaseOkHttpX.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onResponse(BaseHttpRequest.this, new JsonMap(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                JsonMap result;
                Exception error = null;
                try (Response closing = response) {
                    result = new JsonMap(closing.body().string());
                } catch (Exception e) {
                    result = new JsonMap();
                    error = e;
                }
                JsonMap delivered = result;
                Exception failure = error;
                main.post(() -> listener.onResponse(BaseHttpRequest.this, delivered, failure));
            }
        });
    }
}
