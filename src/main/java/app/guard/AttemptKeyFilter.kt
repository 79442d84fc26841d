package app.guard

import android.content.Context
import android.content.pm.PackageManager
import app.profiles.util.CydevexUtils

/** Keeps a package whose attempt limit in the profile is set, or that is still installed. */
class AttemptKeyFilter(private val context: Context, private val profile: String, private val kind: Int) : (String) -> Boolean {
    override fun invoke(pkg: String): Boolean {
        if (pkg.isBlank()) return false
        if (CydevexUtils.getAttemptLimit(context, profile, pkg) > 0) return true
        return try {
            context.packageManager.getApplicationInfo(pkg, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
