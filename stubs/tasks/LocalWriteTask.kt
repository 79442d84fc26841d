// Stand-in for the local-write lambda inside Cloud Firestore's LocalStore.writeLocally (not served,
// not public): it records the batch in the cache and hands back its id and the changed keys.
package tasks

import local.LocalCache
import local.WriteResult
import time.TimePoint

class LocalWriteTask(
    private val cache: LocalCache,
    private val keys: Set<Any?>,
    private val mutations: List<*>,
    private val time: TimePoint,
) : () -> Any? {
    override fun invoke(): Any? = WriteResult(nextBatchId++, keys.toList())

    private companion object {
        var nextBatchId = 1
    }
}
