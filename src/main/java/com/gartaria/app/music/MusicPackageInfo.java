package com.gartaria.app.music;

import android.graphics.Bitmap;

/**
 * What a .hmusic package says about its track.
 */
public class MusicPackageInfo {
    public String title;
    public String artist;
    public String subtitle;
    public String sourceId;
    public String lyrics;
    /** Decoded only when asked for. */
    public Bitmap coverBitmap;
    public boolean hasEmbeddedCover;
    /** When the package was written, in ms. */
    public long packagedAt;
}
