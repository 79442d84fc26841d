// Stand-in for Firestore's LocalStore (Firestore is not served): its index manager and local documents view,
// and the members that its releaseTarget body, merged into app.support.ActionRunnable (kind 4), reaches.
package j4

import app.runner.TargetData
import model.DocumentKey

class f_2 {
    lateinit var b: q_2
    lateinit var f: LocalDocumentsView
    /** Target data by target id. */
    @JvmField val j = HashMap<Int, TargetData>()
    /** Target id by target. */
    @JvmField val k = HashMap<Any?, Int>()
    /** Local view references. */
    @JvmField val h = References()
    @JvmField val a = Persistence()

    class References {
        @JvmField val byTarget = HashMap<Int, MutableSet<DocumentKey>>()
        /** Removes and returns the keys referenced by [targetId]. */
        fun r(targetId: Int): Set<DocumentKey> = byTarget.remove(targetId).orEmpty()
    }

    class Persistence {
        @JvmField val c = TargetCache()
        private val delegate = ReferenceDelegate(this)
        fun f(): ReferenceDelegate = delegate
    }

    class ReferenceDelegate(@JvmField val a: Persistence) {
        @JvmField var sequenceNumber = 0L
        @JvmField val orphaned = HashSet<DocumentKey>()
        fun a(): Long = sequenceNumber
        fun b(key: DocumentKey) { orphaned += key }
    }

    class TargetCache {
        @JvmField val targets = HashMap<Int, TargetData>()
        fun e(data: TargetData) { targets[data.targetId] = data }
    }
}
