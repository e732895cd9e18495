package encoding;

/** Describes a field by its name. */
public final class Clock {
    public final String name;

    public Clock(String name) {
        this.name = name;
    }
}
