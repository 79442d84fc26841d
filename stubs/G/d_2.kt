// Stand-in for AppCompatDelegate.Api33Impl (private in the library): the platform LocaleManager's
// application locales, read and set, for StartupTask kind 5.
package G

import android.app.LocaleManager
import android.os.LocaleList

object d_2 {
    @JvmStatic
    fun h(localeManager: Any): LocaleList = (localeManager as LocaleManager).applicationLocales

    @JvmStatic
    fun i(localeManager: Any, locales: LocaleList) {
        (localeManager as LocaleManager).applicationLocales = locales
    }
}
