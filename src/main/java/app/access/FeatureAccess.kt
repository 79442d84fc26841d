package app.access

import android.content.Context
import at.solmerel.cydevex.lite.R

/** Premium and the gates of the manual switch. */
object FeatureAccess {
    /** Premium (`premium_from_play`): switching protection on by hand and the other premium options. */
    @JvmStatic
    fun hasFeatureAccess(context: Context): Boolean =
        context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getBoolean("premium_from_play", false)

    /** "Enable only": protection may be switched on by hand but off only with a tag. */
    @JvmStatic
    fun isEnableOnlyEnabled(context: Context): Boolean =
        context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getBoolean("feature_access_enable_only", false)

    /**
     * The manual switch's rule for switches outside the home screen (tile, widget, shortcut): why
     * protection may not be turned [on] (or off) by hand now, as a message id; null when it may.
     */
    @JvmStatic
    fun manualSwitchRefusal(context: Context, on: Boolean): Int? = when {
        on -> if (hasFeatureAccess(context)) null else R.string.error_premium_required_manual
        context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getBoolean("feature_access_manual_control", true) -> null
        isEnableOnlyEnabled(context) -> R.string.error_enable_only_blocks_manual
        else -> R.string.error_premium_required_manual
    }
}
