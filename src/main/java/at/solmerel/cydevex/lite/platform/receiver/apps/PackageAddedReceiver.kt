/*
 * Reacts to a fresh app install by adding the new package to the blocked-app list of each profile
 * that has auto-blocking switched on. It reads the profile set from the "cydevex_prefs"
 * preferences, reseeding it as a single "Default" profile when the set is absent, empty or stored
 * as another type. Each profile then passes mode, opt-in, duplicate and filter checks before its
 * list is saved. When at least one profile changed, it writes a log entry and calls
 * ParcelUtils.reconcileOnStartup.
 */
package at.solmerel.cydevex.lite.platform.receiver.apps

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.changelog.BlockedAppChecker
import app.cydevex.mode.CydevexPrefs
import app.cydevex.util.CydevexHelpers
import app.util.ParcelUtils

class PackageAddedReceiver : BroadcastReceiver() {

    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        if (intent.action != Intent.ACTION_PACKAGE_ADDED) {
            return
        }
        // Updates to an installed app also arrive as ACTION_PACKAGE_ADDED with EXTRA_REPLACING
        // true, so skipping them limits auto-blocking to first installs.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return
        }
        // The data URI uses the package: scheme, so schemeSpecificPart is the package name; a
        // missing or blank name, or this app's own package, ends the handler.
        val pkgToAdd =
            intent.data.let { it?.schemeSpecificPart }
                ?.takeIf { it.isNotBlank() }
                ?.takeIf { it != context.packageName }
                ?: return
        var profilesChanged = 0
        val prefs = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        var profiles: Set<String>
        if (!prefs.contains("profiles")) {
            // First run: seed the profile list with the default profile
            profiles = setOf("Default")
            prefs.edit().putStringSet("profiles", profiles).apply()
        } else {
            profiles =
                try {
                    // A ClassCastException means the key holds another type; it is treated as
                    // empty and reseeded below.
                    prefs.getStringSet("profiles", emptySet()) ?: emptySet()
                } catch (e: ClassCastException) {
                    emptySet()
                }
            if (profiles.isEmpty()) {
                profiles = setOf("Default")
                prefs.edit().remove("profiles").putStringSet("profiles", profiles).apply()
            }
        }
        profiles.forEach { profileId ->
            if (ParcelUtils.isAllowSelectedMode(context, profileId)) {
                // Profiles in allow-selected mode are left alone.
                return@forEach
            }
            if (!context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                    .getBoolean("auto_block_new_apps_$profileId", false)
            ) {
                return@forEach
            }
            val current = CydevexHelpers.getBlockedApps(context, profileId)
            if (pkgToAdd in current) {
                return@forEach
            }
            val next = current + pkgToAdd
            // Only persist when the package survived the blocked-app filtering
            val applied = BlockedAppChecker.filterBlocked(context, next)
            // If filterBlocked drops the new package, nothing is saved for this profile and it
            // does not count as changed.
            if (pkgToAdd !in applied) {
                return@forEach
            }
            CydevexHelpers.saveBlockedApps(context, profileId, applied)
            profilesChanged++
            if (pkgToAdd.isBlank()) {
                return@forEach
            }
            val knownApps =
                try {
                    context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                        .getStringSet(CydevexHelpers.autoBlockKnownAppsKey(profileId), emptySet())
                        ?: emptySet()
                } catch (e: ClassCastException) {
                    emptySet()
                }
            val updatedKnownApps = knownApps.toMutableSet()
            // add returns false when the package is already recorded, so the set is saved only
            // when it actually grows.
            if (updatedKnownApps.add(pkgToAdd)) {
                CydevexHelpers.saveAutoBlockKnownApps(context, profileId, updatedKnownApps)
            }
        }
        // With two profiles updated, for example, the log reads profiles=2.
        if (profilesChanged > 0) {
            CydevexPrefs.appendLog(
                context,
                "Blocking",
                "Newly installed app auto-added package=$pkgToAdd profiles=$profilesChanged",
            )
            ParcelUtils.reconcileOnStartup(context)
        }
    }
}
