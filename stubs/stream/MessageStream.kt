// Stand-in for Cloud Firestore's message stream callbacks (Firestore is not served); see
// callback.StreamObserver.
package stream

interface MessageStream {
    fun onFirstMessage(message: com.google.protobuf.MessageLite)
    fun onNextMessage(message: com.google.protobuf.MessageLite)
}
