package app.common

import android.content.Context
import app.profiles.util.CydevexUtils

/** After the rules or the state changed: the protection notification shows the new state. */
object AppUtils {
    @JvmStatic
    fun notifyStateChanged(context: Context) {
        runCatching { CydevexUtils.updateProtectionNotification(context) }
    }
}
