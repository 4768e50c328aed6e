/*
 * Keeps reading history as a JSON array in a private SharedPreferences file, shared through one
 * instance created on first use. record reads the whole list, drops the book's older entry, stamps
 * the new entry with the current time and puts it first. It then writes the whole array back.
 * getEntries parses the stored text afresh on each call. Both methods synchronize on the single
 * instance, so two record calls cannot lose each other's entry.
 */
package com.gartaria.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters read, one entry per book (its latest chapter), newest first, kept in
 * SharedPreferences across restarts.
 */
public final class ComicHistoryStore {

    private static final String PREFS = "comic_history";
    private static final String KEY = "entries";
    /**
     * Created by the first getInstance call; the Context passed on later calls is ignored.
     */
    private static ComicHistoryStore instance;

    private final SharedPreferences prefs;

    public static final class ComicHistoryEntry {
        public String bookId;
        public String bookTitle;
        public String chapterId;
        public String chapterTitle;
        public String coverUrl;
        public long readAt;
    }

    private ComicHistoryStore(Context context) {
        // Only the application context's preferences are kept, not the Context that was passed in.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ComicHistoryStore getInstance(Context context) {
        if (instance == null) {
            instance = new ComicHistoryStore(context);
        }
        return instance;
    }

    /** Puts the entry first, replacing the book's earlier entry. */
    public synchronized void record(ComicHistoryEntry entry) {
        List<ComicHistoryEntry> entries = getEntries();
        // Books are matched by bookId. With history [B, A], recording A again leaves [A, B].
        entries.removeIf(old -> old.bookId.equals(entry.bookId));
        // Overwrites any readAt the caller set on the passed entry.
        entry.readAt = System.currentTimeMillis();
        entries.add(0, entry);
        JSONArray array = new JSONArray();
        try {
            for (ComicHistoryEntry item : entries) {
                array.put(new JSONObject().put("bookId", item.bookId).put("bookTitle", item.bookTitle)
                        .put("chapterId", item.chapterId).put("chapterTitle", item.chapterTitle)
                        .put("coverUrl", item.coverUrl).put("readAt", item.readAt));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The whole array is rewritten on every record.
        prefs.edit().putString(KEY, array.toString()).apply();
    }

    public synchronized List<ComicHistoryEntry> getEntries() {
        List<ComicHistoryEntry> entries = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ComicHistoryEntry entry = new ComicHistoryEntry();
                // A missing bookId throws, and the catch below then empties the whole list. Other
                // missing fields become empty strings or 0.
                entry.bookId = item.getString("bookId");
                entry.bookTitle = item.optString("bookTitle");
                entry.chapterId = item.optString("chapterId");
                entry.chapterTitle = item.optString("chapterTitle");
                // A null cover is not written to the JSON, so an absent key reads back as null
                // instead of an empty string.
                entry.coverUrl = item.isNull("coverUrl") ? null : item.optString("coverUrl");
                entry.readAt = item.optLong("readAt");
                entries.add(entry);
            }
        } catch (JSONException e) {
            // Unreadable stored text gives an empty history instead of a partial one.
            entries.clear();
        }
        return entries;
    }
}
