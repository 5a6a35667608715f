/*
 * Resolves a picture URI to a readable local File for sending. A file URI is checked and returned
 * directly. Any other URI is first queried for its display name, then its content is streamed into
 * a new folder under the cache directory.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.evtalor.quickchat.ChatActivity;

/**
 * Turns a picked or shared picture into a file that can be read and sent: a file URI is used as
 * it is, other content is copied into the cache, under its display name.
 */
public final class ImageFileLoader {
    public final ChatActivity activity;

    public ImageFileLoader(ChatActivity activity) {
        this.activity = activity;
    }

    public final File load(Uri uri) throws Exception {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (!file.canRead()) {
                throw new FileNotFoundException(file.getPath());
            }
            return file;
        }
        String name = null;
        // The query may return null or no rows, and in either case the name stays null.
        try (Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (name == null || name.isEmpty()) {
            // Fallback name used when the provider supplies none.
            name = "image.jpg";
        }
        // One folder per copy, so an upload in progress keeps its file.
        File directory = new File(activity.getCacheDir(), "upload-" + System.nanoTime());
        directory.mkdirs();
        // Only the last path segment of the display name is kept, so "a/b.jpg" becomes "b.jpg"
        // inside the folder.
        File file = new File(directory, new File(name).getName());
        try (InputStream input = activity.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(file)) {
            if (input == null) {
                throw new FileNotFoundException(uri.toString());
            }
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8192-byte chunks until read returns no more bytes.
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
        }
        return file;
    }
}
