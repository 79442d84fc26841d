/*
 * A paired tag's uid, optional labels, pairing time, kind, read-only action and enabled flag.
 */
package app.cydevex.mode

data class TagMeta(
    val uid: String,
    val name: String?,
    val note: String?,
    val pairedAtMillis: Long,
    val tagKind: AccessLevel,
    val readOnlyAction: TagAction,
    val enabled: Boolean
)
