package app.locale

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/** Applies the language chosen in `pref_language` ("system" follows the device). */
object LocaleManager {
    @JvmStatic
    fun applyLanguage(application: Application, value: String) {
        val locales = if (value == "system") LocaleListCompat.getEmptyLocaleList() else LocaleListCompat.forLanguageTags(value)
        AppCompatDelegate.setApplicationLocales(locales)
    }
}
