// Stand-ins for Firestore's error types (Firestore is not served).
package errors

enum class ErrorCode { OK, CANCELLED, UNKNOWN }

class FirestoreException(message: String, @JvmField val code: ErrorCode) : Exception(message)
