// Stand-ins for Firestore's local view changes and target bookkeeping (Firestore is not served),
// named in app.runner by the decompiled build and used by app.support.TaskDispatcher's last branch.
package app.runner

import com.google.android.gms.internal.firebase_auth_api.k3_2

class DocumentChange(
    @JvmField val targetId: Int,
    @JvmField val added: List<Any?>,
    @JvmField val removed: List<Any?>,
    @JvmField val fromCache: Boolean,
)

data class IndexEntry(@JvmField val key: Any?, @JvmField val targetId: Int)

class TargetData(
    @JvmField val target: Any?,
    @JvmField val targetId: Int,
    @JvmField val sequenceNumber: Long,
    @JvmField val purpose: Any?,
    @JvmField val snapshotVersion: Any?,
    @JvmField val lastLimboFreeSnapshotVersion: Any?,
    @JvmField val resumeToken: Any?,
    @JvmField val expectedCount: Int?,
) {
    fun withSequenceNumber(sequenceNumber: Long) =
        TargetData(target, targetId, sequenceNumber, purpose, snapshotVersion, lastLimboFreeSnapshotVersion, resumeToken, expectedCount)
}

abstract class IndexManager {
    abstract val references: k3_2
    abstract val persistence: Persistence
    @JvmField val targets: MutableMap<Int, TargetData> = HashMap()
    abstract val targetCache: TargetCache

    abstract class Persistence {
        abstract fun referenceDelegate(): ReferenceDelegate
    }

    fun interface ReferenceDelegate {
        fun onReferenceRemoved(key: Any?)
    }

    fun interface TargetCache {
        fun updateTargetData(data: TargetData)
    }

    companion object {
        /** Persist when the snapshot moved on (Firestore persists at most every 5 minutes otherwise). */
        @JvmStatic
        fun shouldPersistTargetData(old: TargetData, new: TargetData, change: Any?): Boolean =
            old.resumeToken != new.resumeToken || old.snapshotVersion != new.snapshotVersion
    }
}
