package app.access

import android.content.Context

/** Gates of the home screen's manual switch. */
object FeatureAccess {
    /** Switching protection on by hand is a premium feature (`premium_from_play`). */
    @JvmStatic
    fun hasFeatureAccess(context: Context): Boolean =
        context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getBoolean("premium_from_play", false)

    /** "Enable only": protection may be switched on by hand but off only with a tag. */
    @JvmStatic
    fun isEnableOnlyEnabled(context: Context): Boolean =
        context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getBoolean("feature_access_enable_only", false)
}
