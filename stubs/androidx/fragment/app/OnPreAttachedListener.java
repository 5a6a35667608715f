// Stand-in for the AndroidX Fragment.OnPreAttachedListener that registerForActivityResult leaves.
package androidx.fragment.app;

import java.util.concurrent.atomic.AtomicReference;

import unnamed.BaseFragment;
import unnamed.ContractHelper;
import unnamed.RegistryProvider;
import unnamed.ResultContract;

public class OnPreAttachedListener {

    public final RegistryProvider registryProvider;
    public final AtomicReference<Object> reference;
    public final ResultContract contract;
    public final ContractHelper callback;

    /**
     * Ignores fragment, whereas AndroidX builds its registry key from the fragment.
     */
    public OnPreAttachedListener(BaseFragment fragment, RegistryProvider registryProvider, AtomicReference<Object> reference,
             ResultContract contract, ContractHelper callback) {
        this.registryProvider = registryProvider;
        this.reference = reference;
        this.contract = contract;
        this.callback = callback;
    }

    // registers with the host activity and keeps the launcher
    public void onPreAttached() {
        reference.set(registryProvider.get().registerForActivityResult(contract, callback));
    }
}
