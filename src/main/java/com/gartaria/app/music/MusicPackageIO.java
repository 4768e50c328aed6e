/*
 * Packs a track into a zip file and reads such files back. writePackage collects audio from a
 * local file or the stream URL, a cover from a bitmap or its URL, and lyrics, possibly fetched
 * from a URL, then writes info.json, audio and, when present, cover under fixed entry names.
 * readPackageInfo, loadCoverBitmap and extractAudioToTemp each reopen the zip and scan for one
 * entry by name through readEntry. Every network read goes through fetch, which reports failures
 * as IOException.
 */
package com.gartaria.app.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.gartaria.app.activity.MusicSearchActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads and writes .hmusic packages: a zip holding info.json, the audio and, when there is one,
 * the cover image.
 */
public final class MusicPackageIO {

    /**
     * Reader and writer share these entry names; renaming one makes packages written earlier
     * unreadable.
     */
    private static final String ENTRY_INFO = "info.json";
    private static final String ENTRY_AUDIO = "audio";
    private static final String ENTRY_COVER = "cover";

    private MusicPackageIO() {
    }

    /**
     * A file with no info.json entry is rejected with IOException; a JSON parse failure surfaces
     * as JSONException.
     */
    public static MusicPackageInfo readPackageInfo(File file, boolean decodeCover) throws IOException, JSONException {
        byte[] info = readEntry(file, ENTRY_INFO);
        if (info == null) {
            throw new IOException("Not a music package: " + file.getName());
        }
        JSONObject json = new JSONObject(new String(info, StandardCharsets.UTF_8));
        MusicPackageInfo result = new MusicPackageInfo();
        // optString with a null default leaves absent keys null; absent packagedAt and hasCover
        // read as 0 and false.
        result.title = json.optString("title", null);
        result.artist = json.optString("artist", null);
        result.subtitle = json.optString("subtitle", null);
        result.sourceId = json.optString("sourceId", null);
        result.lyrics = json.optString("lyrics", null);
        result.packagedAt = json.optLong("packagedAt");
        result.hasEmbeddedCover = json.optBoolean("hasCover");
        // The cover is decoded only when the caller asks and info.json says one was stored, which
        // saves a second pass over the zip otherwise.
        if (decodeCover && result.hasEmbeddedCover) {
            result.coverBitmap = loadCoverBitmap(file);
        }
        return result;
    }

    @Nullable
    public static Bitmap loadCoverBitmap(File file) throws IOException {
        byte[] cover = readEntry(file, ENTRY_COVER);
        // decodeByteArray returns null for bytes it cannot decode, so a damaged cover also yields
        // null.
        return cover == null ? null : BitmapFactory.decodeByteArray(cover, 0, cover.length);
    }

    /** Copies the package's audio into the cache, for the player to read. */
    public static File extractAudioToTemp(Context context, File file) throws IOException {
        // The whole audio entry is held in memory before being written out.
        byte[] audio = readEntry(file, ENTRY_AUDIO);
        if (audio == null) {
            throw new IOException("No audio in " + file.getName());
        }
        // createTempFile gives a unique name in the cache directory on each call; this class never
        // deletes the file.
        File temp = File.createTempFile("hmusic_", ".audio", context.getCacheDir());
        Files.write(temp.toPath(), audio);
        return temp;
    }

    /**
     * Fetches the track's audio, cover and lyrics (text, or a URL to fetch them from) and writes
     * them as one package under the download root.
     */
    public static File writePackage(Context context, OkHttpClient client, MusicSearchActivity.MusicTrack track,
                                    String sourceName) throws IOException {
        // A local file takes precedence over the stream URL; if the fetch fails, the IOException
        // propagates and no package file is created.
        byte[] audio = track.getLocalFile() != null ? Files.readAllBytes(track.getLocalFile().toPath())
                : fetch(client, track.getStreamUrl());
        byte[] cover = null;
        if (track.getCoverBitmap() != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Re-encodes the bitmap as PNG; the quality argument has no effect on this lossless
            // format.
            track.getCoverBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
            cover = png.toByteArray();
        } else if (!TextUtils.isEmpty(track.getCoverUrl())) {
            // A failed cover download is swallowed, and hasCover below becomes false.
            try {
                cover = fetch(client, track.getCoverUrl());
            } catch (IOException ignored) {
                // A package is still written without its cover.
            }
        }
        String lyrics = track.getLyrics();
        // Only lyrics that, once trimmed, are one http or https URL with no whitespace get
        // fetched; a failed fetch stores null, not the URL.
        if (lyrics != null && lyrics.trim().matches("https?://\\S+")) {
            try {
                lyrics = new String(fetch(client, lyrics.trim()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                lyrics = null;
            }
        }
        JSONObject info = new JSONObject();
        try {
            // The subtitle is sourceName alone when quality is empty, else e.g. sourceName "S"
            // with quality "320k" gives "S · 320k".
            info.put("title", track.getTitle()).put("artist", track.getArtist())
                    .put("subtitle", TextUtils.isEmpty(track.getQuality()) ? sourceName : sourceName + " · " + track.getQuality())
                    .put("sourceId", track.getSourceId()).put("lyrics", lyrics)
                    .put("packagedAt", System.currentTimeMillis()).put("hasCover", cover != null);
        } catch (JSONException e) {
            // Wrapping keeps the method's single IOException contract.
            throw new IOException(e);
        }
        // The base name is "artist - title"; MusicDownloadStorage turns it into a package file
        // under the download root.
        File target = MusicDownloadStorage.createUniquePackageFile(MusicDownloadStorage.getRootDirectory(context),
                track.getArtist() + " - " + track.getTitle());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
            put(zip, ENTRY_INFO, info.toString().getBytes(StandardCharsets.UTF_8));
            put(zip, ENTRY_AUDIO, audio);
            // The cover entry is written exactly when hasCover was set true, keeping info.json and
            // the zip contents consistent.
            if (cover != null) {
                put(zip, ENTRY_COVER, cover);
            }
        }
        return target;
    }

    private static void put(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    /**
     * An empty URL, a non-2xx status or a missing body each throw IOException; a malformed URL
     * makes Request.Builder throw IllegalArgumentException, rethrown as IOException too.
     */
    private static byte[] fetch(OkHttpClient client, String url) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("No address");
        }
        // try-with-resources closes the response after the body bytes are read.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().bytes();
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    @Nullable
    private static byte[] readEntry(File file, String name) throws IOException {
        // Scans entries in order and returns the first whose name matches exactly; readAllBytes
        // stops at the end of that entry. Returns null when no entry matches.
        try (InputStream in = new FileInputStream(file); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals(name)) {
                    return zip.readAllBytes();
                }
            }
        }
        return null;
    }
}
