package com.gartaria.app.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's wallpaper service: Robolectric 4.18.1's own shadow cannot load on SDK 35 (it needs a
 * class of a later SDK), so this one keeps what is set, by flag.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManagerHost {

    public static final Map<Integer, Bitmap> SET = new HashMap<>();

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        SET.put(which, bitmap);
        return 1;
    }
}
