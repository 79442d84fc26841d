// Stand-ins for Cloud Firestore's pipeline stages and expressions (Firestore is not served) that
// app.process.DeferredAction 11 and 16 (the pipeline's sort normalisation and group keys, merged in
// by R8) read: a limit is a cutoff, a sort holds orderings, a field is named by its path.
package pipeline

open class Stage

/** A stage that cuts the results off (limit, offset): it needs a defined order before it. */
class CutoffStage(@JvmField val count: Long) : Stage()

abstract class Expression {
    abstract fun key(): String
}

class FieldRef(@JvmField val path: String) : Expression() {
    override fun key(): String = path

    companion object {
        /** The document key, "__name__". */
        @JvmField val documentKey = FieldRef("__name__")
    }
}

enum class SortDirection { ASCENDING, DESCENDING }

class OrderTerm(@JvmField val expression: Expression, @JvmField val direction: SortDirection)

class OrderStage(@JvmField val orderings: Array<OrderTerm>, @JvmField val options: Map<String, Any?>) : Stage() {
    companion object {
        /** Ascending by document key. */
        @JvmField val defaultOrder = OrderStage(arrayOf(OrderTerm(FieldRef.documentKey, SortDirection.ASCENDING)), emptyMap())
    }
}

/** An expression over several parts, such as the keys a pipeline groups by. */
class GroupExpression(@JvmField val children: List<Expression>) : Expression() {
    override fun key(): String = children.joinToString(",") { it.key() }
}
