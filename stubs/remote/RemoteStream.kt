// Stand-in for Cloud Firestore's internal AbstractStream (not served, not public): open state and
// close with a final state and status.
package remote

import rpc.CallStatus

enum class StreamState { Initial, Starting, Open, Healthy, Error, Backoff }

open class RemoteStream {
    var state = StreamState.Initial
        private set
    var lastStatus: CallStatus? = null
        private set

    fun open() {
        state = StreamState.Open
    }

    fun isOpen(): Boolean = state == StreamState.Open || state == StreamState.Healthy

    fun close(finalState: StreamState, status: CallStatus) {
        state = finalState
        lastStatus = status
    }
}
