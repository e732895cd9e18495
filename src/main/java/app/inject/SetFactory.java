/*
 * Builds one set from the values of a set of providers on the first get(), then returns a
 * read-only view of that set on every call. The providers field must be assigned before that first
 * call, and it is cleared to null once drained.
 */
package app.inject;

import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Lazily collects the values of its providers into a set. */
public final class SetFactory implements Provider {
    public volatile Set instances;

    public volatile Set providers;

    @SuppressWarnings("unchecked")
    public final synchronized void drainProviders() {
        for (Provider provider : (Set<Provider>) providers) {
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
                    // The concurrent set is created and filled while the lock is held, so the
                    // providers are drained only once.
                    instances = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    drainProviders();
                }
            }
        }
        // Callers get an unmodifiable view, so they cannot add to the collected values.
        return Collections.unmodifiableSet(instances);
    }
}
