// Stand-in for Cloud Firestore's Value message (firestore is not served), as far as
// support.CydevexHelpers' server-timestamp helpers (Firestore code merged in by R8) read it: a map of
// fields, a timestamp or a string.
package app.util

import com.google.protobuf.Timestamp

class FieldValue private constructor(
    private val map: Map<String, FieldValue>?,
    private val timestamp: Timestamp?,
    private val string: String?,
) {
    class MapValue(private val fields: Map<String, FieldValue>) {
        fun fieldOrNull(name: String): FieldValue? = fields[name]
        fun requireField(name: String): FieldValue = fields[name] ?: throw IllegalArgumentException(name)
    }

    fun mapValue(): MapValue = MapValue(map ?: emptyMap())
    fun timestampValue(): Timestamp = timestamp ?: Timestamp.getDefaultInstance()
    fun stringValue(): String = string ?: ""

    companion object {
        @JvmStatic fun ofMap(fields: Map<String, FieldValue>) = FieldValue(fields, null, null)
        @JvmStatic fun ofTimestamp(value: Timestamp) = FieldValue(null, value, null)
        @JvmStatic fun ofString(value: String) = FieldValue(null, null, value)
    }
}
