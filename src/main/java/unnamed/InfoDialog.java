/*
 * Builds an about dialog titled with the app's label, with the version name from the package
 * manager as its message; callers show the public dialog field.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

/**
 * About the app: its label and version.
 */
public class InfoDialog {

    public final AlertDialog dialog;

    public InfoDialog(Activity activity) {
        PackageManager manager = activity.getPackageManager();
        // Stays empty when the package lookup fails, so the dialog still builds, with a blank
        // message.
        String version = "";
        try {
            version = manager.getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getApplicationInfo().loadLabel(manager))
                .setMessage(version)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
