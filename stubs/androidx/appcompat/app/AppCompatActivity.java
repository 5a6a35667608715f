// Stand-in for AndroidX AppCompatActivity: the platform Activity under the AndroidX member names the app calls.
package androidx.appcompat.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {

    private ActionBar actionBar;
    private final SparseArray<ActivityResultLauncher.Callback> resultCallbacks = new SparseArray<>();
    private int nextRequestCode = 0x100;

    public AppCompatActivity getDelegate() {
        return this;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        actionBar = null;
    }

    public ActionBar getSupportActionBar() {
        if (actionBar == null && getActionBar() != null) {
            actionBar = new ActionBar(getActionBar());
        }
        return actionBar;
    }

    /**
     * Returns the activity itself, not a FragmentManager as AndroidX does.
     */
    public AppCompatActivity getSupportFragmentManager() {
        return this;
    }

    public Fragment findFragmentById(int id) {
        return getFragmentManager().findFragmentById(id);
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }

    // registerForActivityResult(contract, callback): called in onCreate in a fixed order, so the
    // request codes match again after the activity is recreated.
    public ActivityResultLauncher registerForActivityResult(Object contract, ActivityResultLauncher.Callback callback) {
        // Has no lifecycle check, unlike AndroidX, which throws once the activity is started;
        // results bypass ActivityResultRegistry.
        int requestCode = nextRequestCode++;
        resultCallbacks.put(requestCode, callback);
        return new ActivityResultLauncher(this, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultLauncher.Callback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            callback.onResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
