// Stand-ins for Datatransport runtime internals (package-private in the library) used by
// app.support.TaskDispatcher (kind 13): a prioritised transport context and the runtime's uploader.
package runtime

import delivery.Priority

abstract class PriorityTransport {
    abstract fun withPriority(priority: Priority): PriorityTransport
}

class TransportRuntime private constructor() {
    val uploader = Uploader()

    class Uploader {
        fun upload(transport: PriorityTransport, attempt: Int) {}
    }

    companion object {
        private val instance = TransportRuntime()
        @JvmStatic fun getInstance(): TransportRuntime = instance
    }
}
