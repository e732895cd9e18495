package app.inject;

import handlers.RetryCallback;
import suppliers.ValueSupplier;

/**
 * Forwards {@link #get()} to its delegate provider.
 */
public final class DelegateProvider implements f6.a_2 {

    public static final RetryCallback SIZE_CONFIG = new RetryCallback(26);
    public static final ValueSupplier BUFFER_CONFIG = new ValueSupplier(2);

    public volatile f6.a_2 delegate;
    public RetryCallback scope;

    @Override
    public final Object get() {
        // The delegate must be set before the first call, and every call is forwarded with no
        // caching of its own.
        return delegate.get();
    }

}
