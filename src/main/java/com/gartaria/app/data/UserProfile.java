/*
 * Converts the backend's user profile JSON into public fields and back. fromJson reads each field
 * from its camelCase key and, for every field but coins and bio, falls back to the snake_case key
 * through firstNonEmpty, firstNonZero or a boolean OR. toJson writes camelCase keys only, so its
 * output parses back through the first key of each pair.
 */
package com.gartaria.app.data;

import android.text.TextUtils;

import com.kongzue.baseokhttp.util.JsonMap;

/**
 * The signed-in user's profile as the backend sends it. The parser accepts both camelCase and
 * snake_case keys, as ToolItem does.
 */
public class UserProfile {

    public String username;
    public String displayName;
    public String bio;
    public String avatarUrl;
    public int coins;
    public int totalEarned;
    public int signInStreak;
    public String lastSignInAt;
    public boolean isAdmin;
    public boolean isBanned;
    public String banUntil;

    /** Null for a null map. */
    public static UserProfile fromJson(JsonMap map) {
        if (map == null) {
            return null;
        }
        UserProfile profile = new UserProfile();
        // When both keys hold empty text, the field ends as null, not "": username "" with
        // user_name "" gives null.
        profile.username = firstNonEmpty(map.getString("username"), map.getString("user_name"));
        profile.displayName = firstNonEmpty(map.getString("displayName"), map.getString("display_name"));
        // bio and coins are read from one key only; a snake_case spelling of either is not looked
        // at.
        profile.bio = map.getString("bio");
        profile.avatarUrl = firstNonEmpty(map.getString("avatarUrl"), map.getString("avatar_url"));
        profile.coins = map.getInt("coins");
        // A camelCase 0 counts as absent, so totalEarned 0 with total_earned 12 gives 12; only
        // when both are 0 does the field stay 0.
        profile.totalEarned = firstNonZero(map.getInt("totalEarned"), map.getInt("total_earned"));
        profile.signInStreak = firstNonZero(map.getInt("signInStreak"), map.getInt("sign_in_streak"));
        profile.lastSignInAt = firstNonEmpty(map.getString("lastSignInAt"), map.getString("last_sign_in_at"));
        // Either key being true sets the flag, so a false under one key never overrides true under
        // the other.
        profile.isAdmin = map.getBoolean("isAdmin") || map.getBoolean("is_admin");
        profile.isBanned = map.getBoolean("isBanned") || map.getBoolean("is_banned");
        profile.banUntil = firstNonEmpty(map.getString("banUntil"), map.getString("ban_until"));
        return profile;
    }

    public JsonMap toJson() {
        return new JsonMap()
                .set("username", username)
                .set("displayName", displayName)
                .set("bio", bio)
                .set("avatarUrl", avatarUrl)
                .set("coins", coins)
                .set("totalEarned", totalEarned)
                .set("signInStreak", signInStreak)
                .set("lastSignInAt", lastSignInAt)
                .set("isAdmin", isAdmin)
                .set("isBanned", isBanned)
                .set("banUntil", banUntil);
    }

    private static int firstNonZero(int v1, int v2) {
        return v1 != 0 ? v1 : v2;
    }

    /**
     * Text wins only when it is non-empty, so each field filled here is either null or non-empty
     * text.
     */
    private static String firstNonEmpty(String v1, String v2) {
        if (!TextUtils.isEmpty(v1)) {
            return v1;
        }
        return TextUtils.isEmpty(v2) ? null : v2;
    }
}
