package app.cydevex.util2

import android.content.Context

/** DNS filter rules naming a package. Cydevex Lite keeps no DNS rules, so none match. */
object DnsRuleCounter {
    @JvmStatic
    fun countMatches(context: Context, query: String, packageName: String): Int = 0
}
