// Stand-ins for okio's non-public socket helpers that util.CydevexHelpers.socketSink/socketSource
// (okio code merged in by R8) build on: the logger holder, the socket timeout that closes the socket,
// and the stream sink and source, each either on a stream or wrapped by the timeout.
package O5

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level
import java.util.logging.Logger
import okio.AsyncTimeout
import okio.Buffer
import okio.Sink
import okio.Source
import okio.Timeout

object g_2 {
    @JvmField
    val a: Logger = Logger.getLogger("okio.Okio")
}

/** Closes the socket when an operation runs past its deadline. */
class n_2(private val socket: Socket) : AsyncTimeout() {
    override fun newTimeoutException(cause: IOException?): IOException =
        SocketTimeoutException("timeout").apply { if (cause != null) initCause(cause) }

    override fun timedOut() {
        try {
            socket.close()
        } catch (e: Exception) {
            g_2.a.log(Level.WARNING, "Failed to close timed out socket $socket", e)
        }
    }
}

/** A sink on an output stream, or a sink that runs under [n_2]'s deadline. */
class b_2 private constructor(private val out: OutputStream?, private val time: Timeout, private val inner: Sink?) : Sink {
    constructor(out: OutputStream, timeout: Timeout) : this(out, timeout, null)
    constructor(timeout: n_2, sink: b_2) : this(null, timeout, timeout.sink(sink))

    override fun write(source: Buffer, byteCount: Long) {
        if (inner != null) return inner.write(source, byteCount)
        var remaining = byteCount
        while (remaining > 0) {
            time.throwIfReached()
            val chunk = minOf(remaining, 8192L)
            out!!.write(source.readByteArray(chunk))
            remaining -= chunk
        }
    }

    override fun flush() = inner?.flush() ?: out!!.flush()
    override fun timeout(): Timeout = time
    override fun close() = inner?.close() ?: out!!.close()
}

/** A source on an input stream, or a source that runs under [n_2]'s deadline. */
class c_2 private constructor(private val input: InputStream?, private val time: Timeout, private val inner: Source?) : Source {
    constructor(input: InputStream, timeout: Timeout) : this(input, timeout, null)
    constructor(timeout: n_2, source: c_2) : this(null, timeout, timeout.source(source))

    override fun read(sink: Buffer, byteCount: Long): Long {
        if (inner != null) return inner.read(sink, byteCount)
        if (byteCount == 0L) return 0L
        time.throwIfReached()
        val bytes = ByteArray(minOf(byteCount, 8192L).toInt())
        val read = input!!.read(bytes)
        if (read == -1) return -1L
        sink.write(bytes, 0, read)
        return read.toLong()
    }

    override fun timeout(): Timeout = time
    override fun close() = inner?.close() ?: input!!.close()
}
