package sessions

import android.content.Context
import androidx.core.content.edit

private const val PREFS = "cydevex_prefs"

private fun sessionLimitKey(profile: String, pkg: String) = "session_limit_min__${profile}__$pkg"

/** Minutes [pkg] may stay open in one session under [profile]; 0 means no limit. */
fun getSessionLimit(context: Context, profile: String, pkg: String): Int =
    (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all[sessionLimitKey(profile, pkg)] as? Number)
        ?.toInt()?.coerceAtLeast(0) ?: 0

/** Stores the per-session limit; 0 or less removes it. */
fun setSessionLimit(context: Context, profile: String, pkg: String, minutes: Int) {
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit {
        if (minutes > 0) putInt(sessionLimitKey(profile, pkg), minutes) else remove(sessionLimitKey(profile, pkg))
    }
}

object SessionLimitHelpers {
    /** Packages of [profile] with a per-session limit. */
    @JvmStatic
    fun observeSessionLimits(context: Context, profile: String): Set<String> {
        val prefix = "session_limit_min__${profile}__"
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all
            .filter { (key, value) -> key.startsWith(prefix) && ((value as? Number)?.toInt() ?: 0) > 0 }
            .keys.mapTo(LinkedHashSet()) { it.removePrefix(prefix) }
    }
}
