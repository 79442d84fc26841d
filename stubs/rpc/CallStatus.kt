// Stand-in for io.grpc.Status as Firestore's stream code uses it (grpc is not on the class path).
package rpc

class CallStatus private constructor(@JvmField val code: Int, @JvmField val description: String? = null) {
    fun withDescription(text: String) = CallStatus(code, text)

    companion object {
        @JvmField val OK = CallStatus(0)
        @JvmField val CANCELLED = CallStatus(1)
        @JvmField val UNAVAILABLE = CallStatus(14)
    }
}
