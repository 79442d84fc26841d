/*
 * Runs one startup job chosen by an integer code, with one branch of `run` per code from 0 to 6
 * and a fallback for every other value. Code 0 hands code 1 to a background executor, which writes
 * the ART profile there. Code 2 sets or clears uninstall blocking through DevicePolicyManager.
 * Codes 3 and 4 initialize and reconcile state based on
 * `SwitchModeManager.computeEffectiveEnabled`. Code 5 restores stored app locales once on Android
 * 13+, and the fallback registers two dynamic shortcuts once, tracked in shared preferences.
 */
package app.startup

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.LocaleList
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.app.CydevexLiteApp
import at.solmerel.cydevex.lite.receiver.DPMReceiver
import app.changelog.RefreshHelper
import app.usage.UsageFallback as UsageFallbackController
import app.shortcuts.ShortcutFactory
import app.statistics.UsageRepository
import app.cydevex.mode.SwitchModeManager
import app.cydevex.mode.CydevexPrefs
import app.cydevex.util.CydevexHelpers
import app.usage2.StatsArchiveSync
import app.util.ParcelUtils
import app.profiles.util.CydevexUtils
import androidx.core.app.AppLocalesStorageHelper
import androidx.core.os.LocaleListCompat
import androidx.profileinstaller.ProfileInstaller
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Runs one of several startup jobs, selected by [kind].
 */
class StartupTask(
    val context: Context,
    val kind: Int,
) : Runnable {
    /**
     * Ignores `app` and always selects kind 3.
     */
    constructor(app: CydevexLiteApp, context: Context) : this(context, 3)

    override fun run() {
        when (kind) {
            0 -> {
                // With core size 0, a maximum of 1 and an unbounded queue, at most one worker
                // thread runs, and it ends once the queue is empty because keep-alive is 0.
                ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>())
                    .execute(StartupTask(context, 1))
            }

            1 -> {
                // Reached through kind 0, so the profile write runs off the caller's thread.
                ProfileInstaller.writeProfile(context)
            }

            2 -> {
                // Without a DevicePolicyManager the job ends with no policy change and no log
                // entry.
                val dpm = context.getSystemService(DevicePolicyManager::class.java) ?: return
                val admin = ComponentName(context, DPMReceiver::class.java)
                // Uninstall blocking is only applied when this package is device owner or profile
                // owner; otherwise the job returns before touching policy.
                if (!dpm.isDeviceOwnerApp(context.packageName) &&
                    !dpm.isProfileOwnerApp(context.packageName)
                ) {
                    return
                }
                // The preference defaults to false, so the block stays off unless it was
                // explicitly turned on.
                val selfShield = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                    .getBoolean("pref_uninstall_friction", false)
                // Both conditions must hold. For example, if the preference is true but the
                // effective state is false, false is passed, which clears any earlier block.
                val mayBlockSelf = selfShield && SwitchModeManager.computeEffectiveEnabled(context)
                // A failing policy call is logged instead of thrown, and the success entry is
                // written only after the call returns.
                runCatching {
                    dpm.setUninstallBlocked(admin, context.packageName, mayBlockSelf)
                    CydevexPrefs.appendLog(context, "ManagedPolicy", "setUninstallBlocked self=$mayBlockSelf")
                }.onFailure { t ->
                    CydevexPrefs.appendLog(context, "ManagedPolicy", "setUninstallBlocked failed: ${t.message}")
                }
            }

            3 -> {
                // Only these first two steps are guarded, so an exception from
                // `SwitchModeManager.initialize` or `scheduleArchive` leaves `run`, and
                // reconciliation is skipped.
                runCatching { RefreshHelper.refresh(context) }
                runCatching { UsageRepository.initialize(context) }
                SwitchModeManager.initialize(context)
                StatsArchiveSync.scheduleArchive(context)
                // Reconciliation runs after `initialize`, and only when the effective state is
                // enabled.
                if (SwitchModeManager.computeEffectiveEnabled(context)) {
                    ParcelUtils.reconcileOnStartup(context)
                }
            }

            4 -> {
                if (SwitchModeManager.computeEffectiveEnabled(context)) {
                    ParcelUtils.reconcileOnStartup(context)
                } else {
                    // Each step has its own `runCatching`, so one that throws does not stop the
                    // ones after it.
                    runCatching {
                        CydevexUtils.updateProtectionNotification(context)
                    }
                    runCatching {
                        CydevexHelpers.syncOemAccessibilityKeepAlive(context)
                    }
                    runCatching {
                        UsageFallbackController.toggleUsageFallbackService(context)
                    }
                }
            }

            5 -> {
                // The whole locale restore runs only on Android 13 (TIRAMISU) or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val holder = ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService")
                    // The enabled state of this component acts as a once-only marker: after it is
                    // enabled below, later runs skip the restore.
                    if (context.packageManager.getComponentEnabledSetting(holder) !=
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    ) {
                        // This repeats the outer API check, so the else branch is never reached
                        // from here.
                        val currentLocales: LocaleListCompat = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            val localeManager = h.k_2.b()
                            if (localeManager != null) {
                                LocaleListCompat.wrap(G.d_2.h(localeManager))
                            } else {
                                LocaleListCompat.getEmptyLocaleList()
                            }
                        } else {
                            h.k_2.c ?: LocaleListCompat.getEmptyLocaleList()
                        }
                        // Nothing applied yet: restore the stored locale tags.
                        if (currentLocales.isEmpty) {
                            // The stored value is parsed with `LocaleList.forLanguageTags`.
                            val tag = AppLocalesStorageHelper.readLocales(context)
                            // If the "locale" system service is missing, nothing is applied, but
                            // the marker component is still enabled below.
                            val localeService = context.getSystemService("locale")
                            if (localeService != null) {
                                G.d_2.i(localeService, LocaleList.forLanguageTags(tag))
                            }
                        }
                        // `DONT_KILL_APP` keeps the running process alive when the component state
                        // changes.
                        context.packageManager.setComponentEnabledSetting(
                            holder,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP,
                        )
                    }
                }
                // This is set on every kind 5 run, whatever the API level and whether or not the
                // restore ran.
                h.k_2.f = true
            }

            6 -> {
                h.k_2.p(context)
            }

            else -> {
                // Handles every kind outside 0–6.
                val prefs = context.getSharedPreferences("cydevex_shortcuts", Context.MODE_PRIVATE)
                val sig = "227:lite_enable_nfc"
                // If the stored spec equals `sig`, registration is skipped. A different `sig`
                // value makes the shortcuts register again once.
                if (prefs.getString("registered_spec", null) == sig) return
                // An exception counts as failure, so the spec is not stored and the next run tries
                // again.
                val ok = runCatching {
                    CydevexUtils.pushDynamicShortcuts(
                        context,
                        mutableListOf(
                            ShortcutFactory.create(
                                context,
                                "lite_enable_cydevex",
                                R.string.shortcut_enable_short,
                                R.string.shortcut_enable_long,
                                R.drawable.shortcut_lock,
                                "at.solmerel.cydevex.lite.action.ENABLE_CYDEVEX",
                            ),
                            ShortcutFactory.create(
                                context,
                                "lite_nfc_write",
                                R.string.shortcut_nfc_short,
                                R.string.shortcut_nfc_long,
                                R.drawable.shortcut_nfc,
                                "at.solmerel.cydevex.lite.action.OPEN_NFC_WRITE",
                            ),
                        ),
                    )
                }.getOrDefault(false)
                if (ok) {
                    // `apply` writes the spec asynchronously, only after a successful push.
                    prefs.edit().putString("registered_spec", sig).apply()
                }
            }
        }
    }
}
