package app.usage

import android.content.Context
import android.content.Intent

/** Starts the usage-event fallback blocking service while the fallback applies, else stops it. */
object UsageFallback {
    private const val SERVICE = "at.solmerel.cydevex.lite.blocking.UsageAccessFallbackBlockingService"

    fun toggleUsageFallbackService(ctx: Context) {
        val intent = Intent().setClassName(ctx, SERVICE)
        if (UsageChecks.isFallbackEnabled(ctx)) {
            ctx.startService(intent)
        } else {
            ctx.stopService(intent)
        }
    }
}
