// Stand-ins for library internals that DispatchTask's library branches (ids 0-28, merged in by R8)
// reach and that no served library makes public; plain types with the members those branches use.
package rpc

class Worker(private val queue: java.util.Queue<Runnable>) {
    fun drain() {
        while (true) (queue.poll() ?: return).run()
    }
}
