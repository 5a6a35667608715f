// Stand-in for the AndroidX Fragment (an AAR, not served) over the platform Fragment, under the member names the app's fragments call.
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.OnPreAttachedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's fragment base over the platform Fragment. The lifecycle callbacks forward to the
 * names the fragments override.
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
    public boolean called;
    public List<OnPreAttachedListener> preAttachedListeners = new ArrayList<>();

    public void attachContextStorage(Context context) {
    }

    public void attachActivityStorage(Activity activity) {
    }

    public void initState(Bundle savedInstanceState) {
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void setupGrid(Bundle savedInstanceState) {
    }

    public void markStarted() {
        called = true;
    }

    public void markResumed() {
        called = true;
    }

    public void dismissDialogs(Bundle outState) {
    }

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
        for (OnPreAttachedListener listener : preAttachedListeners)
            listener.onPreAttached();
        preAttachedListeners.clear();
        super.onAttach(context);
        attachContextStorage(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachActivityStorage(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initState(savedInstanceState);
        state = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    // Runs inside setContentView for <fragment> tags, before the activity's onCreate goes on.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupGrid(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        markStarted();
    }

    @Override
    public void onResume() {
        super.onResume();
        markResumed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        dismissDialogs(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        state = -1;
        host = null;
        added = false;
    }
}
