/*
 * Turns a set of library versions into one string of name/version pairs. The string is built once
 * at construction. describeLibraries then appends the libraries reported by the registry whenever
 * the registry's set is non-empty.
 */
package libraries;

import java.util.Collections;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** Joins {@link LibraryVersion}s into a space-separated list of name/version pairs. */
public final class LibraryVersionSet {
    public final String serializedLibraries;
    public final LibraryRegistry registry;

    public LibraryVersionSet(Set<LibraryVersion> libraries, LibraryRegistry registry) {
        this.serializedLibraries = joinLibraries(libraries);
        this.registry = registry;
   }

    /**
     * Entries follow the set's iterator order, e.g. {a/1, b/2} gives "a/1 b/2", and an empty set
     * gives an empty string.
     */
    public static String joinLibraries(Set<LibraryVersion> libraries) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<LibraryVersion> iterator = libraries.iterator(); iterator.hasNext(); ) {
            LibraryVersion libraryVersion = iterator.next();
            builder.append(libraryVersion.libraryName);
            builder.append('/');
            builder.append(libraryVersion.version);
            // The space goes in only when another entry follows, so the result has no trailing
            // separator.
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    /**
     * Returns the joined libraries of this set, followed by those held by the registry
     * when it has any.
     */
    public final String describeLibraries() {
        String libs = serializedLibraries;
        LibraryRegistry r = this.registry;
        Set<LibraryVersion> extras;
        // Takes the registry set's own lock while wrapping it; the emptiness check after this
        // block reads through the wrapper.
        synchronized ((HashSet) r.registeredVersions) {
            extras = Collections.unmodifiableSet((HashSet) r.registeredVersions);
        }
        if (extras.isEmpty()) {
            return libs;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(libs);
        // Separates this set's pairs from the registry's, e.g. "a/1" plus registry libraries {c/3}
        // gives "a/1 c/3".
        sb.append(" ");
        sb.append(joinLibraries(r.getLibraries()));
        return sb.toString();
    }
}
