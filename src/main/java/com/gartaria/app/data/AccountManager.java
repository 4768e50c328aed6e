/*
 * Holds the signed-in session as static state in one private SharedPreferences file: a token, a
 * profile stored as JSON, and the last username. Being logged in means only that a non-empty token
 * is stored. login, updateProfile and clear write the file and then call every registered listener
 * on the calling thread. Listeners get the new profile, or null when the session ends. The
 * listener list is copy-on-write, so a listener may add or remove listeners while being notified
 * without breaking the loop.
 */
package com.gartaria.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.gartaria.app.YApplication;
import com.kongzue.baseokhttp.util.JsonMap;

import org.json.JSONException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in session: token and profile, kept in SharedPreferences so they survive a restart.
 * Listeners hear of every profile change.
 */
public final class AccountManager {

    private static final String PREFS = "account";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PROFILE = "profile";
    private static final String KEY_LAST_USERNAME = "last_username";
    /**
     * Iteration works on a snapshot, so changes made during notification take effect from the next
     * change.
     */
    private static final List<OnProfileChangedListener> LISTENERS = new CopyOnWriteArrayList<>();

    public interface OnProfileChangedListener {
        void onProfileChanged(@Nullable UserProfile profile);
    }

    private AccountManager() {
    }

    private static SharedPreferences prefs() {
        return YApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    @Nullable
    public static String getToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    /** A fresh copy of the stored profile each call, or null. */
    @Nullable
    public static UserProfile getProfile() {
        // No stored profile gives null, and so does a stored profile that does not parse.
        String json = prefs().getString(KEY_PROFILE, null);
        if (json == null) {
            return null;
        }
        try {
            return UserProfile.fromJson(new JsonMap(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getLastUsername() {
        return prefs().getString(KEY_LAST_USERNAME, null);
    }

    /** Starts a session after a successful login. */
    public static void login(String token, String username, UserProfile profile) {
        // The token is stored before updateProfile notifies, so listeners already see isLoggedIn()
        // as true.
        prefs().edit().putString(KEY_TOKEN, token).putString(KEY_LAST_USERNAME, username).apply();
        updateProfile(profile);
    }

    public static void updateProfile(@Nullable UserProfile profile) {
        SharedPreferences.Editor editor = prefs().edit();
        // A null profile removes the stored one, and listeners are told null.
        if (profile == null) {
            editor.remove(KEY_PROFILE);
        } else {
            editor.putString(KEY_PROFILE, profile.toJson().toString());
        }
        editor.apply();
        notifyListeners(profile);
    }

    /** Ends the session; the last username stays for the next login. */
    public static void clear() {
        // Token and profile are removed in one edit, but the last username is kept.
        prefs().edit().remove(KEY_TOKEN).remove(KEY_PROFILE).apply();
        notifyListeners(null);
    }

    public static void addListener(OnProfileChangedListener listener) {
        // A listener added twice is still called only once per change.
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(OnProfileChangedListener listener) {
        LISTENERS.remove(listener);
    }

    private static void notifyListeners(@Nullable UserProfile profile) {
        for (OnProfileChangedListener listener : LISTENERS) {
            listener.onProfileChanged(profile);
        }
    }
}
