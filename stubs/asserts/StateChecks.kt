// Stand-in for Cloud Firestore's internal Assert (Firestore is not served): a failed assertion throws.
package asserts

object StateChecks {
    @JvmStatic
    fun assertState(condition: Boolean, message: String) {
        if (!condition) throw IllegalStateException("INTERNAL ASSERTION FAILED: $message")
    }
}
