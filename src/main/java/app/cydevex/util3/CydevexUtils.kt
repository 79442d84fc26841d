package app.cydevex.util3

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.material.datepicker.p_2
import theming.ThemeColors
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import app.tint.TintHelper
import com.google.android.material.chip.Chip
import androidx.core.content.edit

/** Package lists kept as string sets in `cydevex_prefs` (ignored usage apps, hidden picker apps). */
object CydevexUtils {
    private const val PREFS = "cydevex_prefs"

    /** Loads the store, so reads that follow don't wait on the disk. */
    @JvmStatic
    fun ensureLoaded(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all
    }

    /** The set stored under [key]; empty when missing or of another type. */
    @JvmStatic
    fun getStringSet(context: Context, key: String): Set<String> =
        runCatching { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(key, emptySet()) }
            .getOrNull()?.filter { it.isNotBlank() }?.toSet() ?: emptySet()

    /** Stores [packages] under [key], without blank names. */
    @JvmStatic
    fun saveResolvedPackages(context: Context, key: String, packages: Collection<String>) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit {
            putStringSet(key, packages.map { it.trim() }.filter { it.isNotEmpty() }.toSet())
        }
    }

    /** A log line at [level] (0 debug, 1 info, 2 warning, else error), formatted as String.format does. */
    @JvmStatic
    fun logWithLevel(level: Int, tag: String, format: String, args: Array<Any?>) {
        val priority = when (level) { 0 -> Log.DEBUG; 1 -> Log.INFO; 2 -> Log.WARN; else -> Log.ERROR }
        Log.println(priority, tag, String.format(format, *args))
    }

    /** A date picker's header takes the accent colour once it is laid out. */
    @JvmStatic
    fun retintOnLayout(attempt: Int, activity: Activity, header: p_2) {
        header.retint(ThemeColors.primaryColor(activity))
    }

    /** Profiles whose app list holds [packageName] (its block list, or its allow list). */
    @JvmStatic
    fun countMatches(context: Context, query: String, packageName: String): Int {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val profiles = runCatching { prefs.getStringSet("profiles", emptySet()) }.getOrNull().orEmpty()
        return profiles.count { profile ->
            listOf("blocked_apps_$profile", "allowed_apps_$profile").any { key ->
                runCatching { prefs.getStringSet(key, emptySet()) }.getOrNull().orEmpty().contains(packageName)
            }
        }
    }

    /**
     * Recolours [view]'s tree: what shows the base colour [base] takes [accent]; chips are [accent]
     * with [text] when checked and [faded] otherwise.
     */
    @JvmStatic
    fun recolorView(view: View, base: Int, accent: Int, faded: Int, text: Int) {
        TintHelper.tintViewRecursive(view, base, accent)
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        fun chips(v: View) {
            if (v is Chip) {
                v.chipBackgroundColor = ColorStateList(states, intArrayOf(accent, faded))
                v.setTextColor(ColorStateList(states, intArrayOf(text, v.currentTextColor)))
            } else if (v is ViewGroup) for (i in 0 until v.childCount) chips(v.getChildAt(i))
        }
        chips(view)
    }

    @JvmStatic
    fun applyAccentColors(view: View, base: Int, accent: Int, faded: Int, text: Int) = recolorView(view, base, accent, faded, text)
}
