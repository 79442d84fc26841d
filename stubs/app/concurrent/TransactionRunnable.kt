// Stand-in for Room's internal runnable that runs a transaction block on the transaction executor's
// thread and hands the result to the waiting coroutine (not public in Room).
package app.concurrent

import app.cydevex.util.ConfigSource
import app.data.TransactionElement
import app.data.TransactionMarker
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resumeWithException

class TransactionRunnable<R>(
    private val continuation: CancellableContinuation<R>,
    private val database: ConfigSource,
    private val block: suspend CoroutineScope.() -> R,
    private val kind: Int,
    private val nested: Boolean,
) : Runnable {
    override fun run() {
        try {
            val result = runBlocking(TransactionMarker() + TransactionElement(null)) { block() }
            continuation.resumeWith(Result.success(result))
        } catch (t: Throwable) {
            continuation.resumeWithException(t)
        }
    }
}
