// Stand-in for Cloud Firestore's DocumentSnapshot (firestore is not served); see FirebaseFirestore.kt.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(val reference: DocumentReference, private val fields: Map<String, Any?>?) {

    val id: String get() = reference.id

    val data: Map<String, Any?>? get() = fields

    fun exists(): Boolean = fields != null

    fun contains(field: String): Boolean = fields?.containsKey(field) == true

    /**
     * Dotted paths are not followed, unlike Firestore's get, which reads nested map fields.
     */
    fun get(field: String): Any? = fields?.get(field)

    fun getLong(field: String): Long? = (fields?.get(field) as? Number)?.toLong()

    fun getString(field: String): String? = fields?.get(field) as? String
}
