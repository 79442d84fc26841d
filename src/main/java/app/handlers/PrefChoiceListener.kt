package app.handlers

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit

/**
 * A choice of the appearance page; the argument order picks the preference:
 * (values, prefs, fragment) theme mode, (values, fragment, prefs) accent, (prefs, fragment, values)
 * time format.
 */
class PrefChoiceListener private constructor(
    private val values: Array<String>,
    private val prefs: SharedPreferences,
    private val fragment: PreferencesFragment,
    private val key: String,
) : (Int) -> Unit {
    constructor(values: Array<String>, prefs: SharedPreferences, fragment: PreferencesFragment) :
        this(values, prefs, fragment, "pref_theme_mode")
    constructor(values: Array<String>, fragment: PreferencesFragment, prefs: SharedPreferences) :
        this(values, prefs, fragment, "pref_accent")
    constructor(prefs: SharedPreferences, fragment: PreferencesFragment, values: Array<String>) :
        this(values, prefs, fragment, "pref_time_format")

    override fun invoke(index: Int) {
        val value = values.getOrNull(index) ?: return
        prefs.edit(commit = true) { putString(key, value) }
        when (key) {
            "pref_theme_mode" -> applyThemeMode(value)
            "pref_accent" -> if (value == "custom") fragment.showCustomAccentPicker(prefs) else fragment.refreshTheme()
            else -> fragment.refreshSummaries()
        }
    }

    companion object {
        /** Applies a `pref_theme_mode` value; the Application calls it at start with the stored one. */
        @JvmStatic
        fun applyThemeMode(value: String?) = AppCompatDelegate.setDefaultNightMode(
            when (value) {
                "light" -> AppCompatDelegate.MODE_NIGHT_NO
                "dark" -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }
}
