package app.usage

import android.app.AppOpsManager
import android.content.Context
import android.os.Process
import app.accessibility.AccessibilityUtils

/** Blocking falls back to usage events while the accessibility service is off and usage access is granted. */
object UsageChecks {
    fun isFallbackEnabled(context: Context): Boolean {
        if (AccessibilityUtils.isServiceEnabled(context)) return false
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) ==
            AppOpsManager.MODE_ALLOWED
    }
}
