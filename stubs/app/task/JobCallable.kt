// Stand-in for androidx.loader's package-private ModernAsyncTask worker (ModernAsyncTask$1): the Callable behind the TaskFuture of app.task.BackgroundTask (a load task merged in by R8); kind 0 is the worker.
package app.task

import android.os.Binder
import android.os.Process
import java.util.concurrent.Callable

class JobCallable(private val task: BackgroundTask, @Suppress("UNUSED_PARAMETER") kind: Int) : Callable<Any?> {
    override fun call(): Any? {
        task.finished.set(true)
        val result: Any? = null
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            task.waitForCompletion()
            Binder.flushPendingCommands()
        } catch (e: Throwable) {
            task.cancelled.set(true)
            throw e
        } finally {
            task.postResult(result)
        }
        return result
    }
}
