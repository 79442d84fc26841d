package app.common

import android.content.Context
import app.profiles.util.CydevexUtils
import at.solmerel.cydevex.lite.widget.LiteActionReceiver

/** After the rules or the state changed: the protection notification and the widgets show the new state. */
object AppUtils {
    @JvmStatic
    fun notifyStateChanged(context: Context) {
        runCatching { CydevexUtils.updateProtectionNotification(context) }
        LiteActionReceiver.updateWidgets(context)
    }
}
