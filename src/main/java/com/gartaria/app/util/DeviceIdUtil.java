/*
 * Returns a random UUID created on first call and stored in private SharedPreferences, so later
 * calls get the same value.
 */
package com.gartaria.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id for this install, made once and kept in SharedPreferences.
 */
public final class DeviceIdUtil {

    private static final String PREFS = "device";
    private static final String KEY_ID = "device_id";

    private DeviceIdUtil() {
    }

    /**
     * synchronized keeps two concurrent first calls from each making and storing a different UUID.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk asynchronously, but the in-memory preferences hold the id at
            // once, so the next call reads it.
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
