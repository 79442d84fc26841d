/*
 * Defines a coroutine context element with a fixed label; equality and hashCode follow that label,
 * and toString prints it in CoroutineName form.
 */
package v5

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class A_2 : AbstractCoroutineContextElement(Key) {

    val b: String = "Room Invalidation Tracker Refresh"

    companion object Key : CoroutineContext.Key<A_2>

    override fun equals(other: Any?): Boolean {
        return (this === other) ||
            (other is A_2 && b == other.b)
    }

    override fun hashCode(): Int = b.hashCode()
    override fun toString(): String = "CoroutineName($b)"
}
