/*
 * Content provider that maps a content URI back to the file path it carries and opens that file
 * read-only. uriFor builds these URIs under the package name plus ".images". The MIME type comes
 * from the URI's file extension. Query, insert, delete and update are not supported and return
 * null or 0.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the app's pictures read-only as content URIs, so that a viewer app may open them
 * (file URIs may not leave the app). Not exported: a viewer reads only the URI it is granted.
 */
public final class ImageFileProvider extends ContentProvider {

    public static Uri uriFor(Context context, File file) {
        // The file's absolute path becomes the URI path unchanged, so the path /cache/a.png yields
        // a URI path of /cache/a.png.
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".images")
                .path(file.getAbsolutePath()).build();
    }

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final String getType(Uri uri) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        // An unknown extension falls back to the generic image type.
        return type != null ? type : "image/*";
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is not consulted; the descriptor is always opened read-only.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
