package com.gartaria.app;

import android.app.Application;
import android.content.Context;

import com.kongzue.baseokhttp.x.BaseOkHttpX;
import com.kongzue.dialogx.DialogX;
import com.tencent.mmkv.MMKV;

/**
 * Application entry: sets up DialogX, MMKV and the backend address.
 */
public class YApplication extends Application {

    /** The backend's address is not in the project; the stand-in server serves this host. */
    public static final String SERVICE_URL = "https://your-api-host.example/api";

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        DialogX.init(this);
        MMKV.initialize(this);
        BaseOkHttpX.serviceUrl = SERVICE_URL;
    }
}
