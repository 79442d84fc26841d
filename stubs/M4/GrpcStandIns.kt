// Stand-ins for gRPC's Metadata internals (its header count, raw names and key marshaller are
// internal to grpc-api) and Status as app.runner.TaskRunner (kinds 1, 2) reads them.
package M4

class Z_2(private val names: List<ByteArray>, private val values: Map<String, String?>) {
    @JvmField val b: Int = names.size

    fun e(index: Int): ByteArray = names[index]

    fun c(key: U_2): Any? = values[key.name]

    companion object {
        @JvmField val d: Any = Any()
    }
}

class U_2(@JvmField val name: String, @JvmField val marshaller: Any?)

class l0(private val ok: Boolean, @JvmField val description: String? = null) {
    fun e(): Boolean = ok
    override fun toString(): String = description ?: if (ok) "OK" else "ERROR"
}
