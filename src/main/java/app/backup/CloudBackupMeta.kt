/*
 * Pairs a backup's document id with its created_at value, which the list code sorts on.
 */
package app.backup

data class CloudBackupMeta(val id: String, val createdAt: Long)
