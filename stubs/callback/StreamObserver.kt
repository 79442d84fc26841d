// Stand-in for Cloud Firestore's stream observer (Firestore is not served), which DeferredTask mode 2
// (Firestore's stream code, merged in by R8) hands each received message to.
package callback

class StreamObserver(@JvmField val stream: Any)
