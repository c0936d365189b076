package com.zennolor.mandoob.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image's Uri into a file path that can be uploaded.
 */
public class FileUtils {

    /**
     * The file's own path when the Uri has one that can be read; otherwise the content is copied
     * to a file in the cache directory and that path is returned. Null if it cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // DATA may be missing or may name a file this app cannot read, so it is checked before
        // use.
        String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        if (path != null && new File(path).canRead()) {
            return path;
        }
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        if (name == null) {
            // Falls back to a name built from the current time in milliseconds.
            name = "image_" + System.currentTimeMillis();
        }
        // getName drops any directory part of the display name, so the copy stays directly in the
        // cache directory. An existing file of that name is overwritten.
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end; only the bytes actually read are written, so the last
            // partial buffer is not padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            CommonUtil.Companion.PrintLogE("could not copy " + uri + ": " + e);
            return null;
        }
        return file.getAbsolutePath();
    }

    /** The column's value for the Uri, or null when the provider does not have it. */
    private static String queryColumn(Context context, Uri uri, String column) {
        // try-with-resources closes the cursor and skips the close when query returns null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // A provider may throw, for example on an unknown column; this counts as not having
            // it.
            return null;
        }
        return null;
    }
}
