package com.gartaria.app.network;

import android.content.Context;
import android.text.TextUtils;

import com.gartaria.app.data.AccountManager;
import com.kongzue.baseokhttp.x.Get;
import com.kongzue.baseokhttp.x.Post;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;

/**
 * Requests to the app's backend; auth adds the session's bearer token.
 */
public final class ApiClient {

    private ApiClient() {
    }

    public static BaseHttpRequest get(Context context, String path, boolean auth) {
        return withAuth(Get.getRequest(context, path), auth);
    }

    public static BaseHttpRequest post(Context context, String path, boolean auth) {
        return withAuth(Post.postRequest(context, path), auth);
    }

    private static BaseHttpRequest withAuth(BaseHttpRequest request, boolean auth) {
        String authorization = authorization();
        if (auth && authorization != null) {
            request.addHeader("Authorization", authorization);
        }
        return request;
    }

    /** The session's Authorization header value, or null when there is no token. */
    public static String authorization() {
        String token = AccountManager.getToken();
        return TextUtils.isEmpty(token) ? null : "Bearer " + token;
    }
}
