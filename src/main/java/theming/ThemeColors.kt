package theming

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import at.solmerel.cydevex.lite.R

/**
 * The user's accent colour (`pref_accent`, a preset name or "custom" with `pref_accent_custom`),
 * for views and dialogs that are coloured in code.
 */
object ThemeColors {
    /** The preset accents' colours. Any other name ("default", "custom") takes the default colour. */
    private val presets = mapOf(
        "orange" to R.color.accent_orange,
        "purple" to R.color.accent_purple,
        "red" to R.color.accent_red,
        "blue" to R.color.accent_blue,
        "gray" to R.color.accent_gray,
        "pink" to R.color.accent_pink,
        "teal" to R.color.accent_teal,
        "amber" to R.color.accent_amber,
    )

    @JvmStatic
    fun primaryColor(context: Context): Int {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val accent = prefs.getString("pref_accent", "default")
        if (accent == "custom") return runCatching { Color.parseColor(prefs.getString("pref_accent_custom", "#2E8B57")) }
            .getOrDefault(ContextCompat.getColor(context, R.color.accent_green))
        return ContextCompat.getColor(context, presets[accent] ?: R.color.accent_green)
    }

    // Other names that the recovered callers give [primaryColor].
    @JvmStatic
    fun getPrimaryColor(context: Context): Int = primaryColor(context)

    @JvmStatic
    fun accentColor(context: Context): Int = primaryColor(context)

    @JvmStatic
    fun toolbarBackgroundColor(context: Context): Int = primaryColor(context)

    @JvmStatic
    fun getPrimaryTintList(context: Context): ColorStateList = ColorStateList.valueOf(primaryColor(context))

    /** A colour theme attribute of the context's theme, or 0 when it is not set. */
    @JvmStatic
    fun getThemeColor(context: Context, attr: Int): Int {
        val tv = TypedValue()
        if (!context.theme.resolveAttribute(attr, tv, true)) return 0
        return if (tv.resourceId != 0) ContextCompat.getColor(context, tv.resourceId) else tv.data
    }
}
