package com.gartaria.app.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.EditText;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicSearchActivity extends AppCompatActivity {

    /**
     * This selects which fetch routine searchTrackForPlaylist uses for a source.
     */
    private enum ResponseMode {
        DIRECT_JSON,
        SUMMARY_THEN_DETAIL
    }

    private static final class MusicApiSource {
        final String id;
        final String name;
        final String description;
        final String endpoint;
        final String queryParam;
        final ResponseMode mode;

        MusicApiSource(String id, String name, String description, String endpoint, String queryParam, ResponseMode mode) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.endpoint = endpoint;
            this.queryParam = queryParam;
            this.mode = mode;
        }
    }

    public static final class MusicTrack {
        final String sourceId;
        final String title;
        final String artist;
        final String quality;
        final String coverUrl;
        final String pageUrl;
        final String streamUrl;
        final String lyrics;
        final File localFile;
        final Bitmap coverBitmap;

        MusicTrack(String sourceId,
                   String title,
                   String artist,
                   String quality,
                   String coverUrl,
                   String pageUrl,
                   String streamUrl,
                   String lyrics,
                   File localFile,
                   @Nullable Bitmap coverBitmap) {
            this.sourceId = sourceId;
            // Empty title or artist becomes a fixed placeholder, so both fields are never empty
            // after construction.
            this.title = TextUtils.isEmpty(title) ? "未知歌曲" : title;
            this.artist = TextUtils.isEmpty(artist) ? "未知歌手" : artist;
            this.quality = quality;
            this.coverUrl = coverUrl;
            this.pageUrl = pageUrl;
            this.streamUrl = streamUrl;
            this.lyrics = lyrics;
            this.localFile = localFile;
            this.coverBitmap = coverBitmap;
        }

        public String getSourceId() {
            return sourceId;
        }

        public String getTitle() {
            return title;
        }

        public String getArtist() {
            return artist;
        }

        public String getQuality() {
            return quality;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getPageUrl() {
            return pageUrl;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public String getLyrics() {
            return lyrics;
        }

        public File getLocalFile() {
            return localFile;
        }

        public Bitmap getCoverBitmap() {
            return coverBitmap;
        }

        /**
         * This returns a new instance with only the bitmap changed. The title and artist
         * placeholders reapply harmlessly.
         */
        public MusicTrack withCoverBitmap(Bitmap coverBitmap) {
            return new MusicTrack(sourceId, title, artist, quality, coverUrl, pageUrl, streamUrl, lyrics, localFile, coverBitmap);
        }
    }

    private static final class PlaylistSong {
        final String title;
        final String artist;

        PlaylistSong(String title, String artist) {
            this.title = title;
            this.artist = artist;
        }
    }

    private static final class ImportedPlaylist {
        final PlaylistProvider provider;
        final String playlistId;
        final String name;
        final List<PlaylistSong> tracks;
        final long importedAt;

        ImportedPlaylist(PlaylistProvider provider,
                         String playlistId,
                         String name,
                         List<PlaylistSong> tracks,
                         long importedAt) {
            this.provider = provider;
            this.playlistId = playlistId;
            // An empty name falls back to the id, so the dialog titles always have text.
            this.name = TextUtils.isEmpty(name) ? playlistId : name;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    /**
     * The id strings are persisted in preferences, and labelRes supplies the dialog title and
     * default name.
     */
    private enum PlaylistProvider {
        NETEASE(R.string.music_playlist_provider_netease, "netease"),
        QQ(R.string.music_playlist_provider_qq, "qq"),
        KUGOU(R.string.music_playlist_provider_kugou, "kugou");

        final int labelRes;
        final String id;

        PlaylistProvider(int labelRes, String id) {
            this.labelRes = labelRes;
            this.id = id;
        }
    }

    private static final String HTTP_USER_AGENT = "Mozilla/5.0 (Android) AppleWebKit/537.36 Chrome/116.0 Mobile Safari/537.36";
    private static final String PREF_IMPORTED_PLAYLISTS_KEY = "imported_playlists";
    private static final List<MusicApiSource> sources = new ArrayList<>();
    private static final ExecutorService playlistExecutor = Executors.newSingleThreadExecutor();
    /**
     * One shared client serves all requests, with a 12 s connect timeout and a 15 s read timeout.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(12L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .build();

    private ActivityMusicSearchBinding binding;

    private final List<ImportedPlaylist> importedPlaylists = new ArrayList<>();

    private SharedPreferences playlistPrefs;

    private void promptPlaylistId(PlaylistProvider provider) {
        EditText editText = new EditText(this);
        editText.setHint(R.string.music_playlist_id_hint);
        editText.setSingleLine(true);

        new AlertDialog.Builder(this)
                .setTitle(getString(provider.labelRes))
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The id is trimmed. An empty id shows a failure tip, and the dialog still
                    // closes because the positive button dismisses it.
                    String id = editText.getText() != null ? editText.getText().toString().trim() : "";
                    if (TextUtils.isEmpty(id)) {
                        PopTip.show(getString(R.string.music_playlist_import_failed, getString(R.string.music_playlist_id_hint)));
                        return;
                    }
                    importPlaylist(provider, id);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void importPlaylist(PlaylistProvider provider, String playlistId) {
        binding.musicPlaylistRefresh.setRefreshing(true);
        // The executor is static and single-threaded, so imports from any instance run one at a
        // time, off the UI thread, as execute() blocks.
        playlistExecutor.submit(() -> {
            try {
                ImportedPlaylist imported = fetchPlaylist(provider, playlistId);
                if (imported == null) {
                    runOnUiThread(() -> {
                        refreshPlaylistUi();
                        PopTip.show(getString(R.string.music_playlist_import_failed,
                                getString(R.string.music_playlist_response_invalid)));
                    });
                    return;
                }
                synchronized (importedPlaylists) {
                    // Iterating backwards lets removal by index skip nothing. Any earlier import
                    // with the same provider and id is replaced, and the newest goes to the front.
                    for (int i = importedPlaylists.size() - 1; i >= 0; i--) {
                        ImportedPlaylist existing = importedPlaylists.get(i);
                        if (existing.provider == imported.provider && existing.playlistId.equals(imported.playlistId)) {
                            importedPlaylists.remove(i);
                        }
                    }
                    importedPlaylists.add(0, imported);
                    saveImportedPlaylists();
                }
                runOnUiThread(() -> {
                    refreshPlaylistUi();
                    PopTip.show(getString(R.string.music_playlist_import_success, imported.name));
                });
            } catch (UnsupportedOperationException ex) {
                runOnUiThread(() -> {
                    refreshPlaylistUi();
                    PopTip.show(getString(R.string.music_playlist_provider_unavailable));
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    refreshPlaylistUi();
                    // Fetchers throw JSONException carrying the localized "response invalid" text,
                    // so that text is what the tip shows.
                    PopTip.show(getString(R.string.music_playlist_import_failed, e.getMessage()));
                });
            }
        });
    }

    @Nullable
    private ImportedPlaylist fetchPlaylist(PlaylistProvider provider, String playlistId) throws IOException, JSONException {
        switch (provider) {
            case NETEASE:
                return fetchNeteasePlaylist(provider, playlistId);
            case QQ:
                return fetchQqPlaylist(provider, playlistId);
            case KUGOU:
                return fetchKugouPlaylist(provider, playlistId);
            default:
                throw new UnsupportedOperationException("provider not supported");
        }
    }

    @Nullable
    private ImportedPlaylist fetchNeteasePlaylist(PlaylistProvider provider, String playlistId) throws IOException, JSONException {
        // addQueryParameter percent-encodes the user-typed id, so spaces or symbols cannot alter
        // the URL.
        HttpUrl url = Objects.requireNonNull(HttpUrl.parse("https://music.163.com/api/playlist/detail"))
                .newBuilder()
                .addQueryParameter("id", playlistId)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Referer", "https://music.163.com/")
                .addHeader("User-Agent", HTTP_USER_AGENT)
                .build();
        // Try-with-resources closes the response on every path. body.string() reads the whole body
        // into memory.
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty body");
            }
            JSONObject root = new JSONObject(sanitizeJsonBody(body.string()));
            JSONObject result = root.optJSONObject("result");
            if (result == null) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            // optString's fallback applies only when "name" is absent. A present but empty name
            // falls through to the built default below.
            String name = result.optString("name", playlistId);
            if (TextUtils.isEmpty(name)) {
                name = buildFallbackPlaylistName(provider, playlistId);
            }
            JSONArray tracksArray = result.optJSONArray("tracks");
            List<PlaylistSong> songs = new ArrayList<>();
            if (tracksArray != null) {
                // Each import keeps at most 500 songs. Null entries and songs without a title are
                // skipped and do not count toward the cap.
                for (int i = 0; i < tracksArray.length() && songs.size() < 500; i++) {
                    JSONObject song = tracksArray.optJSONObject(i);
                    if (song == null) {
                        continue;
                    }
                    String title = song.optString("name");
                    if (TextUtils.isEmpty(title)) {
                        continue;
                    }
                    String artist = null;
                    JSONArray artists = song.optJSONArray("artists");
                    // Only the first listed artist is kept.
                    if (artists != null && artists.length() > 0) {
                        JSONObject artistObj = artists.optJSONObject(0);
                        if (artistObj != null) {
                            artist = artistObj.optString("name");
                        }
                    }
                    songs.add(new PlaylistSong(title, artist));
                }
            }
            // A playlist with no usable songs is treated as an invalid response, not as an empty
            // import.
            if (songs.isEmpty()) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            return new ImportedPlaylist(provider, playlistId, name, songs, System.currentTimeMillis());
        }
    }

    @Nullable
    private ImportedPlaylist fetchQqPlaylist(PlaylistProvider provider, String playlistId) throws IOException, JSONException {
        HttpUrl url = Objects.requireNonNull(HttpUrl.parse("https://www.hhlqilongzhu.cn/api/dg_qqlist_sou.php"))
                .newBuilder()
                .addQueryParameter("List_id", playlistId)
                .addQueryParameter("type", "2")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent",
                        "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/118.0 Mobile Safari/537.36")
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty body");
            }
            JSONObject root = new JSONObject(sanitizeJsonBody(body.string()));
            // A missing "code" reads as 0 and is rejected like any value other than 200.
            if (root.optInt("code", 0) != 200) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            JSONArray songs = root.optJSONArray("data");
            if (songs == null || songs.length() == 0) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            // The limit mirrors the 500-song cap. Skipped entries let the loop read past the
            // limit's index until 500 songs are collected or the array ends.
            List<PlaylistSong> result = new ArrayList<>(Math.min(songs.length(), 500));
            int limit = Math.min(songs.length(), 500);
            for (int i = 0; i < songs.length() && result.size() < limit; i++) {
                JSONObject song = songs.optJSONObject(i);
                if (song == null) {
                    continue;
                }
                String title = song.optString("title");
                if (TextUtils.isEmpty(title)) {
                    continue;
                }
                String artist = song.optString("singer", null);
                result.add(new PlaylistSong(title, artist));
            }
            if (result.isEmpty()) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            // This response carries no playlist name, so the name is always built from the
            // provider label and id.
            String name = buildFallbackPlaylistName(provider, playlistId);
            return new ImportedPlaylist(provider, playlistId, name, result, System.currentTimeMillis());
        }
    }

    @Nullable
    private ImportedPlaylist fetchKugouPlaylist(PlaylistProvider provider, String playlistId) throws IOException, JSONException {
        HttpUrl url = Objects.requireNonNull(HttpUrl.parse("https://www.hhlqilongzhu.cn/api/QQmusic_ck/kugou_ids.php"))
                .newBuilder()
                .addQueryParameter("id", playlistId)
                .addQueryParameter("type", "list")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent",
                        "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/118.0 Mobile Safari/537.36")
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty body");
            }
            JSONObject root = new JSONObject(sanitizeJsonBody(body.string()));
            // A missing "status" reads as 0 and is rejected. Songs are read from body.data.info,
            // and each level must exist.
            if (root.optInt("status", 0) != 200) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            JSONObject dataNode = root.optJSONObject("body");
            if (dataNode != null) {
                dataNode = dataNode.optJSONObject("data");
            }
            if (dataNode == null) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            JSONArray songs = dataNode.optJSONArray("info");
            if (songs == null || songs.length() == 0) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            List<PlaylistSong> items = new ArrayList<>();
            for (int i = 0; i < songs.length() && items.size() < 500; i++) {
                PlaylistSong song = parseKugouSong(songs.optJSONObject(i));
                if (song != null) {
                    items.add(song);
                }
            }
            if (items.isEmpty()) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            String name = buildFallbackPlaylistName(provider, playlistId);
            return new ImportedPlaylist(provider, playlistId, name, items, System.currentTimeMillis());
        }
    }

    // Names may come as "Artist - Title"; the left part fills a missing artist.
    @Nullable
    private PlaylistSong parseKugouSong(@Nullable JSONObject object) {
        if (object == null) {
            return null;
        }
        String rawName = object.optString("name");
        if (TextUtils.isEmpty(rawName)) {
            return null;
        }
        String trimmedName = rawName.trim();
        String artist = null;
        JSONArray singerInfo = object.optJSONArray("singerinfo");
        if (singerInfo != null && singerInfo.length() > 0) {
            JSONObject singer = singerInfo.optJSONObject(0);
            if (singer != null) {
                artist = singer.optString("name", null);
            }
        }
        String title = trimmedName;
        // Only the first dash splits the name, and a dash at index 0 never splits. For example, "A
        // - B - C" gives artist "A" and title "B - C", unless singerinfo already supplied the
        // artist.
        int dashIndex = rawName.indexOf('-');
        if (dashIndex > 0) {
            String leftPart = rawName.substring(0, dashIndex).trim();
            String rightPart = rawName.substring(dashIndex + 1).trim();
            if (TextUtils.isEmpty(artist)) {
                artist = leftPart;
            }
            // For a name like "Artist -", the right part is empty, so the whole trimmed name is
            // kept as the title.
            title = TextUtils.isEmpty(rightPart) ? trimmedName : rightPart;
        }
        return new PlaylistSong(title, artist);
    }

    private void showPlaylistTracksDialog(ImportedPlaylist playlist) {
        // An empty track list shows a tip instead of an empty dialog.
        if (playlist.tracks.isEmpty()) {
            PopTip.show(getString(R.string.music_playlist_track_resolve_failed));
            return;
        }
        CharSequence[] items = new CharSequence[playlist.tracks.size()];
        for (int i = 0; i < playlist.tracks.size(); i++) {
            PlaylistSong song = playlist.tracks.get(i);
            if (TextUtils.isEmpty(song.artist)) {
                items[i] = song.title;
            } else {
                items[i] = song.title + " - " + song.artist;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.music_playlist_track_dialog_title, playlist.name))
                .setItems(items, (dialog, which) -> startPlaylistPlayback(playlist, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void confirmDeletePlaylist(ImportedPlaylist playlist) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.music_playlist_delete_confirm, playlist.name))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deletePlaylist(playlist))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void deletePlaylist(ImportedPlaylist playlist) {
        synchronized (importedPlaylists) {
            // List.remove uses equals, which ImportedPlaylist does not override, so this removes
            // only the exact instance held in the list.
            importedPlaylists.remove(playlist);
            saveImportedPlaylists();
        }
        refreshPlaylistUi();
    }

    private void saveImportedPlaylists() {
        if (playlistPrefs == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            // This lock is reentrant, so importPlaylist can call this method while already holding
            // it.
            synchronized (importedPlaylists) {
                for (ImportedPlaylist playlist : importedPlaylists) {
                    JSONObject object = new JSONObject();
                    object.put("provider", playlist.provider.id);
                    object.put("playlistId", playlist.playlistId);
                    object.put("name", playlist.name);
                    object.put("importedAt", playlist.importedAt);
                    JSONArray tracks = new JSONArray();
                    for (PlaylistSong song : playlist.tracks) {
                        JSONObject trackObject = new JSONObject();
                        trackObject.put("title", song.title);
                        // Android's JSONObject.put with a null value stores no key, so a song
                        // without an artist is saved without "artist" and loads back as null.
                        trackObject.put("artist", song.artist);
                        tracks.put(trackObject);
                    }
                    object.put("tracks", tracks);
                    array.put(object);
                }
            }
        } catch (JSONException ignored) {
        }
        // apply() writes asynchronously. If a JSONException occurs, whatever was built before it
        // is still written.
        playlistPrefs.edit().putString(PREF_IMPORTED_PLAYLISTS_KEY, array.toString()).apply();
    }

    private void loadImportedPlaylists() {
        synchronized (importedPlaylists) {
            // Clearing first means missing prefs or an empty value leave an empty list, not stale
            // entries.
            importedPlaylists.clear();
            if (playlistPrefs == null) {
                return;
            }
            String raw = playlistPrefs.getString(PREF_IMPORTED_PLAYLISTS_KEY, null);
            if (TextUtils.isEmpty(raw)) {
                return;
            }
            try {
                JSONArray array = new JSONArray(raw);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    String providerId = object.optString("provider");
                    // An unknown or missing provider id falls back to NETEASE, so renaming a
                    // PlaylistProvider id changes how saved entries load.
                    PlaylistProvider provider = PlaylistProvider.NETEASE;
                    for (PlaylistProvider candidate : PlaylistProvider.values()) {
                        if (TextUtils.equals(candidate.id, providerId)) {
                            provider = candidate;
                            break;
                        }
                    }
                    String playlistId = object.optString("playlistId");
                    String name = object.optString("name", playlistId);
                    long importedAt = object.optLong("importedAt", System.currentTimeMillis());
                    JSONArray tracksArray = object.optJSONArray("tracks");
                    List<PlaylistSong> songs = new ArrayList<>();
                    if (tracksArray != null) {
                        for (int s = 0; s < tracksArray.length(); s++) {
                            JSONObject songObj = tracksArray.optJSONObject(s);
                            if (songObj == null) {
                                continue;
                            }
                            String title = songObj.optString("title");
                            if (TextUtils.isEmpty(title)) {
                                continue;
                            }
                            String artist = songObj.optString("artist", null);
                            songs.add(new PlaylistSong(title, artist));
                        }
                    }
                    importedPlaylists.add(new ImportedPlaylist(provider, playlistId, name, songs, importedAt));
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Sources are tried in list order. A source that throws is skipped, and the first match with a
     * non-empty stream URL wins. This returns null when there is no context or no match.
     */
    private static MusicTrack searchTrackForPlaylist(String title, String artist) {
        Context context = getAppContext();
        if (context == null) {
            return null;
        }
        // The artist is appended only when present. For example, title "X" with artist "Y" gives
        // the query "X Y".
        String query = TextUtils.isEmpty(artist) ? title : title + " " + artist;
        for (MusicApiSource source : sources) {
            try {
                List<MusicTrack> tracks = source.mode == ResponseMode.SUMMARY_THEN_DETAIL
                        ? fetchTracksWithSummaries(context, source, query)
                        : fetchTracksDirect(context, source, query);
                MusicTrack matched = findMatchingTrack(tracks, title, artist);
                if (matched != null && !TextUtils.isEmpty(matched.streamUrl)) {
                    return matched;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @Nullable
    private static MusicTrack findMatchingTrack(List<MusicTrack> tracks, String title, String artist) {
        if (tracks.isEmpty()) {
            return null;
        }
        String normalizedTitle = normalizeName(title);
        String normalizedArtist = normalizeName(artist);
        MusicTrack fallback = null;
        for (MusicTrack track : tracks) {
            // The first track with a stream URL is kept as a fallback. When nothing matches by
            // name, a non-matching track can still be returned.
            if (fallback == null && !TextUtils.isEmpty(track.streamUrl)) {
                fallback = track;
            }
            String trackTitle = normalizeName(track.title);
            String trackArtist = normalizeName(track.artist);
            // Matching is substring containment after normalizing. For example, "Song（Live）"
            // becomes "song(live)" and matches a wanted title "song".
            boolean titleMatch = !TextUtils.isEmpty(trackTitle) && trackTitle.contains(normalizedTitle);
            // An empty wanted artist accepts any track artist.
            boolean artistMatch = TextUtils.isEmpty(normalizedArtist)
                    || (!TextUtils.isEmpty(trackArtist) && trackArtist.contains(normalizedArtist));
            if (titleMatch && artistMatch && !TextUtils.isEmpty(track.streamUrl)) {
                return track;
            }
        }
        return fallback;
    }

    @Nullable
    private static String normalizeName(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // Fullwidth parentheses are mapped to ASCII so both spellings compare equal. Null or empty
        // input yields null.
        return value.toLowerCase(Locale.ROOT)
                .replace("（", "(")
                .replace("）", ")")
                .trim();
    }

    private String sanitizeJsonBody(String body) {
        if (body == null) {
            return "";
        }
        String trimmed = body.trim();
        // String.trim only strips characters up to U+0020, so a leading byte-order mark survives
        // it and must be removed here, or JSONObject rejects the body.
        if (!trimmed.isEmpty() && trimmed.charAt(0) == '\uFEFF') {
            trimmed = trimmed.substring(1);
        }
        return trimmed;
    }

    /**
     * This builds the default name from the localized provider label and the id, for responses
     * lacking or having an empty name.
     */
    private String buildFallbackPlaylistName(PlaylistProvider provider, String playlistId) {
        return getString(R.string.music_playlist_default_name, getString(provider.labelRes), playlistId);
    }
}
