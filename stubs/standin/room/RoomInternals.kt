// Stand-in for the Room database internals that Room's blocking-access helper (merged by R8 into
// app.profiles.util.CydevexUtils.performBlocking) reads: the main-thread flag, the thread's
// suspending-transaction context, the transaction key and the transaction runner. Not public in Room.
package standin.room

import androidx.sqlite.SQLiteConnection
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

class RoomDatabaseState(
    val allowMainThreadQueries: Boolean,
    val suspendingTransactionContext: ThreadLocal<CoroutineContext?>,
    private val compatibilityMode: Boolean,
    private val inTransaction: () -> Boolean,
    val connection: () -> SQLiteConnection,
) {
    fun inCompatibilityMode(): Boolean = compatibilityMode
    fun inTransaction(): Boolean = inTransaction.invoke()
}

/** The coroutine-context key of a running suspending transaction. */
class TransactionKeyElement : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<TransactionKeyElement>
}

/** Runs [block] on the database's connection, in a transaction when asked. */
fun <R> transactionRunner(
    db: RoomDatabaseState,
    inTransaction: Boolean,
    block: (SQLiteConnection) -> R,
): suspend CoroutineScope.() -> R = {
    val connection = db.connection()
    if (inTransaction) {
        connection.prepare("BEGIN").use { it.step() }
        try {
            block(connection).also { connection.prepare("COMMIT").use { it.step() } }
        } catch (t: Throwable) {
            connection.prepare("ROLLBACK").use { it.step() }
            throw t
        }
    } else {
        block(connection)
    }
}
