// Stand-in for BaseOkHttpX's settings (no registry serves that library), built on OkHttp.
package com.kongzue.baseokhttp.x;

import okhttp3.OkHttpClient;

public class BaseOkHttpX {

    /** Base address that request paths not starting with http are joined to. */
    public static String serviceUrl = "";

    public static final OkHttpClient CLIENT = new OkHttpClient();
}
