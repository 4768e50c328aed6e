/*
 * Describes one tool entry and builds it in two ways. fromJson reads a server record, accepting
 * either camelCase or snake_case for each field, while createInternal makes a local item flagged
 * as a fallback. targetType holds one of the string constants below and defaults to TARGET_BROWSER
 * when empty. When an icon key is present, fromJson normalizes it and resolves it through
 * IconRegistry to a local resource id.
 */
package com.gartaria.app.data;

import android.text.TextUtils;

import com.kongzue.baseokhttp.util.JsonMap;
import com.gartaria.app.util.IconRegistry;

import java.util.Locale;

public class ToolItem {

    /**
     * Values that targetType is matched against, all in lowercase. createInternal lowercases its
     * input to fit them, but fromJson stores the server's text unchanged, so server values must
     * already be lowercase to match.
     */
    public static final String TARGET_BROWSER = "browser";
    public static final String TARGET_DEEPLINK = "deeplink";
    public static final String TARGET_WEB = "web";
    public static final String TARGET_APP_SHARE = "app_share";
    public static final String TARGET_APP_COLLECTION = "app_collection";
    public static final String TARGET_WALLPAPER = "wallpaper_engine";
    public static final String TARGET_WALLPAPER_CREATOR = "wallpaper_creator";
    public static final String TARGET_WALLPAPER_COLLECTION = "wallpaper_collection";
    public static final String TARGET_EMOJI_ADD = "emoji_add";
    public static final String TARGET_LOVE_GENERATOR = "love_generator";
    public static final String TARGET_HIDDEN_IMAGE = "hidden_image";
    public static final String TARGET_IMAGE_SET = "image_set_parser";
    public static final String TARGET_TF_LIPSTICK = "tf_lipstick";
    public static final String TARGET_COUPLE_AGREEMENT = "couple_agreement";
    public static final String TARGET_AVATAR_WALLPAPER = "avatar_wallpaper";
    public static final String TARGET_AVATAR_WALLPAPER_SEARCH = "avatar_wallpaper_search";
    public static final String TARGET_MUSIC_SEARCH = "music_search";
    public static final String TARGET_MEDIA_SEARCH = "media_search";
    public static final String TARGET_COMIC = "comic_browser";
    public static final String TARGET_RESOURCE = "resource_requests";
    public static final String TARGET_RANDOM_ANIME = "random_anime";
    public static final String TARGET_RANDOM_IMAGE_SIMPLE = "random_anime_simple";
    public static final String TARGET_SHORT_DRAMA = "short_drama_search";
    public static final String TARGET_CP_SYSTEM = "cp_system";
    public static final String TARGET_CP_POST_OFFICE = "cp_post_office";
    public static final String TARGET_CP_HOURGLASS = "cp_hourglass";
    public static final String TARGET_CP_FANTASY_EAST = "cp_fantasy_east";
    public static final String TARGET_CP_FANTASY_WEST = "cp_fantasy_west";
    public static final String TARGET_CP_SIGN = "cp_sign";
    public static final String TARGET_HANDWRITE_NO_DIRECTION = "handwrite_no_direction";
    public static final String TARGET_HANDWRITE_HOPE = "handwrite_hope";
    public static final String TARGET_HANDWRITE_PAPER = "handwrite_paper";
    public static final String TARGET_HANDWRITE_LOVE_YOURSELF = "handwrite_love_yourself";
    public static final String TARGET_HANDWRITE_MEET_YOU = "handwrite_meet_you";
    public static final String TARGET_HANDWRITE_NEW_YEAR = "handwrite_new_year";
    public static final String TARGET_HANDWRITE_SUPER_HAPPY = "handwrite_super_happy";
    public static final String TARGET_HANDWRITE_UNDEFEATED = "handwrite_undefeated";
    public static final String TARGET_HANDWRITE_TIME = "handwrite_time";
    public static final String TARGET_HANDWRITE_DONT_DOUBT = "handwrite_dont_doubt";
    public static final String TARGET_HANDWRITE_STAY = "handwrite_stay";
    public static final String TARGET_HANDWRITE_MY_LOVE_ONLY = "handwrite_my_love_only";
    public static final String TARGET_HANDWRITE_TOP_SCORER = "handwrite_top_scorer";
    public static final String TARGET_LOVE_LETTER = "love_letter";
    public static final String TARGET_SHORT_VIDEO = "short_video_parser";
    public static final String TARGET_MARRIAGE_CERTIFICATE = "marriage_certificate";
    public static final String TARGET_QQ_ASSESSMENT = "qq_assessment";
    public static final String TARGET_SIGN_CANDY_GIRL = "sign_board_candy_girl";
    public static final String TARGET_SIGN_SOFT_GIRL = "sign_board_soft_girl";
    public static final String TARGET_SIGN_BEAR = "sign_board_bear";
    public static final String TARGET_SIGN_TUANZI = "sign_board_tuanzi";
    public static final String TARGET_SIGN_PIG = "sign_board_pig";
    public static final String TARGET_EMOJI_LIFT = "emoji_lift";
    public static final String TARGET_EMOJI_MAKE_FRIENDS = "emoji_make_friends";
    public static final String TARGET_EMOJI_BAD_NEWS = "emoji_bad_news";
    public static final String TARGET_EMOJI_NEWBIE = "emoji_newbie";
    public static final String TARGET_EMOJI_POLICE = "emoji_police";
    public static final String TARGET_ENTERTAINMENT_COLOR_BOTTLE = "entertainment_color_bottle";
    public static final String TARGET_ENTERTAINMENT_BOTTLE_LOVE = "entertainment_bottle_love";

