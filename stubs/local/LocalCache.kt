// Stand-in for Cloud Firestore's internal local store (LocalStore, its Persistence, TargetCache and
// TargetIdGenerator). Firestore is not served and these are not public API; only the members that
// app/dispatch/BackgroundTask calls are here, kept in memory.
package local

import query.QueryTarget

class LocalCache {
    @JvmField val persistence = Persistence()
    @JvmField val targetIds = ids.TargetIdSequence()
    @JvmField val targetStore = TargetStore()
}

class Persistence {
    private var sequence = 0L

    /** Runs the task at once; this store has no transactions to open. */
    fun runInTransaction(action: String, task: () -> Any?): Any? = task()

    fun sequenceTracker(): Persistence = this

    fun currentSequence(): Long = ++sequence
}

class TargetStore {
    @JvmField var highestTargetId = 0
    @JvmField var lastSequenceNumber = 0L
    @JvmField var targetCount = 0
    val records = LinkedHashMap<Int, TargetRecord>()
    var metadataWrites = 0
        private set

    fun save(record: TargetRecord) {
        records[record.targetId] = record
    }

    fun writeMetadata() {
        metadataWrites++
    }
}

enum class TargetPurpose { LISTEN, EXISTENCE_FILTER_MISMATCH, LIMBO_RESOLUTION }

class TargetRecord(
    @JvmField val target: QueryTarget,
    @JvmField val targetId: Int,
    @JvmField val sequenceNumber: Long,
    @JvmField val purpose: TargetPurpose,
)

class TargetRegistration {
    @JvmField var targetId = 0
    @JvmField var record: TargetRecord? = null
}

class WriteResult(@JvmField val batchId: Int, @JvmField val changes: Any?)
