package com.gartaria.app.util;

import android.text.TextUtils;

import com.gartaria.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Provides helpers to resolve icon keys into actual drawable resources.
 */
public final class IconRegistry {

    /**
     * Keys are stored normalized. LinkedHashMap keeps registration order for availableIcons, and
     * the map is read-only once the class is initialized.
     */
    private static final Map<String, IconEntry> ICONS;

    static {
        LinkedHashMap<String, IconEntry> map = new LinkedHashMap<>();
        register(map, "info", R.drawable.ic_icon_info);
        register(map, "help", R.drawable.ic_icon_help);
        register(map, "toolbox", R.drawable.ic_icon_toolbox);
        register(map, "browser", R.drawable.ic_icon_browser);
        register(map, "collection", R.drawable.ic_icon_collection);
        register(map, "wallpaper", R.drawable.ic_icon_wallpaper);
        register(map, "wallpaper_edit", R.drawable.ic_icon_wallpaper_edit);
        register(map, "download", R.drawable.ic_icon_download);
        register(map, "video", R.drawable.ic_icon_video);
        register(map, "music", R.drawable.ic_icon_music);
        register(map, "security", R.drawable.ic_icon_security);
        register(map, "star", R.drawable.ic_icon_star);
        ICONS = Collections.unmodifiableMap(map);
    }

    private IconRegistry() {
        // Utility class
    }

    /**
     * Registering a duplicate key replaces the earlier drawable but keeps that key's original
     * position in the order.
     */
    private static void register(Map<String, IconEntry> map, String key, int drawable) {
        String normalized = normalizeKey(key);
        map.put(normalized, new IconEntry(normalized, drawable));
    }

    /**
     * Resolve a drawable resource from a key. When the key is unknown
     * a fallback {@code 0} is returned so callers can decide whether to show a placeholder.
     */
    public static int resolve(String key) {
        // Handles null before normalizeKey is called, because normalizeKey would throw on it.
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        // Lookup ignores case and surrounding whitespace, so " Music " resolves the same as
        // "music".
        IconEntry entry = ICONS.get(normalizeKey(key));
        return entry != null ? entry.drawableRes : 0;
    }

    /**
     * Returns a copy of all registered icons in registration order.
     */
    public static List<IconEntry> availableIcons() {
        // Returns a new list on each call, so callers can modify it without affecting the
        // registry.
        return new ArrayList<>(ICONS.values());
    }

    /**
     * Throws on null. Locale.ROOT keeps lowercasing independent of the device language, so
     * "WALLPAPER_EDIT" always becomes "wallpaper_edit".
     */
    public static String normalizeKey(String key) {
        return key.trim().toLowerCase(Locale.ROOT);
    }

    public static final class IconEntry {
        public final String key;
        public final int drawableRes;

        private IconEntry(String key, int drawableRes) {
            this.key = key;
            this.drawableRes = drawableRes;
        }
    }
}
