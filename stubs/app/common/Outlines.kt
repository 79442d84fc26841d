// Stand-in for an R8 outline in androidx.core's shortcut code: it takes the next registered shortcut
// listener, which is recorded as null, so the call on it fails with a NullPointerException.
package app.common

object Outlines {
    fun listenerError(iterator: Iterator<*>): Throwable {
        iterator.next()
        return NullPointerException("shortcut listener")
    }
}
