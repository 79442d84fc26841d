package app.cydevex.ui

import android.content.Context
import theming.ThemeColors

/** The user's accent colour for views tinted in code. */
object RangeUtils {
    @JvmStatic
    fun accentColor(context: Context): Int = ThemeColors.primaryColor(context)
}
