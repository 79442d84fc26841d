package limits

import android.content.Context
import apps.limitedPackages

object UsageLimitHelpers {
    /** Packages of [profile] with a daily usage limit (usage_limit_min__<profile>__<pkg>). */
    @JvmStatic
    fun getUsageLimitPackages(context: Context, profile: String): Set<String> = limitedPackages(context, "usage_limit_min", profile)
}
