// Stand-in for Cloud Firestore's internal query and path model (FieldFilter, OrderBy,
// FieldIndex.Segment, FieldPath, BasePath, ResourcePath), which the Firestore code that R8 merged
// into app.profiles.util.CydevexUtils reaches. Firestore is not served, and these are internals.
package standin.firestore

class FieldPath(val segments: List<String>)

class FieldFilter(val operator: Operator, val field: FieldPath) {
    enum class Operator { LESS_THAN, EQUAL, ARRAY_CONTAINS, ARRAY_CONTAINS_ANY, IN }
}

/** direction: 1 ascending, 2 descending. */
class OrderBy(val direction: Int, val field: FieldPath)

/** kind: 1 ascending, 2 descending, 3 contains. */
class IndexSegment(val fieldPath: FieldPath, val kind: Int)

open class BasePath(val segments: List<String>) {
    fun getSegment(index: Int): String = segments[index]
}

class ResourcePath(segments: List<String>) : BasePath(segments) {
    companion object {
        val EMPTY = ResourcePath(emptyList())
    }
}
