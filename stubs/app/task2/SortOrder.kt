// Stand-in for Firestore's OnlineStateTracker (Firestore is not served), the decompiled build's
// app.task2.SortOrder: the online-state timer that app.task2.TaskRunnable's kind 0 fires.
package app.task2

import android.util.Log

class SortOrder {
    @JvmField var timeoutTask: Any? = null
    @JvmField var state = 0

    fun logWarning(message: String) { Log.w("OnlineStateTracker", message) }
    fun transitionTo(newState: Int) { state = newState }
}
