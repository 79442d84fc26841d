// Stand-in for Firestore's query filters (com.google.firebase.firestore.core, internal to the
// unserved SDK): the shapes the DNF helpers in app.usage.NavigationUtils take apart and rebuild,
// with only the members they call.
package com.google.firebase.firestore.core

import com.google.firebase.firestore.model.FieldPath
import com.google.firestore.v1.Value

abstract class Filter

/** `field op value`. */
open class FieldFilter(val field: FieldPath, val operator: Operator, val value: Value) : Filter() {
    enum class Operator { LESS_THAN, LESS_THAN_OR_EQUAL, EQUAL, NOT_EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL, ARRAY_CONTAINS, ARRAY_CONTAINS_ANY, IN, NOT_IN }

    companion object {
        @JvmStatic
        fun create(field: FieldPath, operator: Operator, value: Value): FieldFilter =
            if (operator == Operator.IN) InFilter(field, value) else FieldFilter(field, operator, value)
    }
}

/** `field IN [values]`. */
class InFilter(field: FieldPath, value: Value) : FieldFilter(field, Operator.IN, value)

/** The AND or OR of [filters]. */
class CompositeFilter(filters: List<Filter>, val operator: Operator) : Filter() {
    enum class Operator { AND, OR }

    val filters: List<Filter> = filters.toList()

    val isConjunction: Boolean get() = operator == Operator.AND
}
