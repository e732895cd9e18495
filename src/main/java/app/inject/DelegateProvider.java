/*
 * Forwards every get() to whichever provider sits in the delegate field at call time, so that
 * field must be set before the first call.
 */
package app.inject;

import com.google.firebase.inject.Provider;

/**
 * Forwards {@link #get()} to its delegate provider.
 */
public final class DelegateProvider implements Provider {

    public static final NoOpHandler NOOP_HANDLER = new NoOpHandler(26);
    public static final NullSupplier EMPTY_PROVIDER = new NullSupplier(2);

    public volatile Provider delegate;
    public NoOpHandler handler;

    @Override
    public final Object get() {
        return delegate.get();
    }

}