    public int id;
    public int categoryId;
    public String title;
    public String description;
    public String iconUrl;
    public String iconKey;
    public String targetType;
    public String targetValue;
    public int sortOrder;
    public boolean isActive;
    /**
     * False for items read from JSON and true for those made by createInternal.
     */
    public boolean isFallback;

    /**
     * Local resource id for the icon; stays 0 when no icon key was given, otherwise holds whatever
     * IconRegistry.resolve returns.
     */
    public int localIconResId;

    /**
     * A null map yields an item with Java defaults only: null strings, including a null
     * targetType, and isActive false, unlike the defaults applied to a non-null map.
     */
    public static ToolItem fromJson(JsonMap map) {
        ToolItem item = new ToolItem();
        if (map == null) {
            return item;
        }
        item.id = map.getInt("id");
        // A camelCase value of 0 counts as absent and category_id is tried instead, so a genuine 0
        // under categoryId still defers to category_id.
        item.categoryId = map.getInt("categoryId");
        if (item.categoryId == 0) {
            item.categoryId = map.getInt("category_id");
        }
        item.title = map.getString("title");
        item.description = map.getString("description");
        // The camelCase key wins when non-empty; for example iconUrl "" with icon_url "a.png"
        // gives "a.png", and both empty gives null.
        item.iconUrl = firstNonEmpty(map.getString("iconUrl"), map.getString("icon_url"));
        item.iconKey = firstNonEmpty(map.getString("iconKey"), map.getString("icon_key"));
        item.targetType = firstNonEmpty(map.getString("targetType"), map.getString("target_type"));
        // For example, a record with no target keys at all ends up as "browser".
        if (TextUtils.isEmpty(item.targetType)) {
            item.targetType = TARGET_BROWSER;
        }
        item.targetValue = firstNonEmpty(map.getString("targetValue"), map.getString("target_value"));
        item.sortOrder = map.getInt("sortOrder");
        // Same zero-as-absent rule as categoryId.
        if (item.sortOrder == 0) {
            item.sortOrder = map.getInt("sort_order");
        }
        // Active if either key is true, or if neither key is present. For example,
        // {"is_active":false} alone yields false, and {} yields true.
        item.isActive = map.getBoolean("isActive")
                || map.getBoolean("is_active")
                || !map.containsKey("isActive") && !map.containsKey("is_active");
        // Set explicitly so server items are never flagged as fallbacks; localIconResId stays 0
        // unless an icon key resolves below.
        item.isFallback = false;
        item.localIconResId = 0;

        // The key is normalized first and stored in that form, so the stored key and the lookup
        // use the same spelling.
        if (!TextUtils.isEmpty(item.iconKey)) {
            item.iconKey = IconRegistry.normalizeKey(item.iconKey);
            item.localIconResId = IconRegistry.resolve(item.iconKey);
        }
        return item;
    }

    /**
     * Builds a local item with no id, category, sort position or icons, always active and flagged
     * as a fallback. A null or empty targetType becomes "browser". Any other value is lowercased
     * with Locale.ROOT, so "Browser" becomes "browser" whatever the device language.
     */
    public static ToolItem createInternal(String title,
                                          String description,
                                          String targetType,
                                          String targetValue) {
        ToolItem item = new ToolItem();
        item.id = 0;
        item.categoryId = 0;
        item.title = title;
        item.description = description;
        item.targetType = TextUtils.isEmpty(targetType) ? TARGET_BROWSER : targetType.toLowerCase(Locale.ROOT);
        item.targetValue = targetValue;
        item.sortOrder = 0;
        item.iconUrl = null;
        item.iconKey = null;
        item.isActive = true;
        item.isFallback = true;
        item.localIconResId = 0;
        return item;
    }

    /**
     * Returns the first argument that is neither null nor empty, else null; for example (null,
     * "x") gives "x" and ("", "") gives null.
     */
    private static String firstNonEmpty(String v1, String v2) {
        if (!TextUtils.isEmpty(v1)) {
            return v1;
        }
        if (!TextUtils.isEmpty(v2)) {
            return v2;
        }
        return null;
    }
}
