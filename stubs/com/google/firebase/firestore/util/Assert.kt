// Stand-in for Firestore's internal assertion helper (unserved SDK): fails with the message.
package com.google.firebase.firestore.util

object Assert {
    @JvmStatic
    fun hardAssert(condition: Boolean, message: String) {
        if (!condition) throw IllegalStateException("INTERNAL ASSERTION FAILED: $message")
    }
}
