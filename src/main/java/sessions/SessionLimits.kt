package sessions

import android.content.Context
import apps.getLimitMinutes
import apps.limitedPackages
import apps.setLimitMinutes

/** Minutes [pkg] may stay open in one session under [profile]; 0 means no limit. */
fun getSessionLimit(context: Context, profile: String, pkg: String): Int =
    getLimitMinutes(context, "session_limit_min", profile, pkg)

/** Stores the per-session limit; 0 or less removes it. */
fun setSessionLimit(context: Context, profile: String, pkg: String, minutes: Int) =
    setLimitMinutes(context, "session_limit_min", profile, pkg, minutes)

object SessionLimitHelpers {
    /** Packages of [profile] with a per-session limit. */
    @JvmStatic
    fun getSessionLimitPackages(context: Context, profile: String): Set<String> = limitedPackages(context, "session_limit_min", profile)
}
