// Stand-ins for library internals that DispatchTask's library branches (ids 0-28, merged in by R8)
// reach and that no served library makes public; plain types with the members those branches use.
package stream

import java.io.OutputStream

class DataBuffer(@JvmField val bytes: java.io.ByteArrayOutputStream = java.io.ByteArrayOutputStream()) {
    val size: Long get() = bytes.size().toLong()
}

class WriteTimeoutSink(private val out: OutputStream) {
    fun write(buffer: DataBuffer, count: Long) {
        out.write(buffer.bytes.toByteArray(), 0, count.toInt())
        buffer.bytes.reset()
    }

    fun close() = out.close()
}
