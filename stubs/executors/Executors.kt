// Stand-ins for firebase-common's background-executor internals (package-private there) used by
// app.support.TaskDispatcher (kinds 7, 8): a prioritised task and a settable future.
package executors

import android.os.StrictMode

class PriorityTask(@JvmField val priority: Int, @JvmField val threadPolicy: StrictMode.ThreadPolicy?)

class FutureNode<T> {
    @Volatile @JvmField var value: Any? = null
}
