// Stand-in for BaseOkHttpX's POST request (no registry serves that library).
package com.kongzue.baseokhttp.x;

import android.content.Context;

import com.kongzue.baseokhttp.x.util.BaseHttpRequest;

public class Post {

    public static BaseHttpRequest postRequest(Context context, String url) {
        return new BaseHttpRequest("POST", url);
    }
}
