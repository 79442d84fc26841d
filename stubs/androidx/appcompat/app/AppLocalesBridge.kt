// Reaches AppCompatDelegate's per-app-locale bookkeeping, which the library keeps package-private,
// for the stand-in h.k_2 (StartupTask kinds 5 and 6 are AppCompat's locale sync, merged in by R8).
package androidx.appcompat.app

import android.content.Context
import androidx.core.os.LocaleListCompat

object AppLocalesBridge {
    @JvmStatic
    fun localeManager(): Any? = AppCompatDelegate.getLocaleManagerForApplication()

    @JvmStatic
    fun requestedLocales(): LocaleListCompat? = AppCompatDelegate.getRequestedAppLocales()

    @JvmStatic
    fun syncRequestedAndStored(context: Context) = AppCompatDelegate.syncRequestedAndStoredLocales(context)
}
