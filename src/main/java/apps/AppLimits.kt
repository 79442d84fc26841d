package apps

import android.content.Context
import androidx.core.content.edit
import app.cydevex.util3.CydevexUtils

private const val PREFS = "cydevex_prefs"

/** The key of a per-app limit: [kind] is `usage_limit_min` (daily) or `session_limit_min` (one session). */
private fun limitKey(kind: String, profile: String, pkg: String) = "${kind}__${profile}__$pkg"

/** A per-app limit of [pkg] in [profile], in minutes; 0 means none. */
internal fun getLimitMinutes(context: Context, kind: String, profile: String, pkg: String): Int =
    (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all[limitKey(kind, profile, pkg)] as? Number)
        ?.toInt()?.coerceAtLeast(0) ?: 0

/** Stores a per-app limit; 0 or less removes it. */
internal fun setLimitMinutes(context: Context, kind: String, profile: String, pkg: String, minutes: Int) {
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit {
        if (minutes > 0) putInt(limitKey(kind, profile, pkg), minutes) else remove(limitKey(kind, profile, pkg))
    }
}

/** Packages of [profile] with a limit of [kind]. */
internal fun limitedPackages(context: Context, kind: String, profile: String): Set<String> {
    val prefix = limitKey(kind, profile, "")
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all
        .filter { (key, value) -> key.startsWith(prefix) && ((value as? Number)?.toInt() ?: 0) > 0 }
        .keys.mapTo(LinkedHashSet()) { it.removePrefix(prefix) }
}

/** Daily usage limit of [pkg] in [profile], in minutes; 0 means none. */
fun getUsageLimitMinutes(context: Context, profile: String, pkg: String): Int =
    getLimitMinutes(context, "usage_limit_min", profile, pkg)

/** Stores the daily usage limit; 0 or less removes it. */
fun setUsageLimit(context: Context, profile: String, pkg: String, minutes: Int) =
    setLimitMinutes(context, "usage_limit_min", profile, pkg, minutes)

/** Apps hidden in the app picker (`app_picker_hidden_packages`) are out of enforcement. */
fun isPackageHidden(context: Context, pkg: String): Boolean =
    pkg in CydevexUtils.getStringSet(context, "app_picker_hidden_packages")
