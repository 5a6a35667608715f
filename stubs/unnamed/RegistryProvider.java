// Stand-in for the AndroidX provider of the fragment's ActivityResultRegistry: the host activity.
package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Gives the fragment's host activity, which registers the activity result callbacks.
 */
public class RegistryProvider {

    public final BaseFragment fragment;

    public RegistryProvider(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public final AppCompatActivity get() {
        // Null when detached; AndroidX goes through requireActivity and throws.
        return (AppCompatActivity) fragment.getActivity();
    }
}
