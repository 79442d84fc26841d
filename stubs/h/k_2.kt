// Stand-in for the AppCompatDelegate statics that StartupTask kinds 5 and 6 (AppCompat's per-app
// locale sync, merged in by R8) read and write; the library keeps them private or package-private.
package h

import android.content.Context
import androidx.appcompat.app.AppLocalesBridge
import androidx.core.os.LocaleListCompat

object k_2 {
    /** The platform LocaleManager of the application (API 33 and later), or null. */
    @JvmStatic
    fun b(): Any? = AppLocalesBridge.localeManager()

    /** The locales the app asked for, when any were set. */
    @JvmStatic
    val c: LocaleListCompat?
        get() = AppLocalesBridge.requestedLocales()

    /** Set once the stored locales were handed to the framework. */
    @JvmField
    var f: Boolean = false

    /** Brings the requested and the stored locales in line (below API 33). */
    @JvmStatic
    fun p(context: Context) = AppLocalesBridge.syncRequestedAndStored(context)
}
