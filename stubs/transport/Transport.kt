// Stand-ins for library internals that DispatchTask's library branches (ids 0-28, merged in by R8)
// reach and that no served library makes public; plain types with the members those branches use.
package transport

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicLong
import java.util.logging.Logger
import rpc.CallStatus

class Counter(@JvmField var count: Long, private val limit: Long, private val onFlush: Runnable) {
    fun isDone(): Boolean = count >= limit
    fun flush() = onFlush.run()
}

class Backoff(@JvmField val name: String, @JvmField val value: AtomicLong) {
    companion object {
        @JvmField val LOGGER: Logger = Logger.getLogger(Backoff::class.java.name)
    }
}

fun interface Cancellable {
    fun cancel()
}

fun interface TransportListener {
    fun fail(status: CallStatus)
}

class Transport(@JvmField val pending: Cancellable, @JvmField var active: Boolean, @JvmField val scheduler: Runnable, private val onShutdown: Runnable) {
    fun shutdown() = onShutdown.run()

    companion object {
        @JvmField val CLOSED_STATUS: CallStatus = CallStatus.UNAVAILABLE.withDescription("transport closed")
    }
}


class SubchannelTask(private val subchannel: SubchannelImpl, private val status: CallStatus, private val kind: Int) : Runnable {
    override fun run() {
        subchannel.listener?.fail(status)
    }
}

class ChannelHolder(@JvmField val channel: Channel) {
    fun interface Channel {
        fun reset()
    }
}

class ServiceHolder(@JvmField val service: Service) {
    fun interface Service {
        fun stop()
    }
}

class SubchannelHolder(@JvmField val channel: Any)

class ValueHolder(@JvmField val value: Any)

class UsageSummary(@JvmField val transport: Transport)

class TransportHolder(@JvmField val subchannel: SubchannelImpl)

class Retry(@JvmField var pending: Any?, @JvmField val timer: Timer, private val onStart: Runnable) {
    fun interface Timer {
        fun isRunning(): Boolean
    }

    fun start() = onStart.run()
}

class Wrapper(@JvmField val inner: Any)

class Loader(@JvmField var cancelled: Boolean, @JvmField val callback: Callback, private val onRegister: (Any?) -> Unit) {
    fun interface Callback {
        fun fire()
    }

    fun register(data: Any?) = onRegister(data)
}

class LoaderTask(@JvmField val holder: Holder, @JvmField val data: Any?) {
    class Holder(@JvmField val loader: Any)
}

fun interface Prober {
    fun probe()
}
