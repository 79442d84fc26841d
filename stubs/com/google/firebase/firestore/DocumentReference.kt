// Stand-in for Cloud Firestore's DocumentReference (firestore is not served); see FirebaseFirestore.kt.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class DocumentReference internal constructor(internal val firestore: FirebaseFirestore, val path: String) {

    val id: String get() = path.substringAfterLast('/')

    internal val file: File get() = File(firestore.root, "$path.json")

    fun collection(name: String): CollectionReference = CollectionReference(firestore, "$path/$name")

    /**
     * Reads the file on the calling thread and returns a finished task; the real get completes
     * asynchronously.
     */
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(read())

    fun set(data: Map<String, Any?>): Task<Void> {
        write(data)
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> {
        file.delete()
        return Tasks.forResult(null)
    }

    internal fun read(): DocumentSnapshot {
        val data = if (file.isFile) fromJson(JSONObject(file.readText())) as Map<String, Any?> else null
        return DocumentSnapshot(this, data)
    }

    internal fun write(data: Map<String, Any?>) {
        file.parentFile?.mkdirs()
        val tmp = File(file.path + ".tmp")
        tmp.writeText(toJson(data).toString())
        tmp.renameTo(file)
    }

    override fun equals(other: Any?) = other is DocumentReference && other.path == path

    override fun hashCode() = path.hashCode()

    private companion object {
        // Dates, Timestamps, GeoPoints, DocumentReferences and FieldValues throw here; the real
        // set accepts them.
        fun toJson(value: Any?): Any = when (value) {
            null -> JSONObject.NULL
            is Map<*, *> -> JSONObject().also { o -> value.forEach { (k, v) -> o.put(k.toString(), toJson(v)) } }
            is Iterable<*> -> JSONArray().also { a -> value.forEach { a.put(toJson(it)) } }
            is Array<*> -> JSONArray().also { a -> value.forEach { a.put(toJson(it)) } }
            is Boolean, is String -> value
            is Float, is Double -> JSONObject().put("\$double", (value as Number).toDouble())
            is Number -> value.toLong()
            is Enum<*> -> value.name
            else -> throw IllegalArgumentException("Unsupported type: ${value.javaClass.name}")
        }

        // A stored map whose only key is $double reads back as a Double; real Firestore returns
        // the map.
        fun fromJson(value: Any?): Any? = when (value) {
            null, JSONObject.NULL -> null
            is JSONObject -> if (value.length() == 1 && value.has("\$double")) value.getDouble("\$double")
                else value.keys().asSequence().associateWith { fromJson(value.get(it)) }
            is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
            is Int -> value.toLong()
            is Double -> if (value % 1.0 == 0.0) value.toLong() else value
            else -> value
        }
    }
}
