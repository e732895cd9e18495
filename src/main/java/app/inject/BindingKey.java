package app.inject;

import app.inject.p_2;

/**
 * Two keys are equal only when both the wrapped key and the singleton flag match, and hashCode
 * mixes exactly those two fields.
 */
public final class BindingKey {
    public final p_2 key;
    public final boolean singleton;

    public BindingKey(p_2 key, boolean singleton) {
        this.key = key;
        this.singleton = singleton;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof BindingKey)) {
            return false;
        }
        BindingKey privObj = (BindingKey) obj;
        return privObj.key.equals(key) && privObj.singleton == singleton;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= key.hashCode();
        h$ *= 1000003;
        h$ ^= Boolean.valueOf(singleton).hashCode();
        return h$;
    }
}
