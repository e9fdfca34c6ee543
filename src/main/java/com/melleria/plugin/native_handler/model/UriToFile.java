/*
 * Copies the content behind a URI into a temporary file of the app's cache and answers its path;
 * clearTemporary deletes those files. The copying runs off the main thread.
 */
package com.melleria.plugin.native_handler.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UriToFile {
    private final Context context;

    public UriToFile(Context context) {
        this.context = context;
    }

    /**
     * Every copy lives under cache/uri_to_file, so clearTemporary can remove them all with one
     * recursive delete.
     */
    private File temporaryDir() {
        return new File(context.getCacheDir(), "uri_to_file");
    }

    /**
     * The argument check answers at once on the caller's thread, and the copy runs on a new
     * thread. Replies reach Dart on the main thread through the wrapper.
     */
    public void convertFromUri(MethodResultWrapper result, String uriString) {
        if (uriString == null || uriString.isEmpty()) {
            result.error("INVALID_ARGUMENT", "uriString is required", null);
            return;
        }
        new Thread(() -> {
            try {
                Uri uri = Uri.parse(uriString);
                // The last path segment is the fallback name and may be null.
                String name = uri.getLastPathSegment();
                // Asks the provider for a display name. A null cursor, an empty cursor or a null
                // value keeps the fallback name.
                try (Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                        name = cursor.getString(0);
                    }
                } catch (Exception ignored) {
                    // No provider answers for this URI, so the last path segment names the file.
                }
                // Each call gets its own directory named by System.nanoTime(), so two files with
                // the same display name do not overwrite each other.
                File dir = new File(temporaryDir(), String.valueOf(System.nanoTime()));
                dir.mkdirs();
                // getName keeps only the last part of the name. For example, "a/b/report.pdf"
                // gives "report.pdf", so the file stays inside dir. A null name becomes "file".
                File file = new File(dir, name == null ? "file" : new File(name).getName());
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    // openInputStream can return null. This turns that case into an exception,
                    // which the outer catch answers as URI_ERROR.
                    if (in == null) throw new java.io.FileNotFoundException(uriString);
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KiB chunks until read returns -1.
                    for (int count; (count = in.read(buffer)) != -1; ) out.write(buffer, 0, count);
                }
                result.success(file.getAbsolutePath());
            } catch (Exception e) {
                // Any failure, from opening the stream to writing the file, answers URI_ERROR with
                // the exception's message.
                result.error("URI_ERROR", e.getMessage(), null);
            }
        }).start();
    }

    public void clearTemporary(MethodResultWrapper result) {
        // Deletion also runs off the main thread and answers true or false.
        new Thread(() -> result.success(delete(temporaryDir()))).start();
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        // Children are deleted depth-first, since File.delete fails on a directory that is not
        // empty. A missing path also counts as true, so clearing before any copy answers true.
        return file.delete() || !file.exists();
    }
}
