/*
 * Pairs a process id with a UUID string, serializable as a value in the per-process map.
 */
package app.process

import kotlinx.serialization.Serializable

@Serializable
data class ProcessData(
  val pid: Int,
  val uuid: String
)
