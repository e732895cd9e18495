package app.inject;

import com.google.firebase.inject.Provider;

import handlers.RetryCallback;
import suppliers.ValueSupplier;

/**
 * Forwards {@link #get()} to its delegate provider.
 */
public final class DelegateProvider implements Provider {

    public static final RetryCallback SIZE_CONFIG = new RetryCallback(26);
    public static final ValueSupplier BUFFER_CONFIG = new ValueSupplier(2);

    public volatile Provider delegate;
    public RetryCallback scope;

    @Override
    public final Object get() {
        // The delegate must be set before the first call, and every call is forwarded with no
        // caching of its own.
        return delegate.get();
    }

}
