package apps

import android.content.Context
import androidx.core.content.edit
import app.cydevex.util3.CydevexUtils

private const val PREFS = "cydevex_prefs"

private fun usageLimitKey(profile: String, pkg: String) = "usage_limit_min__${profile}__$pkg"

/** Daily usage limit of [pkg] in [profile], in minutes; 0 means none. */
fun getUsageLimitMinutes(context: Context, profile: String, pkg: String): Int =
    (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all[usageLimitKey(profile, pkg)] as? Number)
        ?.toInt()?.coerceAtLeast(0) ?: 0

/** Stores the daily usage limit; 0 or less removes it. */
fun setUsageLimit(context: Context, profile: String, pkg: String, minutes: Int) {
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit {
        if (minutes > 0) putInt(usageLimitKey(profile, pkg), minutes) else remove(usageLimitKey(profile, pkg))
    }
}

/** Apps hidden in the app picker (`app_picker_hidden_packages`) are out of enforcement. */
fun isPackageHidden(context: Context, pkg: String): Boolean =
    pkg in CydevexUtils.getStringSet(context, "app_picker_hidden_packages")
