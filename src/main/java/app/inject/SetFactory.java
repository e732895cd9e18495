package app.inject;

import j$.util.DesugarCollections;
import j$.util.concurrent.ConcurrentHashMap;

import java.util.Collections;
import java.util.Set;

/** Lazily collects the values of its providers into a set. */
public final class SetFactory implements f6.a_2 {
    public volatile Set instances;

    public volatile Set providers;

    /**
     * Called only from get(), under the lock and after instances is created. It nulls providers
     * afterwards, so it cannot run twice.
     */
    @SuppressWarnings("unchecked")
    public final synchronized void drainProviders() {
        for (f6.a_2 provider : (Set<f6.a_2>) providers) {
            instances.add(provider.get());
        }
        providers = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Object get() {
        if (instances == null) {
            synchronized (this) {
                if (instances == null) {
                    instances = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    drainProviders();
                }
            }
        }
        // Callers get a read-only view, while the backing set stays concurrent.
        return DesugarCollections.unmodifiableSet(instances);
    }
}
