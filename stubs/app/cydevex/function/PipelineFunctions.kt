// Stand-ins for Cloud Firestore's pipeline expression evaluators (Firestore is not served) that
// SwitchFunction kinds 0-9 (Firestore code merged in by R8) build: a boolean operator over its
// parameters, selected by kind, and an is-null / is-not-null test of one parameter.
package app.cydevex.function

class BoolNot(val kind: Int, val params: List<Any?>) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? {
        val values = params.map { (it as? (Any?) -> Any?)?.invoke(input) ?: it }
        return when (kind) {
            0 -> values.all { it == true }
            6 -> values.any { it == true }
            2 -> values.count { it == true } % 2 == 1
            3 -> values.firstOrNull() != true
            else -> values.firstOrNull { it != null }
        }
    }
}

class NullCheckFunction(val param: (Any) -> Any, val isNull: Int) : (Any) -> Any {
    override fun invoke(input: Any): Any {
        val value: Any? = runCatching { param(input) }.getOrNull()
        return if (isNull == 1) value == null else value != null
    }
}
