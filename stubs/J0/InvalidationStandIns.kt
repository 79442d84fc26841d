// Stand-in for Room's invalidation-tracker internals (not public in Room) read by app.changelog.DispatchFunction kind 1: tracker, observer wrapper, multi-instance client.
package J0

import androidx.room.IMultiInstanceInvalidationService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

/** The tracker's observer map ([d]) and the lock that guards it ([e]). */
class i {
    @JvmField val d = LinkedHashMap<Any, ObserverWrapper>()
    @JvmField val e = ReentrantLock()
}

/** An observer ([a]) with its table ids ([b]) and names ([c]); [d] is the one-table set. */
class ObserverWrapper(@JvmField val a: Observer, @JvmField val b: IntArray, @JvmField val c: Array<String>) {
    @JvmField val d: Set<String> = if (c.size == 1) setOf(c[0]) else emptySet()
}

/** An observer bound to its owner ([c]), the multi-instance client for a remote one. */
class Observer(@JvmField val c: Any?)

/** The multi-instance client: stopped flag ([e]), client id ([f]) and the bound service ([g]). */
class m_2 {
    @JvmField val e = AtomicBoolean(false)
    @JvmField var f = 0
    @JvmField var g: IMultiInstanceInvalidationService? = null
}
