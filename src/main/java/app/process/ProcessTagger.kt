/*
 * Identifies the current process. The pid is captured at construction, while the name, key and
 * UUID are each computed lazily once per instance. The UUID comes from DeferredAction index 0.
 * addProcessEntry returns a new map with this process's entry added or replaced under its key,
 * leaving the input map unchanged.
 */
package app.process

import android.content.Context
import android.os.Process

class ProcessTagger(
  val appContext: Context,
  uuidGenerator: UuidGenerator,
) {
  val pid = Process.myPid()
  val processNameLazy = lazy(ProcessTaggerAction(this, 1))
  val uuidLazy = lazy(DeferredAction(uuidGenerator, 0))
  val keyLazy = lazy(ProcessTaggerAction(this, 0))
  var initialized = false

  fun getKey(): String = keyLazy.value as String

  fun addProcessEntry(entry: Map<String, ProcessData>?): Map<String, ProcessData> {
    return entry?.let {
        val mutable = it.toMutableMap()
        // The pid is read again here instead of reusing the pid captured at construction.
        mutable[getKey()] = ProcessData(Process.myPid(), uuidLazy.value as String)
        mutable.toMap()
      }
      ?: mapOf(getKey() to ProcessData(Process.myPid(), uuidLazy.value as String))
  }
}
