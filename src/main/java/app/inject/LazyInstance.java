package app.inject;

import com.google.firebase.inject.Provider;

/**
 * Gets the value of a provider once, when first needed, using double-checked locking.
 */
public final class LazyInstance implements Provider {
    public static final Object UNINITIALIZED = new Object();

    public volatile Provider provider;
    public volatile Object instance = UNINITIALIZED;

    public LazyInstance(Provider provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        // The volatile field is read once per path. A null returned by the provider is also
        // stored, because only UNINITIALIZED triggers a call, so the provider runs at most once.
        Object inst = instance;
        if (inst == UNINITIALIZED) {
            synchronized (this) {
                inst = instance;
                if (inst == UNINITIALIZED) {
                    // invoke the factory
                    inst = provider.get();
                    instance = inst;
                    // ensure that any other calls to get() use `instance` and never `provider`
                    provider = null;
                }
            }
        }
        return inst;
    }
}
