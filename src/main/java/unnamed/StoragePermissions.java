/*
 * Picks the image permissions for the running SDK, checks that all of them are granted, and asks
 * for them with request code 3.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The storage permissions that pictures need; ConnectorActivity.onRequestPermissionsResult answers
 * request code 3.
 */
public final class StoragePermissions {
    /**
     * From TIRAMISU on, images need READ_MEDIA_IMAGES only; older versions need external storage
     * read and write.
     */
    public static final String[] PERMS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean isGranted(Context context) {
        // Before Android M permissions are granted at install, so the check passes and request
        // does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // One missing permission is enough to return false.
        for (String permission : PERMS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void request(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(PERMS, 3);
        }
    }
}
