package app.statistics

import java.util.Locale

/**
 * Fixed package lists: system packages that never count as an app the user opens
 * ([ignoredPackages]), and the system apps a phone needs that are kept usable ([knownPackages]).
 */
object PackageValidator {
    /** Lower-case names of system surfaces that are not apps the user opens. */
    @JvmField
    val ignoredPackages: Set<String> = setOf(
        "android",
        "com.android.systemui",
        "com.android.permissioncontroller",
        "com.google.android.permissioncontroller",
        "com.android.packageinstaller",
        "com.google.android.packageinstaller",
        "com.android.intentresolver",
        "com.android.providers.media",
    )

    /** System apps that are needed to use the phone (calls, emergency, system settings). */
    @JvmField
    val knownPackages: Set<String> = setOf(
        "com.android.phone",
        "com.android.server.telecom",
        "com.android.dialer",
        "com.google.android.dialer",
        "com.android.emergency",
        "com.android.settings",
    )

    private fun normalize(pkg: String): String = pkg.trim().lowercase(Locale.US)

    @JvmStatic
    fun isIgnored(pkg: String): Boolean = normalize(pkg) in ignoredPackages

    @JvmStatic
    fun isSystem(pkg: String): Boolean = normalize(pkg).let { it in ignoredPackages || it in knownPackages }

    /** Blank names and ignored system surfaces are left out of the insights. */
    @JvmStatic
    fun isExcluded(pkg: String): Boolean = pkg.isBlank() || isIgnored(pkg)
}
