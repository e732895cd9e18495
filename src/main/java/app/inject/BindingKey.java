/*
 * Pairs a Qualified key with a singleton flag as an immutable value, so two keys are equal only
 * when both the key and the flag match.
 */
package app.inject;

import com.google.firebase.components.Qualified;

public final class BindingKey {
    public final Qualified key;
    public final boolean singleton;

    public BindingKey(Qualified key, boolean singleton) {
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
        // Each field is folded in by multiplying by 1000003 and then XOR-ing, so equal keys always
        // get equal hashes.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= key.hashCode();
        h$ *= 1000003;
        h$ ^= Boolean.valueOf(singleton).hashCode();
        return h$;
    }
}
