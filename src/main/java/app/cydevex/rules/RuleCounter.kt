package app.cydevex.rules

import android.content.Context

/** Per-app rules: the daily, session and open limits set for a package in any profile. */
object RuleCounter {
    private val LIMIT_PREFIXES = listOf("usage_limit_min__", "session_limit_min__", "attempt_limit__")

    @JvmStatic
    fun countMatches(context: Context, query: String, packageName: String): Int =
        context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).all.count { (key, value) ->
            LIMIT_PREFIXES.any { key.startsWith(it) } && key.endsWith("__$packageName") && ((value as? Number)?.toLong() ?: 0L) > 0L
        }
}
