// Stand-in for the AndroidX ActivityResultLauncher over the platform's startActivityForResult.
package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity for the result that the host activity hands to the callback registered under
 * the same request code.
 */
public class ActivityResultLauncher {

    public interface Callback {
        void onResult(int resultCode, Intent data);
    }

    public final Activity activity;
    public final int requestCode;

    public ActivityResultLauncher(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void launch(Intent intent) {
        activity.startActivityForResult(intent, requestCode);
    }
}
