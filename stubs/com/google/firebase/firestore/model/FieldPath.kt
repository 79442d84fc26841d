// Stand-in for Firestore's document field path (internal to the unserved SDK): the dotted segments.
package com.google.firebase.firestore.model

data class FieldPath(val segments: List<String>) {
    fun canonicalString(): String = segments.joinToString(".")
}
