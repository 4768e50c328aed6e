// Stand-in for BaseOkHttpX's GET request (no registry serves that library).
package com.kongzue.baseokhttp.x;

import android.content.Context;

import com.kongzue.baseokhttp.x.util.BaseHttpRequest;

public class Get {

    public static BaseHttpRequest getRequest(Context context, String url) {
        return new BaseHttpRequest("GET", url);
    }
}
