package util

import android.content.Context
import android.os.Build

/** Device state the permission screens explain. */
object DeviceUtils {
    /**
     * Android 16's Advanced Protection (which blocks accessibility for side-loaded apps). The
     * manager is looked up by name because the class is newer than the build's SDK.
     */
    @JvmStatic
    fun isAdvancedProtectionEnabled(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < 36) return false
        return runCatching {
            val manager = context.getSystemService("advanced_protection") ?: return false
            manager.javaClass.getMethod("isAdvancedProtectionEnabled").invoke(manager) as Boolean
        }.getOrDefault(false)
    }
}
