// Stand-in for io.grpc.Status as Firestore's stream code uses it (grpc is not on the class path).
package rpc

class CallStatus private constructor(@JvmField val code: Int) {
    companion object {
        @JvmField val OK = CallStatus(0)
        @JvmField val CANCELLED = CallStatus(1)
    }
}
