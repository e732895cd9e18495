package app.inject;

/**
 * Gets the value of a provider once, when first needed, using double-checked locking.
 */
public final class LazyInstance implements f6.a_2 {
    public static final Object UNINITIALIZED = new Object();

    public volatile f6.a_2 provider;
    public volatile Object instance = UNINITIALIZED;

    public LazyInstance(f6.a_2 provider) {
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
