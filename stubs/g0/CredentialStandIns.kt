// Stand-ins for androidx.credentials' Play-services controllers (internal to the library) whose
// error callbacks R8 merged into app.support.ReceiverLambda (kind 10).
package g0

import java.util.concurrent.Executor

abstract class b_2 {
    abstract fun f(): Executor
    abstract fun onError(error: Y.e_2)
}

class a_2(private val holder: b_2, private val error: Y.e_2, private val kind: Int) : Runnable {
    override fun run() = holder.onError(error)
}
