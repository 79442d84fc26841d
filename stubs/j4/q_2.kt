// Stand-in for Firestore's SQLiteIndexManager (Firestore is not served): the members the index backfill reads and calls.
package j4

import java.util.Queue

abstract class q_2 {
    /** Started. */
    @JvmField var h = false

    /** The next field indexes to backfill. */
    abstract val g: Queue<Any?>

    /** The user id. */
    @JvmField var c = ""

    /** The sequence number of the last backfill. */
    @JvmField var j = 0L

    abstract val a_3: app.runner.w_2

    /** The field indexes of a collection group. */
    abstract fun e(collectionGroup: String): Collection<Any?>

    /** The parent paths of a collection group. */
    abstract fun c(collectionGroup: String): List<Any?>

    abstract fun i(documents: DocumentsMap)

    abstract fun h(index: k4.a_2)

    companion object {
        /** The smallest offset among the indexes' states. */
        @JvmStatic
        fun f(indexes: Collection<Any?>): k4.b_2 =
            indexes.map { (it as k4.a_2).d.b }.reduce { min, offset -> if (offset.a(min) < 0) offset else min }
    }
}
