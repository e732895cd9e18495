package suppliers;

import com.google.firebase.inject.Provider;

/** Merged suppliers switched by kind; the only kind created is 2 (app.inject.DelegateProvider), which supplies null. */
public final class ValueSupplier implements Provider {
    public final int kind;

    public ValueSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        return null;
    }
}
