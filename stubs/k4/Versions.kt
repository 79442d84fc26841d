// Stand-ins for Firestore's SnapshotVersion and its Timestamp (Firestore is not served): seconds and nanoseconds of a read time.
package k4

class Timestamp(@JvmField val a: Long, @JvmField val b: Int)

class SnapshotVersion(@JvmField val a: Timestamp) {
    companion object {
        @JvmField val NONE = SnapshotVersion(Timestamp(0, 0))
    }
}
