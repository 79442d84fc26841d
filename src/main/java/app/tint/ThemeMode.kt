package app.tint

import android.content.Context
import androidx.preference.PreferenceManager

/** The other name ItemListAdapter gives the theme mode. */
typealias ThemeStyle = ThemeMode

/** How the app is themed: the system, light or dark theme, or a custom accent colour. */
enum class ThemeMode {
    SYSTEM, LIGHT, DARK, CUSTOM;

    companion object {
        /** CUSTOM while a custom accent is chosen (`pref_accent`), else the `pref_theme_mode` choice. */
        @JvmStatic
        fun current(context: Context): ThemeMode {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            if (prefs.getString("pref_accent", "default") == "custom") return CUSTOM
            return when (prefs.getString("pref_theme_mode", "system")) {
                "light" -> LIGHT
                "dark" -> DARK
                else -> SYSTEM
            }
        }
    }
}
