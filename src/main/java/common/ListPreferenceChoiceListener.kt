package common

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.core.os.LocaleListCompat
import androidx.preference.Preference
import app.handlers.PreferencesFragment

/** The language choice (kind 1): stores `pref_language`, shows it as the row summary and applies it. */
class ListPreferenceChoiceListener(
    private val values: Array<String>,
    private val prefs: SharedPreferences,
    private val fragment: PreferencesFragment,
    private val pref: Preference?,
    private val kind: Int,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        val value = values.getOrNull(index) ?: return
        prefs.edit(commit = true) { putString("pref_language", value) }
        val entries = fragment.resources.getStringArray(at.solmerel.cydevex.lite.R.array.pref_language_entries)
        pref?.summary = entries.getOrNull(index)
        // "system" follows the device; any other value is a language tag.
        AppCompatDelegate.setApplicationLocales(
            if (value == "system") LocaleListCompat.getEmptyLocaleList() else LocaleListCompat.forLanguageTags(value)
        )
    }
}
