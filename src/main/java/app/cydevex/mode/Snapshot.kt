/*
 * Records the last intent, how it resolved, any failure reason, and the time and result of the
 * last write.
 */
package app.cydevex.mode

data class Snapshot(
    val lastIntentAtMillis: Long,
    val lastIntentAction: String,
    val lastUidHex: String,
    val lastTechList: String,
    val lastUri: String,
    val lastResolvedAction: String,
    val lastResolvedProfile: String,
    val lastFailureReason: String,
    val lastWriteAtMillis: Long,
    val lastWriteResult: String
)
