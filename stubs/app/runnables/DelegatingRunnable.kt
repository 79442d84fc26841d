// Stand-in for the credentials bridge's callback runnable (restricted in the library): it reports
// to the callback on the executor that runs it (SwitchableAction 3).
package app.runnables

import app.tasks.ResultCallback

class DelegatingRunnable(private val callback: ResultCallback, private val kind: Int) : Runnable {
    override fun run() = callback.onResult()
}
