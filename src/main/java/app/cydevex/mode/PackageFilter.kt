/*
 * A package test that is true when the limit picked by kind, for this key and package, is above
 * zero: kind 0 attempts, 1 usage minutes, any other sessions.
 */
package app.cydevex.mode

import androidx.appcompat.app.AppCompatActivity
import app.profiles.util.CydevexUtils
import apps.getUsageLimitMinutes
import sessions.getSessionLimit

class PackageFilter(
    @JvmField val activity: AppCompatActivity,
    @JvmField val key: String,
    @JvmField val kind: Int
) : (String) -> Boolean {

    override fun invoke(pkg: String): Boolean = when (kind) {
        0 -> CydevexUtils.getAttemptLimit(activity, key, pkg) > 0
        1 -> getUsageLimitMinutes(activity, key, pkg) > 0
        else -> getSessionLimit(activity, key, pkg) > 0
    }
}
