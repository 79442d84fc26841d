// Stand-in for Firestore's Assert (Firestore is not served).
package app.check

object Assertions {
    @JvmStatic
    fun hardAssert(condition: Boolean, message: String) = check(condition) { "INTERNAL ASSERTION FAILED: $message" }
}
