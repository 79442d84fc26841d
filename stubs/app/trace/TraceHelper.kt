// Stand-in for androidx.core's TraceCompat as the merged TaskRunnable kind 4 calls it.
package app.trace

import android.os.Trace

object TraceHelper {
    @JvmStatic fun beginSection(name: String) = Trace.beginSection(name)
}
