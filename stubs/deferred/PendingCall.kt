// Stand-in for a library's deferred call (a receiver and the argument it is handed later); its
// library (merged in by R8 as app.process.DeferredAction 4) is not identified among the served ones.
package deferred

class PendingCall(@JvmField val receiver: Receiver, @JvmField val argument: Any?) {
    fun interface Receiver {
        fun handle(argument: Any?): Any?
    }
}
