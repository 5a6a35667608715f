// Stand-in for the AndroidX Fragment pre-attach listener (obfuscated as "k") that registerForActivityResult leaves.
package androidx.fragment.app;

import java.util.concurrent.atomic.AtomicReference;

import unnamed.BaseFragment;
import unnamed.ContractHelper;
import unnamed.RegistryProvider;
import unnamed.ResultContract;

public class k {

    public final RegistryProvider registryProvider;
    public final AtomicReference<Object> reference;
    public final ResultContract contract;
    public final ContractHelper callback;

    public k(BaseFragment fragment, RegistryProvider registryProvider, AtomicReference<Object> reference,
             ResultContract contract, ContractHelper callback) {
        this.registryProvider = registryProvider;
        this.reference = reference;
        this.contract = contract;
        this.callback = callback;
    }

    // onPreAttached(): registers with the host activity and keeps the launcher
    public void a() {
        reference.set(registryProvider.get().q(callback, contract));
    }
}
