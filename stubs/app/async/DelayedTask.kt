// Stand-in for Firestore's AsyncQueue.DelayedTask (Firestore is not served), run by
// app.task2.TaskRunnable (kind 2).
package app.async

import java.util.concurrent.ScheduledFuture

class DelayedTask(@JvmField val queue: Any, @JvmField val action: Runnable) {
    @JvmField var future: ScheduledFuture<*>? = null
    fun markDone() { future = null }
}
