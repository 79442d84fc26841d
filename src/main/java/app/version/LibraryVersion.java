/*
 * Immutable value that holds a library name and a version, with equality and hashing over both
 * fields. The name may be null and is compared null-safely. A null version is rejected in the
 * constructor, so equals and hashCode can call methods on version directly.
 */
package app.version;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        if (version == null) throw new NullPointerException("Null version");
        this.version = version;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("LibraryVersion{libraryName=");
        sb.append(libraryName);
        sb.append(", version=");
        return sb.append(version).append("}").toString();
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (object instanceof LibraryVersion) {
            LibraryVersion other = (LibraryVersion) object;
            return (libraryName == null ? other.libraryName == null : libraryName.equals(other.libraryName))
                    && version.equals(other.version);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The two field hashes are combined with XOR and multiplication by 1000003, and a null
        // name contributes 0.
        return (((libraryName == null ? 0 : libraryName.hashCode()) ^ 1000003) * 1000003) ^ version.hashCode();
    }
}
