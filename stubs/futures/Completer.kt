// Stand-in for CallbackToFutureAdapter.Completer's internals reached by app.support.TaskDispatcher (kind 8).
package futures

import executors.FutureNode

class Completer<T>(@JvmField val future: FutureNode<T>) {
    var exception: Throwable? = null
        private set

    fun setException(e: Throwable): Boolean {
        exception = e
        return true
    }
}
