// Stand-in for the AndroidX fragment host (mHost) that requireHost() returns: the host activity.
package unnamed;

import android.app.Activity;

/**
 * A fragment's host activity. Ready means connected to the chat server.
 */
public class FragmentHost {

    public final Activity activity;

    public FragmentHost(Activity activity) {
        this.activity = activity;
    }

    public final void invalidateOptionsMenu() {
        activity.invalidateOptionsMenu();
    }

    public final boolean isReady() {
        // Throws ClassCastException unless the activity implements ConnectorHost.
        return ((ConnectorHost) activity).isReady();
    }
}
