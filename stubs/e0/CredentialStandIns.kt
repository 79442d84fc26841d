// Stand-ins for androidx.credentials' Play-services controllers (internal to the library) whose
// error callbacks R8 merged into app.support.ReceiverLambda (kind 6): the controller's executor
// and the task that reports the error on it.
package e0

import java.util.concurrent.Executor

abstract class c_2 {
    abstract fun e(): Executor
    abstract fun onError(error: Y.e_2)
}

class a_2(private val holder: c_2, private val error: Y.e_2, private val kind: Int) : Runnable {
    override fun run() = holder.onError(error)
}
