/*
 * Immutable pairing of a library name with a version string, used as a set element elsewhere.
 * Equality and hashing both look at the same two fields, so duplicate pairs collapse in a hash
 * set.
 */
package libraries;

/** Represents a client library's version. */
public final class LibraryVersion {

  public final String libraryName;
  public final String version;

  public LibraryVersion(String libraryName, String version) {
    this.libraryName = libraryName;
    // Only the version is checked here; the name is stored as given.
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LibraryVersion) {
      LibraryVersion other = (LibraryVersion) o;
      return (this.libraryName.equals(other.libraryName))
          && this.version.equals(other.version);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Mixes in each field's hash in turn by multiply-then-XOR, covering exactly the fields equals
    // compares.
    int h = 1;
    h *= 1000003;
    h ^= libraryName.hashCode();
    h *= 1000003;
    h ^= this.version.hashCode();
    return h;
  }

  @Override
  public final String toString() {
    return new StringBuilder()
        .append("LibraryVersion{libraryName=")
        .append(libraryName)
        .append(", version=")
        .append(version)
        .append("}")
        .toString();
  }
}
