// Stand-in for the AndroidX launcher that a fragment's registerForActivityResult returns before it is attached.
package unnamed;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A fragment's launcher; the real one is set in the reference once the fragment is attached.
 */
public class ResultHolder extends ActivityResultLauncher {

    public final AtomicReference reference;

    public ResultHolder(AtomicReference reference) {
        super(null, 0);
        this.reference = reference;
    }

    /**
     * Only this launch forwards; AndroidX's launcher also forwards unregister and launch with
     * options.
     */
    @Override
    public final void launch(Intent intent) {
        ActivityResultLauncher launcher = (ActivityResultLauncher) reference.get();
        if (launcher == null)
            throw new IllegalStateException("Operation cannot be started before fragment is in created state");
        launcher.launch(intent);
    }
}
