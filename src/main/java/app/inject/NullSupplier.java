package app.inject;

import com.google.firebase.inject.Provider;

/** A provider that supplies null (DelegateProvider makes one, with kind 2). */
public final class NullSupplier implements Provider {
    public final int kind;

    public NullSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        return null;
    }
}
