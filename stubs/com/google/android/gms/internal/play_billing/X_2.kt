// Stand-in for the merged Runnable that app.task.BackgroundTask posts to the main thread (kind 2, ModernAsyncTask's finish): the result goes to the loader, or to its onCanceled when the task was cancelled, and the task is marked finished.
package com.google.android.gms.internal.play_billing

import androidx.loader.content.AsyncTaskLoader
import app.task.BackgroundTask

@Suppress("UNUSED_PARAMETER")
class X_2(kind: Int, private val task: BackgroundTask, private val result: Any?, flag: Boolean) : Runnable {
    override fun run() {
        @Suppress("UNCHECKED_CAST")
        val loader = task.job.loader as AsyncTaskLoader<Any?>
        if (task.cancelled.get()) loader.onCanceled(result) else loader.deliverResult(result)
        task.state = 3
    }
}
