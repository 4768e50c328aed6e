package com.gartaria.app.activity;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicSearchActivity extends AppCompatActivity {

    private static final List<MusicApiSource> sources = new ArrayList<>();
    /**
     * Shared by every search and lyric download: 12 s connect timeout, 15 s read timeout.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(12, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    /**
     * Holds each call from executeForString only while it executes. Copy-on-write lets worker
     * threads add and remove calls while another thread iterates. Lyric downloads are never added.
     */
    private static final CopyOnWriteArrayList<Call> runningCalls = new CopyOnWriteArrayList<>();
    /**
     * Static, so the playback context outlives this activity instance.
     */
    private static PlaybackContextType playbackContext = PlaybackContextType.NONE;
    private ActivityMusicSearchBinding binding;
    private MusicSourceAdapter sourceAdapter;
    private MusicTrackAdapter trackAdapter;
    private final Map<String, SourceStatus> sourceStatuses = new HashMap<>();
    private int selectedIndex = 0;
    /**
     * A single thread runs searches one at a time, in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private boolean searchInProgress = false;

    private enum PlaybackContextType {
        NONE, SEARCH_RESULTS, RANDOM_FEED, DOWNLOADS, PLAYLIST
    }

    private enum ResponseMode {
        DIRECT_JSON, SUMMARY_THEN_DETAIL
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

    private static final class SourceStatus {
        final boolean loading;
        final boolean success;
        final int resultCount;
        final long latencyMs;
        final String message;

        SourceStatus(boolean loading, boolean success, int resultCount, long latencyMs, String message) {
            this.loading = loading;
            this.success = success;
            this.resultCount = resultCount;
            this.latencyMs = latencyMs;
            this.message = message;
        }

        static SourceStatus loading() {
            return new SourceStatus(true, false, 0, 0, null);
        }

        static SourceStatus success(int count, long latency) {
            return new SourceStatus(false, true, count, latency, null);
        }

        static SourceStatus error(String message) {
            return new SourceStatus(false, false, 0, 0, TextUtils.isEmpty(message) ? "接口请求失败" : message);
        }
    }

    private static final class TrackSummary {
        final String sourceId;
        final int index;
        final String title;
        final String artist;

        TrackSummary(String sourceId, int index, String title, String artist) {
            this.sourceId = sourceId;
            this.index = index;
            this.title = title;
            this.artist = artist;
        }

        /**
         * Carries no play URL or page, so the player has nothing to open for it.
         */
        MusicTrack toFallbackTrack() {
            return new MusicTrack(sourceId, title, artist, null, null, null, null, null, null, null);
        }
    }

    private void performSearch(boolean fromUserAction) {
        String keyword = getKeyword();
        // A blank keyword only shows a tip when the user triggered the search.
        if (TextUtils.isEmpty(keyword)) {
            if (fromUserAction) {
                PopTip.show(getString(R.string.music_search_input_empty));
            }
            return;
        }
        // Also returns when no sources are registered.
        if (selectedIndex < 0 || selectedIndex >= sources.size()) {
            return;
        }

        MusicApiSource source = sources.get(selectedIndex);
        // Any call from an earlier search is dealt with before the cache or a new fetch is used.
        cancelOngoingCall();
        // Cached results are only used for searches not started by the user. An explicit search
        // always refetches.
        if (!fromUserAction && tryShowCachedResult(source, keyword)) {
            updateLoadingUi(false);
            return;
        }
        updateLoadingUi(true);
        updateSourceStatus(source.id, SourceStatus.loading());
        executor.execute(() -> {
            long start = SystemClock.elapsedRealtime();
            try {
                List<MusicTrack> tracks = source.mode == ResponseMode.SUMMARY_THEN_DETAIL ? fetchTracksWithSummaries(MusicSearchActivity.this, source, keyword) : fetchTracksDirect(MusicSearchActivity.this, source, keyword);
                // Latency covers the whole fetch, including detail requests and lyric downloads.
                long latency = SystemClock.elapsedRealtime() - start;
                SourceStatus successStatus = SourceStatus.success(tracks.size(), latency);
                runOnUiThread(() -> {
                    updateLoadingUi(false);
                    updateSourceStatus(source.id, successStatus);
                    updateTrackList(tracks);
                    // Only successful results are cached. Failures are not.
                    saveCache(source, keyword, tracks, successStatus);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    updateLoadingUi(false);
                    // A null exception message becomes the default error text in
                    // SourceStatus.error.
                    updateSourceStatus(source.id, SourceStatus.error(e.getMessage()));
                    if (fromUserAction) {
                        PopTip.show(getString(R.string.music_search_failed));
                    }
                    updateTrackList(Collections.emptyList());
                });
            }

        });

    }

    private void updateLoadingUi(boolean loading) {
        binding.musicSearchLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        binding.musicSearchLoading.setIndeterminate(loading);
        binding.musicSearchButton.setEnabled(!loading);
        binding.musicSourceList.setAlpha(loading ? 0.6f : 1f);
        // Kept in step with the loading indicator and the disabled search button.
        searchInProgress = loading;
    }

    private void updateTrackList(List<MusicTrack> tracks) {
        updateTrackList(tracks, true);
    }

    private void updateTrackList(List<MusicTrack> tracks, boolean stopOnEmpty) {
        trackAdapter.submitList(tracks);
        binding.musicSearchEmpty.setVisibility(tracks.isEmpty() ? View.VISIBLE : View.GONE);
        // Playback stops only when it came from search results and hasActivePlayback reports
        // false.
        if (stopOnEmpty && tracks.isEmpty() && playbackContext == PlaybackContextType.SEARCH_RESULTS && !hasActivePlayback()) {
            stopPlayback();
        }
    }

    private void updateSourceStatus(String sourceId, SourceStatus status) {
        sourceStatuses.put(sourceId, status);
        sourceAdapter.updateStatus(sourceStatuses);
    }

    private static List<MusicTrack> parseTracks(Context context, MusicApiSource source, String body) throws JSONException {
        // Only an empty or whitespace-only body counts as no results. Anything else must be valid
        // JSON.
        if (body.trim().isEmpty()) {
            return Collections.emptyList();
        }
        JSONObject jsonObject = new JSONObject(body);
        // A missing or non-numeric "code" counts as 200. Any other value turns the body into a
        // JSONException whose message comes from "msg", then "message", then a fixed text.
        int code = parseCode(jsonObject);
        if (code != 200) {
            String message = jsonObject.optString("msg");
            if (TextUtils.isEmpty(message)) {
                message = jsonObject.optString("message");
            }
            if (TextUtils.isEmpty(message)) {
                message = "接口返回异常";
            }
            throw new JSONException(message);
        }
        List<MusicTrack> tracks = new ArrayList<>();
        // Three shapes are accepted: a "data" array, a single "data" object, or the root itself as
        // one track. A "data" value of any other type yields an empty list.
        if (jsonObject.has("data")) {
            Object dataObject = jsonObject.opt("data");
            if (dataObject instanceof JSONArray) {
                JSONArray array = (JSONArray) dataObject;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        MusicTrack track = parseTrack(context, source, item, jsonObject);
                        if (track != null) {
                            tracks.add(track);
                        }
                    }
                }
            } else if (dataObject instanceof JSONObject) {
                MusicTrack track = parseTrack(context, source, (JSONObject) dataObject, jsonObject);
                if (track != null) {
                    tracks.add(track);
                }
            }
        } else {
            MusicTrack track = parseTrack(context, source, jsonObject, jsonObject);
            if (track != null) {
                tracks.add(track);
            }
        }
        return tracks;
    }

    private static List<MusicTrack> fetchTracksDirect(Context context, MusicApiSource source, String keyword) throws IOException, JSONException {
        // The direct mode asks for up to 10 results as JSON in a single request.
        HttpUrl url = Objects.requireNonNull(HttpUrl.parse(source.endpoint)).newBuilder().addQueryParameter("key", "YOUR_API_KEY").addQueryParameter(source.queryParam, keyword).addQueryParameter("n", String.valueOf(10)).addQueryParameter("type", "json").build();
        String body = executeForString(url);
        return parseTracks(context, source, body);
    }

    // Fetches a summary list first, then resolves up to ten entries in parallel via detail requests.
    private static List<MusicTrack> fetchTracksWithSummaries(Context context, MusicApiSource source, String keyword) throws IOException, JSONException {
        // The summary request omits "n" and "type", which are only sent with each detail request.
        HttpUrl summaryUrl = Objects.requireNonNull(HttpUrl.parse(source.endpoint)).newBuilder().addQueryParameter("key", "YOUR_API_KEY").addQueryParameter(source.queryParam, keyword).build();
        String body = executeForString(summaryUrl);
        List<TrackSummary> summaries = parseTrackSummaries(body, source);
        if (summaries.isEmpty()) {
            return Collections.emptyList();
        }
        // At most ten summaries are resolved, on at most four threads. For example, 7 summaries
        // give 4 threads running 7 detail requests, so no more than four are in flight at once.
        int limit = Math.min(10, summaries.size());
        List<MusicTrack> resolvedTracks = new ArrayList<>(limit);
        ExecutorService detailExecutor = Executors.newFixedThreadPool(Math.max(1, Math.min(4, limit)));
        List<Future<MusicTrack>> futures = new ArrayList<>(limit);
        try {
            for (int i = 0; i < limit; i++) {
                final TrackSummary summary = summaries.get(i);
                futures.add(detailExecutor.submit(() -> fetchDetailOrFallback(context, source, keyword, summary)));
            }
            // Futures are read in submission order, so the result list keeps the summary order
            // whatever order the requests finish in.
            for (int i = 0; i < futures.size(); i++) {
                TrackSummary summary = summaries.get(i);
                try {
                    MusicTrack track = futures.get(i).get();
                    if (track == null) {
                        track = summary.toFallbackTrack();
                    }
                    resolvedTracks.add(track);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    resolvedTracks.add(summary.toFallbackTrack());
                    for (int j = i + 1; j < futures.size(); j++) {
                        resolvedTracks.add(summaries.get(j).toFallbackTrack());
                    }
                    break;
                } catch (Exception e) {
                    resolvedTracks.add(summary.toFallbackTrack());
                }
            }
        } finally {
            // This interrupts any detail task still running once results are collected or the loop
            // is left early.
            detailExecutor.shutdownNow();
        }
        return resolvedTracks;
    }

    private static MusicTrack fetchTrackDetail(Context context, MusicApiSource source, String keyword, int index) throws IOException, JSONException {
        // The summary's index is sent as "n", so each detail request asks for a single entry. The
        // first parsed track is used, and null means nothing usable came back.
        HttpUrl url = Objects.requireNonNull(HttpUrl.parse(source.endpoint)).newBuilder().addQueryParameter("key", "YOUR_API_KEY").addQueryParameter(source.queryParam, keyword).addQueryParameter("n", String.valueOf(index)).addQueryParameter("type", "json").build();
        String body = executeForString(url);
        List<MusicTrack> tracks = parseTracks(context, source, body);
        if (tracks.isEmpty()) {
            return null;
        }
        return tracks.get(0);
    }

    /**
     * Never throws. A failed or empty detail lookup yields a track with only source, title and
     * artist set.
     */
    private static MusicTrack fetchDetailOrFallback(Context context, MusicApiSource source, String keyword, TrackSummary summary) {
        MusicTrack fallback = summary.toFallbackTrack();
        try {
            MusicTrack detailed = fetchTrackDetail(context, source, keyword, summary.index);
            if (detailed != null) {
                return detailed;
            }
        } catch (Exception e) {
            return fallback;
        }
        return fallback;
    }

    private static String executeForString(HttpUrl url) throws IOException {
        Request request = new Request.Builder().url(url).addHeader("Accept", "application/json").build();
        Call call = httpClient.newCall(request);
        runningCalls.add(call);
        // The response is closed by try-with-resources. The call leaves runningCalls even when
        // execute throws.
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // A missing body reads as "", which parseTracks and parseTrackSummaries treat as no
            // results.
            return response.body() != null ? response.body().string() : "";
        } finally {
            runningCalls.remove(call);
        }
    }

    private static List<TrackSummary> parseTrackSummaries(String body, MusicApiSource source) {
        List<TrackSummary> summaries = new ArrayList<>();
        if (TextUtils.isEmpty(body)) {
            return summaries;
        }
        String trimmed = body.trim();
        // JSON is tried first. If it yields no summaries, the same text is parsed as numbered
        // lines.
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            List<TrackSummary> jsonSummaries = parseJsonSummaries(trimmed, source);
            if (!jsonSummaries.isEmpty()) {
                return jsonSummaries;
            }
        }
        String[] lines = trimmed.split("\\r?\\n");
        for (String line : lines) {
            String candidate = line == null ? "" : line.trim();
            if (candidate.isEmpty()) {
                continue;
            }
            // The default index is the 1-based position among accepted lines, not among raw lines.
            int index = summaries.size() + 1;
            // A line such as "3、Song--Singer" gives index 3, title "Song" and artist "Singer". A
            // delimiter at position 0 strips nothing.
            int delimiterIndex = findIndexDelimiter(candidate);
            if (delimiterIndex > 0) {
                // Non-digits are dropped before parsing, so "12)" gives 12. An overflowing number
                // keeps the default index.
                String indexPart = candidate.substring(0, delimiterIndex).replaceAll("[^0-9]", "");
                if (!TextUtils.isEmpty(indexPart)) {
                    try {
                        index = Integer.parseInt(indexPart);
                    } catch (NumberFormatException ignored) {
                    }
                }
                candidate = candidate.substring(Math.min(delimiterIndex + 1, candidate.length())).trim();
            }
            // Only the first "--" splits, so later ones stay in the artist.
            String[] parts = candidate.split("--", 2);
            if (parts.length == 0) {
                continue;
            }
            String title = parts[0].trim();
            String artist = parts.length > 1 ? parts[1].trim() : "";
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            summaries.add(new TrackSummary(source.id, index, title, artist));
        }
        return summaries;
    }

    private static List<TrackSummary> parseJsonSummaries(String body, MusicApiSource source) {
        List<TrackSummary> summaries = new ArrayList<>();
        try {
            if (body.startsWith("[")) {
                JSONArray array = new JSONArray(body);
                appendSummaryArray(array, source, summaries);
                return summaries;
            }
            JSONObject object = new JSONObject(body);
            JSONArray dataArray = object.optJSONArray("data");
            if (dataArray != null) {
                appendSummaryArray(dataArray, source, summaries);
                return summaries;
            }
            TrackSummary summary = buildSummaryFromJson(object, source, 1);
            if (summary != null) {
                summaries.add(summary);
            }
        } catch (JSONException ignored) {
        }
        return summaries;
    }

    private static void appendSummaryArray(JSONArray array, MusicApiSource source, List<TrackSummary> summaries) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            TrackSummary summary = buildSummaryFromJson(item, source, summaries.size() + 1);
            if (summary != null) {
                summaries.add(summary);
            }
        }
    }

    private static TrackSummary buildSummaryFromJson(JSONObject item, MusicApiSource source, int fallbackIndex) {
        String title = firstNonEmpty(item.optString("title"), item.optString("song_name"), item.optString("name"));
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        String artist = firstNonEmpty(item.optString("singer"), item.optString("artist"), item.optString("singername"), item.optString("author"));
        if (artist == null) {
            artist = "";
        }
        // Keys are tried in the order n, index, id, track_id. A missing or non-positive value
        // falls back to the caller's position, which is one past the summaries already collected.
        int index = item.optInt("n", item.optInt("index", item.optInt("id", item.optInt("track_id", fallbackIndex))));
        if (index <= 0) {
            index = fallbackIndex;
        }
        return new TrackSummary(source.id, index, title, artist);
    }

    // Position of the separator between a line's leading number and its text, or -1.
    private static int findIndexDelimiter(String text) {
        int idx = text.indexOf('、');
        if (idx >= 0) {
            return idx;
        }
        idx = text.indexOf('.');
        if (idx >= 0) {
            return idx;
        }
        idx = text.indexOf('．');
        if (idx >= 0) {
            return idx;
        }
        idx = text.indexOf(')');
        if (idx >= 0) {
            return idx;
        }
        return -1;
    }

    /**
     * A value that is neither an int nor a numeric string is treated as success.
     */
    private static int parseCode(JSONObject object) {
        try {
            if (object.has("code")) {
                return object.getInt("code");
            }
        } catch (JSONException ignored) {
        }
        String codeStr = object.optString("code");
        if (!TextUtils.isEmpty(codeStr)) {
            try {
                return Integer.parseInt(codeStr);
            } catch (NumberFormatException ignored) {
            }
        }
        return 200;
    }

    private static MusicTrack parseTrack(Context context, MusicApiSource source, JSONObject item, JSONObject root) {
        // A missing title falls back to the root object, then to a localized placeholder, so a
        // kept track always has a title.
        String title = firstNonEmpty(item.optString("title"), item.optString("song_name"), item.optString("name"), root.optString("title"));
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.music_search_title);
        }
        String artist = firstNonEmpty(item.optString("singer"), item.optString("song_singer"), item.optString("singername"), root.optString("singer"));
        String quality = firstNonEmpty(item.optString("quality"), item.optString("level"));
        String cover = firstNonEmpty(item.optString("cover"), item.optString("pic"), item.optString("picurl"), root.optString("cover"));
        String page = firstNonEmpty(item.optString("link"), item.optString("url"), item.optString("jumpurl"));
        String playUrl = normalizeUrl(firstNonEmpty(item.optString("music"), item.optString("music_url"), item.optString("mp3url"), item.optString("flac_url"), item.optString("download_url")));
        String rawLyrics = firstNonEmpty(item.optString("lyrics"), item.optString("lyric"), item.optString("lrc"), item.optString("lrc_url"));
        // A lyric field holding an http(s) URL is downloaded here, so track parsing can block on
        // network I/O. It must stay off the UI thread.
        String lyricPayload = resolveLyrics(rawLyrics);
        // A track needs a play URL or a page link. Otherwise it is dropped even if it has a title.
        if (TextUtils.isEmpty(playUrl) && TextUtils.isEmpty(page)) {
            return null;
        }
        return new MusicTrack(source.id, title, artist, quality, cover, page, playUrl, lyricPayload, null, null);
    }

    private static String normalizeUrl(String candidate) {
        if (TextUtils.isEmpty(candidate)) {
            return null;
        }
        candidate = candidate.trim();
        if (TextUtils.isEmpty(candidate)) {
            return null;
        }
        // The literal strings "none" and "null", in any case, count as no URL.
        if ("none".equalsIgnoreCase(candidate) || "null".equalsIgnoreCase(candidate)) {
            return null;
        }
        return candidate;
    }

    private static String resolveLyrics(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        raw = raw.trim();
        if (isLikelyLyricUrl(raw)) {
            String content = downloadLyricFile(raw);
            if (!TextUtils.isEmpty(content)) {
                return sanitizeLyrics(content);
            }
            return null;
        }
        return sanitizeLyrics(raw);
    }

    private static boolean isLikelyLyricUrl(String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private static String downloadLyricFile(String url) {
        Request request = new Request.Builder().url(url).addHeader("Accept", "text/plain, application/octet-stream").addHeader("User-Agent", "Mozilla/5.0 (Android) MusicSearch/1.0").build();
        try {
            try (Response response = httpClient.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // The charset comes from Content-Type when present, otherwise UTF-8. An
                        // empty body gives null.
                        Charset charset = StandardCharsets.UTF_8;
                        MediaType mediaType = body.contentType();
                        if (mediaType != null) {
                            Charset charset1 = mediaType.charset();
                            if (charset1 != null) {
                                charset = charset1;
                            }
                        }
                        byte[] data = body.bytes();
                        if (data.length > 0) {
                            return new String(data, charset);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.w("MusicSearchActivity", "Failed to download lyric file: " + url, e);
        }
        return null;
    }

    private static String sanitizeLyrics(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        // Escapes are decoded before line endings are normalized, so an escaped "\r\n" also
        // becomes a single "\n".
        String decoded = decodeLyricEscapes(raw).replace("\r\n", "\n").replace('\r', '\n');
        decoded = decoded.trim();
        if (decoded.isEmpty()) {
            return null;
        }
        return decoded;
    }

    private static String decodeLyricEscapes(String raw) {
        StringBuilder builder = new StringBuilder(raw.length());
        int length = raw.length();
        for (int i = 0; i < length; i++) {
            char c = raw.charAt(i);
            if (c != '\\') {
                builder.append(c);
                continue;
            }
            // A trailing lone backslash is kept as is.
            if (i + 1 >= length) {
                builder.append(c);
                continue;
            }
            char next = raw.charAt(i + 1);
            switch (next) {
                case 'n':
                    builder.append('\n');
                    i++;
                    break;
                case 'r':
                    builder.append('\r');
                    i++;
                    break;
                case 't':
                    builder.append('\t');
                    i++;
                    break;
                case 'b':
                    builder.append('\b');
                    i++;
                    break;
                case 'f':
                    builder.append('\f');
                    i++;
                    break;
                case '"':
                case '\\':
                case '/':
                    builder.append(next);
                    i++;
                    break;
                case 'u':
                    if (i + 5 < length) {
                        String hex = raw.substring(i + 2, i + 6);
                        try {
                            int code = Integer.parseInt(hex, 16);
                            builder.append((char) code);
                            i += 5;
                        } catch (NumberFormatException e) {
                            builder.append("\\u").append(hex);
                            i += 5;
                        }
                    } else {
                        builder.append('\\').append(next);
                        i++;
                    }
                    break;
                // An unknown escape drops the backslash and keeps the following character.
                default:
                    builder.append(next);
                    i++;
                    break;
            }
        }
        return builder.toString();
    }
}
