package app.fallback

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Process
import androidx.core.content.ContextCompat
import app.cydevex.mode.SwitchModeManager
import app.util.ParcelUtils
import at.solmerel.cydevex.lite.blocking.UsageAccessFallbackBlockingService

/**
 * Runs the usage-events fallback blocker while protection is on and the accessibility service is
 * not connected (and usage access is granted); stops it otherwise.
 */
object UsageFallbackController {
    @JvmStatic
    fun toggleUsageFallbackService(context: Context) {
        val app = context.applicationContext
        val appOps = app.getSystemService(AppOpsManager::class.java)
        val usageAccess = appOps?.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName) ==
            AppOpsManager.MODE_ALLOWED
        val intent = Intent(app, UsageAccessFallbackBlockingService::class.java)
        if (usageAccess && SwitchModeManager.computeEffectiveEnabled(app) && !ParcelUtils.isAccessibilityConnected(app)) {
            runCatching { ContextCompat.startForegroundService(app, intent) }
        } else {
            runCatching { app.stopService(intent) }
        }
    }
}
