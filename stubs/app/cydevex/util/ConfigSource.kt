// Stand-in for the Room database internals that ParcelUtils.withTransaction (Room's own code, merged
// in by R8) reaches: the database state checks and Room's transaction executor, which are not public.
package app.cydevex.util

import java.util.concurrent.Executor

interface ConfigSource {
    fun isWriteAheadLoggingEnabled(): Boolean
    fun isDatabaseIntegrityOk(): Boolean
    fun isOpen(): Boolean
    val internalTransactionExecutor: Executor
}
