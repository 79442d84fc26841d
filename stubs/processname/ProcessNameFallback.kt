// Stand-in for the process-name lookup Firebase Sessions uses before API 28 (firebase-sessions is
// not served): the name the kernel holds for this process.
package processname

import java.io.File

object ProcessNameFallback {
    fun read(): String? = runCatching {
        File("/proc/self/cmdline").readText().substringBefore('\u0000').trim().ifEmpty { null }
    }.getOrNull()
}
