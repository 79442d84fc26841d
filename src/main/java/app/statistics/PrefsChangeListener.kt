/*
 * Forwards each shared-preference change to UsageRepository.onPreferenceChanged, tagged with a
 * preferences file name chosen by the kind given at construction. The preferences argument is
 * force-unwrapped, so a null one throws NullPointerException.
 */
package app.statistics

import android.content.SharedPreferences

class PrefsChangeListener(val kind: Int) : SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onSharedPreferenceChanged(
        preferences: SharedPreferences?,
        key: String?,
    ) {
        // Kinds 0 to 2 pick a named file; every other value falls through to cydevex_ui_hints.
        when (kind) {
            0 -> UsageRepository.onPreferenceChanged("cydevex_prefs", preferences!!, key)
            1 -> UsageRepository.onPreferenceChanged("__default_preferences__", preferences!!, key)
            2 -> UsageRepository.onPreferenceChanged("cydevex_activity_history_logs", preferences!!, key)
            else -> UsageRepository.onPreferenceChanged("cydevex_ui_hints", preferences!!, key)
        }
    }
}
