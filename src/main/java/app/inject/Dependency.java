/*
 * Describes one dependency as a Qualified interface plus two int codes, type and injection, and
 * compares and hashes by all three. toString spells the codes out: type 1 is required, 0 is
 * optional and any other value is set; injection 0 is direct, 1 is provider and 2 is deferred.
 */
package app.inject;

import com.google.firebase.components.Qualified;

/**
 * Describes a dependency on an interface, together with its type and kind of injection.
 */
public final class Dependency {
    public final Qualified anInterface;
    public final int type;
    public final int injection;

    /**
     * The class argument comes last here and is wrapped with Qualified.unqualified, unlike the
     * three-argument constructor, which takes the Qualified first.
     */
    public Dependency(int type, int injection, Class iface) {
        this(Qualified.unqualified(iface), type, injection);
    }

    /** A required, direct dependency. */
    public static Dependency of(Class iface) {
        return new Dependency(1, 0, iface);
    }

    public Dependency(Qualified anInterface, int type, int injection) {
        this.anInterface = anInterface;
        this.type = type;
        this.injection = injection;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Dependency)) {
            return false;
        }
        Dependency dep = (Dependency) obj;
        return anInterface.equals(dep.anInterface) && type == dep.type && injection == dep.injection;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= anInterface.hashCode();
        h$ *= 1000003;
        h$ ^= type;
        h$ *= 1000003;
        h$ ^= injection;
        return h$;
    }

    @Override
    public final String toString() {
        // Any type other than 1 or 0 prints as "set", for example 2.
        String typeString = type == 1 ? "required" : type == 0 ? "optional" : "set";
        String injectionString;
        switch (injection) {
            case 0:
                injectionString = "direct";
                break;
            case 1:
                injectionString = "provider";
                break;
            case 2:
                injectionString = "deferred";
                break;
            // An injection code outside 0 to 2 makes toString throw instead of returning a string.
            default:
                throw new AssertionError("Unsupported injection: " + injection);
        }

        return "Dependency{"
                + "anInterface="
                + anInterface
                + ", type="
                + typeString
                + ", injection="
                + injectionString
                + "}";
    }
}
