/*
 * Starts Glide loads for a URL into either an ImageView or a custom target, letting an optional
 * Customizer adjust the request first.
 */
package com.gartaria.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;

/**
 * Loads remote images through Glide; a customizer may set placeholder, error and the like.
 */
public final class HotkpImageLoader {

    /**
     * The returned builder is the one loaded, so a customizer must return the builder it was
     * given, or a derived one.
     */
    public interface Customizer {
        RequestBuilder<Drawable> apply(RequestBuilder<Drawable> builder);
    }

    private HotkpImageLoader() {
    }

    /**
     * Glide.with(view) ties the request to the view's lifecycle, cancelling it when the view is
     * cleared.
     */
    public static void load(ImageView view, String url, @Nullable Customizer customizer) {
        customize(Glide.with(view).load(url), customizer).into(view);
    }

    public static void load(Context context, String url, CustomTarget<Drawable> target, @Nullable Customizer customizer) {
        customize(Glide.with(context).load(url), customizer).into(target);
    }

    private static RequestBuilder<Drawable> customize(RequestBuilder<Drawable> builder, @Nullable Customizer customizer) {
        // A null customizer leaves Glide's default request options in place.
        return customizer == null ? builder : customizer.apply(builder);
    }
}
