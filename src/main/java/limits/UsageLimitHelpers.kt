package limits

import android.content.Context

object UsageLimitHelpers {
    /** Packages of [profile] with a daily usage limit (usage_limit_min__<profile>__<pkg>). */
    @JvmStatic
    fun getUsageLimitPackages(context: Context, profile: String): Set<String> {
        val prefix = "usage_limit_min__${profile}__"
        return context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).all
            .filter { (key, value) -> key.startsWith(prefix) && ((value as? Number)?.toInt() ?: 0) > 0 }
            .keys.mapTo(LinkedHashSet()) { it.removePrefix(prefix) }
    }
}
