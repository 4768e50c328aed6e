/*
 * Keeps starred collection entries as one JSON array string in a private SharedPreferences file,
 * and lists them. NovaTopicActivity calls the static toggle and isFavorite methods. Each of them
 * reloads the array from storage, so there is no cached copy to keep in step. The activity reloads
 * the array on every onResume, so stars added or removed in a topic screen show when the user
 * comes back. Each row reopens its entry's topic screen with the same id, urlid and title extras
 * that were stored.
 */
package com.gartaria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;
import com.gartaria.app.adapter.WallpaperCollectionAdapter;
import com.gartaria.app.databinding.ActivityNovaFavoritesBinding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The collection entries kept with NovaTopicActivity's star; a tap opens one again.
 */
public class NovaFavoritesActivity extends AppCompatActivity {

    private static final String PREFS = "nova_favorites";
    private static final String KEY = "entries";

    private ActivityNovaFavoritesBinding binding;
    /**
     * The array from the last onResume, read directly by EntryAdapter. It is null until the first
     * onResume, and getItemCount treats that as an empty list.
     */
    private JSONArray entries;

    /**
     * Uses the application context, so every caller reaches the same preferences file whatever
     * Context it passes.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A missing key falls back to "[]", which gives an empty array. Stored text that does not
     * parse also gives an empty array instead of an exception.
     */
    static JSONArray load(Context context) {
        try {
            return new JSONArray(prefs(context).getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * An entry matches only when both its id and its urlid match, so the same id under two urlids
     * counts as two entries. Elements that are not objects are skipped. An empty list or no match
     * gives -1.
     */
    private static int indexOf(JSONArray list, int id, String urlid) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry != null && entry.optInt("id") == id && entry.optString("urlid").equals(urlid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads storage on every call, so the answer reflects the latest toggle from any screen.
     */
    static boolean isFavorite(Context context, int id, String urlid) {
        return indexOf(load(context), id, urlid) >= 0;
    }

    /** Keeps the entry, or drops it when already kept; returns whether it is kept now. */
    static boolean toggle(Context context, int id, String urlid, String title) {
        // Load, change and write back all happen in one call, and the whole array is rewritten
        // each time.
        JSONArray list = load(context);
        int at = indexOf(list, id, urlid);
        if (at >= 0) {
            list.remove(at);
        } else {
            try {
                // New entries go to the end, so the list stays in the order the entries were
                // starred.
                list.put(new JSONObject().put("id", id).put("urlid", urlid).put("title", title));
            } catch (JSONException e) {
                // Rethrown unchecked so toggle needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        prefs(context).edit().putString(KEY, list.toString()).apply();
        // If the entry was found at index 2 and removed, at is 2 and the result is false. If it
        // was absent, at is -1, it was added, and the result is true.
        return at < 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityNovaFavoritesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.topAppBar.setNavigationOnClickListener(v -> finish());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(new EntryAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded here rather than in onCreate, so changes made in NovaTopicActivity appear on
        // return.
        entries = load(this);
        binding.recyclerView.getAdapter().notifyDataSetChanged();
        binding.emptyView.setVisibility(entries.length() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the entries field directly, so it must be notified after each reload, as onResume
     * does.
     */
    private final class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper_entry, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            JSONObject entry = entries.optJSONObject(position);
            String title = WallpaperCollectionAdapter.displayName(entry.optString("title"));
            ((TextView) holder.itemView.findViewById(R.id.entryName)).setText(title);
            ((TextView) holder.itemView.findViewById(R.id.entryInfo)).setText(entry.optString("urlid") + " #" + entry.optInt("id"));
            // Passes the stored id, urlid and title under the extra names that NovaTopicActivity
            // reads, which reopens that entry's images.
            holder.itemView.setOnClickListener(v -> startActivity(new Intent(NovaFavoritesActivity.this, NovaTopicActivity.class)
                    .putExtra("id", entry.optInt("id"))
                    .putExtra("urlid", entry.optString("urlid"))
                    .putExtra("title", entry.optString("title"))));
        }

        @Override
        public int getItemCount() {
            return entries == null ? 0 : entries.length();
        }
    }
}
