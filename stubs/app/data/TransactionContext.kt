// Stand-in for Room's internal coroutine-context elements of a running transaction (not public),
// reached by ParcelUtils.withTransaction.
package app.data

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** Marks a coroutine that runs inside a database transaction. */
class TransactionMarker : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<TransactionMarker>
}

/** The context a running transaction's work continues on. */
class TransactionElement(val transactionContext: CoroutineContext?) : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<TransactionElement>
}
