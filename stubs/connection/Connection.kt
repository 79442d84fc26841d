// Stand-ins for library internals that DispatchTask's library branches (ids 0-28, merged in by R8)
// reach and that no served library makes public; plain types with the members those branches use.
package connection

import java.net.Socket
import java.util.concurrent.Executor
import stream.DataBuffer
import stream.WriteTimeoutSink
import transport.Counter

class Connection(@JvmField val executor: Executor, @JvmField val flushTask: Runnable, private val onFlush: Runnable, private val onFail: (Throwable) -> Unit) {
    @JvmField val lock = Any()
    @JvmField var maxStreams = 0

    fun flush() = onFlush.run()
    fun fail(error: Throwable) = onFail(error)
}

class Pump(@JvmField val connection: Connection, @JvmField val sink: WriteTimeoutSink?, @JvmField val buffer: DataBuffer, @JvmField val socket: Socket?)

class SyncTask(@JvmField val counter: Counter, private val onFail: (Throwable) -> Unit) {
    fun fail(error: Throwable) = onFail(error)
}
