// Stand-in for the AndroidX Fragment (an AAR, not served) over the platform Fragment, with the members the app's fragments use.
package unnamed;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.OnPreAttachedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's fragment base over the platform Fragment. setupGrid runs once the view exists.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * -1 initializing, 0 attached, 1 created.
     */
    public int state = -1;
    public FragmentHost host;
    public boolean added;
    public boolean hidden;
    public boolean hasOptionsMenu;
    public List<OnPreAttachedListener> preAttachedListeners = new ArrayList<>();

    public void setupGrid(Bundle savedInstanceState) {
    }

    /**
     * Returns the FragmentHost wrapper, where AndroidX's requireHost returns the host object
     * itself.
     */
    public final FragmentHost requireHost() {
        if (host == null)
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return host;
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null)
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return context;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onAttach(Context context) {
        state = 0;
        host = new FragmentHost(getActivity());
        added = true;
        // Runs only when onAttach reaches here; AndroidX runs these listeners in performAttach,
        // before onAttach.
        for (OnPreAttachedListener listener : preAttachedListeners)
            listener.onPreAttached();
        preAttachedListeners.clear();
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = 1;
    }

    // Runs inside setContentView for <fragment> tags, before the activity's onCreate goes on.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupGrid(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        state = -1;
        host = null;
        added = false;
    }
}
