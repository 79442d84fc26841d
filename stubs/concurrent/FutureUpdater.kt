// Stand-in for the AbstractFuture helpers (package-private in concurrent-futures) that
// app.support.TaskDispatcher's kind 8 calls to complete a future.
package concurrent

import executors.FutureNode

object FutureUpdater {
    @JvmField val NULL: Any = Any()

    @JvmField val atomicHelper = Helper()

    class Helper {
        fun casValue(node: FutureNode<*>, expect: Any?, update: Any?): Boolean = synchronized(node) {
            if (node.value !== expect) return false
            node.value = update
            true
        }
    }

    fun complete(node: FutureNode<*>) {}
}
