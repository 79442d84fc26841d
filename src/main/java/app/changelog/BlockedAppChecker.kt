package app.changelog

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import app.statistics.PackageValidator
import at.solmerel.cydevex.lite.R

/**
 * Packages that are never blocked: this app, the system UI, the default home screen and the
 * system apps a phone needs. App lists pass through [filterBlocked] before they are stored.
 */
object BlockedAppChecker {
    private const val SYSTEM_UI = "com.android.systemui"

    @JvmStatic
    fun getSystemUiPackage(context: Context): String = SYSTEM_UI

    /** The package of the default home screen, or null when none is set. */
    @JvmStatic
    fun getDefaultHomePackage(context: Context): String? {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val pkg = runCatching {
            context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.packageName
        }.getOrNull()
        // "android" is the chooser shown when no default home is chosen.
        return pkg?.takeIf { it.isNotBlank() && it != "android" }
    }

    /** Is [pkg] one of the packages that blocking would lock the user out of the phone with? */
    @JvmStatic
    fun isProtected(context: Context, pkg: String): Boolean {
        val name = pkg.trim()
        return name == context.packageName ||
            name == SYSTEM_UI ||
            name == getDefaultHomePackage(context) ||
            PackageValidator.isSystem(name)
    }

    /** [apps] without blank names and protected packages. */
    @JvmStatic
    fun filterBlocked(context: Context, apps: Set<String>): Set<String> =
        apps.filter { it.isNotBlank() && !isProtected(context, it) }.toCollection(LinkedHashSet())

    /**
     * How risky blocking [pkg] is: PROTECTED for the packages above, CAUTION for other system apps,
     * NONE otherwise. Callers show their own title and message when these are null.
     */
    @JvmStatic
    fun getRiskInfo(context: Context, pkg: String): RiskInfo {
        val systemApp = runCatching {
            context.packageManager.getApplicationInfo(pkg, 0).flags and ApplicationInfo.FLAG_SYSTEM != 0
        }.getOrDefault(false)
        val level = when {
            isProtected(context, pkg) -> RiskLevel.PROTECTED
            systemApp -> RiskLevel.CAUTION
            else -> return RiskInfo()
        }
        return RiskInfo(level, hint = context.getString(R.string.app_picker_risk_safety))
    }
}
