package com.gartaria.app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for images picked from other apps.
 */
public final class ImageProcessingUtil {

    private ImageProcessingUtil() {
    }

    /** The content's size in bytes, counted from the stream when the provider does not tell; -1 when unreadable. */
    public static long getContentSize(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException ignored) {
            // Fall back to reading the stream.
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return -1;
            }
            long total = 0;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                total += n;
            }
            return total;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
