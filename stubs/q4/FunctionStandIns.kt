// Stand-ins for Firestore's util Function, Supplier, background queue and async queue (Firestore is not served), as app.account.CallbackDispatcher implements and calls them.
package q4

fun interface q_2 {
    fun apply(input: Any?): Any
}

fun interface r_2 {
    fun get(): Any
}

/** The background queue that overlay rows are decoded on; [a] waits for the queued work. */
class j {
    private val pending = ArrayList<Runnable>()

    fun b(task: Runnable) {
        pending.add(task)
    }

    fun a() {
        pending.forEach { it.run() }
        pending.clear()
    }
}

abstract class f_2

object t_2 {
    @JvmField val a = java.util.Random()
}
