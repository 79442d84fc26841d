/*
 * Stores and reads profiles, per-profile blocked and allowed package sets, auto-block snapshots
 * and emergency-bypass state in the "cydevex_prefs" SharedPreferences. It also holds unrelated
 * static helpers for argument and index checks, Parcel field writing, SQLite column lookup, auth
 * status mapping and tinted icon drawing. Package-set readers and writers pass their sets through
 * BlockedAppChecker.filterBlocked, and the writers then refresh the status notification through
 * UiHelpers. The emergency bypass works over three keys (an until-time, a paused flag and a paused
 * remainder) plus a last-used epoch day. The remaining-time, paused and active getters each call
 * resetStaleEmergencyBypass first, so state left from an earlier day is cleared before it is read.
 */
package app.cydevex.util

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import androidx.biometric.BiometricPrompt
import androidx.core.content.edit

import at.solmerel.cydevex.lite.blocking.OemAccessibilityKeepAliveService
import at.solmerel.cydevex.lite.feature.tools.RulesHubActivity

import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource

import java.io.Closeable
import java.io.File
import java.io.IOException
import java.net.Socket
import java.time.LocalDate
import java.time.ZoneId
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.math.roundToInt

import app.base.BaseActivity
import app.changelog.BlockedAppChecker
import app.changelog.StartActivityAction
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.execSQL
import app.util.ParcelUtils
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import app.cydevex.mode.SwitchModeManager
import app.cydevex.mode.CydevexPrefs
import app.cydevex.mode.UsagePrefs
import app.cydevex.support.CydevexHelpers as UiHelpers
import app.usage.NavigationUtils as SwitchlyUtils
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.dialog.MaterialAlertDialogBuilder

abstract class CydevexHelpers {

    companion object {
        /**
         * Guarantees a non-empty profile set. A missing key, a value of the wrong type
         * (ClassCastException becomes empty) or an empty stored set all lead to {"Default"} being
         * written and returned. Other callers rely on this, for example getCurrentProfile's
         * firstOrNull.
         */
        @JvmStatic
        fun getProfiles(context: Context): Set<String> {
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            // contains() separates "never written" from "written but empty or unreadable". Both
            // end in the same default, but only the second path removes the old value first.
            val existing = if (sp.contains("profiles")) {
                try {
                    sp.getStringSet("profiles", emptySet()) ?: emptySet()
                } catch (_: ClassCastException) {
                    emptySet()
                }
            } else {
                val default = setOf("Default")
                sp.edit { putStringSet("profiles", default) }
                return default
            }
            if (existing.isEmpty()) {
                val default = setOf("Default")
                sp.edit {
                    // Removing before putting replaces a stored value of the wrong type in the
                    // same commit.
                    remove("profiles").putStringSet("profiles", default)
                }
                return default
            }
            return existing
        }

        /**
         * Matches by substring on both manufacturer and brand, case-insensitively, so a brand
         * string that merely contains "iqoo" or "vivo" also counts. A null field is treated as
         * empty.
         */
        @JvmStatic
        fun isOemVivoDevice(): Boolean {
            val manufacturer = (Build.MANUFACTURER ?: "").trim().lowercase(Locale.ROOT)
            val brand = (Build.BRAND ?: "").trim().lowercase(Locale.ROOT)
            return manufacturer.contains("vivo") || brand.contains("vivo") ||
                manufacturer.contains("iqoo") || brand.contains("iqoo")
        }

        /**
         * The feature counts as enabled when the key has never been written. All bypass getters
         * below return their "off" value when this is false.
         */
        @JvmStatic
        fun isEmergencyFeatureEnabled(context: Context): Boolean {
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            return sp.getBoolean("emergency_bypass_feature_enabled", true)
        }

        /**
         * Warns only when all four conditions hold: a matching device, blocking effectively
         * enabled, accessibility seen healthy at least once, and not connected now. The "seen
         * healthy" check keeps a fresh install, where the service was never running, from warning.
         */
        @JvmStatic
        fun shouldShowOemWarning(context: Context): Boolean {
            val appContext = context.applicationContext
            if (!isOemVivoDevice()) return false
            if (!SwitchModeManager.computeEffectiveEnabled(appContext)) return false
            if (!hasSeenAccessibilityHealthy(appContext)) return false
            if (ParcelUtils.isAccessibilityConnected(appContext)) return false
            return true
        }

        /**
         * Freezes the bypass. The current remainder is copied into the paused keys and the
         * until-time is zeroed, so isEmergencyBypassActive reports false until
         * resumeEmergencyBypass sets a new until-time. Returns false and changes nothing when no
         * bypass is running or none is left.
         */
        @JvmStatic
        fun pauseEmergencyBypass(context: Context): Boolean {
            if (!isEmergencyBypassActive(context)) return false
            val remainingMs = getEmergencyBypassRemainingMs(context)
            if (remainingMs <= 0L) return false
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            sp.edit {
                putBoolean("emergency_bypass_paused", true)
                putLong("emergency_bypass_paused_remaining_ms", remainingMs)
                putLong("emergency_bypass_until", 0L)
            }
            return true
        }

        /**
         * Rounds up to whole minutes so a bypass with any time left never shows 0. For example, 1
         * ms gives 1, 60_000 ms gives 1, and 61_000 ms gives (61_000 + 59_999) / 60_000 = 2.
         */
        @JvmStatic
        fun getEmergencyBypassRemainingMinutes(context: Context): Int {
            val millis = getEmergencyBypassRemainingMs(context)
            return if (millis <= 0L) 0 else ((millis + 59_999L) / 60_000L).toInt()
        }

        @JvmStatic
        fun badPositionMessage(index: Int, size: Int, desc: String): String {
            return if (index < 0) {
                SwitchlyUtils.lenientFormat("%s (%s) must not be negative", desc, index)
            } else if (size < 0) {
                throw IllegalArgumentException("negative size: $size")
            } else {  // index > size
                SwitchlyUtils.lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size)
            }
        }

        /**
         * A stored value of the wrong type is deleted and read as empty, so the next save writes a
         * clean string set. Blank entries are dropped before filtering.
         */
        @JvmStatic
        fun getAllowedApps(context: Context, profile: String): Set<String> {
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val set = try {
                sp.getStringSet(allowedAppsKey(profile), emptySet()) ?: emptySet()
            } catch (_: ClassCastException) {
                sp.edit { remove(allowedAppsKey(profile)) }
                emptySet()
            }
            if (set.isEmpty()) return emptySet()
            return BlockedAppChecker.filterBlocked(context, set.filter { it.isNotBlank() }.toSet())
        }

        /**
         * Reads a separate "oem_accessibility_health" preferences file, always through the
         * application context. Only markAccessibilityHealthy sets this flag, and it does nothing
         * off the matching devices.
         */
        @JvmStatic
        fun hasSeenAccessibilityHealthy(context: Context): Boolean {
            return context.applicationContext
                .getSharedPreferences("oem_accessibility_health", Context.MODE_PRIVATE)
                .getBoolean("seen_accessibility_healthy", false)
        }

        /**
         * Takes a fraction and shows one decimal place in the default locale, so 0.1234f becomes
         * "12.3%". NaN (for example 0f/0f from an empty ratio) is shown as "0.0%".
         */
        @JvmStatic
        fun formatPercent(fraction: Float): String {
            val pct = fraction * 100f
            return if (pct.isNaN()) "0.0%" else String.format(Locale.getDefault(), "%.1f%%", pct)
        }

        /**
         * Truncates to whole minutes and zero-pads minutes only when hours are shown. For example,
         * 3_725_000 ms is 3725 s, so h=1, m=2 and the result is "1h 02m". 59_000 ms gives "0m".
         */
        @JvmStatic
        fun formatHoursMinutes(millis: Long): String {
            if (millis <= 0L) return "0m"
            val totalSec = (millis / 1_000L).toInt()
            val h = totalSec / 3600
            val m = (totalSec % 3600) / 60
            return if (h > 0) String.format("%dh %02dm", h, m) else String.format("%dm", m)
        }

        @JvmStatic
        fun addProfile(context: Context, name: String): Boolean {
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val current = getProfiles(context).toMutableSet()
            if (current.contains(name)) return false
            current.add(name)
            sp.edit { putStringSet("profiles", current) }
            return true
        }

        @JvmStatic
        fun profileExists(context: Context, name: String): Boolean = getProfiles(context).contains(name)

        /**
         * Removes a profile with its app lists and rule keys. When it was current, the first
         * remaining profile becomes current ("" when none is left).
         */
        @JvmStatic
        fun deleteProfile(context: Context, name: String) {
            val remaining = getProfiles(context).toMutableSet()
            // An unknown name returns here with nothing changed and no notification update.
            if (!remaining.remove(name)) return
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val wasCurrent = sp.getString("current_profile", null) == name
            sp.edit {
                putStringSet("profiles", remaining)
                // The order of a stored string set is not defined, so which remaining profile
                // becomes current is not predictable. When none is left, "" is stored, and
                // getCurrentProfile treats that as unset and falls back to a recreated "Default".
                if (wasCurrent) putString("current_profile", remaining.firstOrNull() ?: "")
                // App-list keys use the raw profile name, while the two rule keys below pass the
                // name through ParcelUtils.toPreferenceKey. A rename or delete must keep both
                // forms in step.
                remove(blockedAppsKey(name))
                remove(allowedAppsKey(name))
                remove("profile_rule_mode__" + ParcelUtils.toPreferenceKey(name))
                remove("profile_rule_allow_essentials__" + ParcelUtils.toPreferenceKey(name))
            }
            UiHelpers.updateStatusNotification(context)
        }

        @JvmStatic
        fun resetStaleEmergencyBypass(context: Context) {
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val hasBypassState = readLongPrefOrDefault(sp, "emergency_bypass_until", 0L) > 0L ||
                sp.getBoolean("emergency_bypass_paused", false) ||
                readLongPrefOrDefault(sp, "emergency_bypass_paused_remaining_ms", 0L) > 0L
            if (!hasBypassState) return
            // Long.MIN_VALUE as the default never equals a real epoch day, so leftover bypass keys
            // with no recorded day are always cleared.
            val lastUsedDay = readLongPrefOrDefault(sp, "emergency_last_used_epoch_day", Long.MIN_VALUE)
            val today = LocalDate.now(ZoneId.systemDefault()).toEpochDay()
            if (lastUsedDay == today) return
            sp.edit {
                putLong("emergency_bypass_until", 0L)
                putBoolean("emergency_bypass_paused", false)
                putLong("emergency_bypass_paused_remaining_ms", 0L)
            }
        }

        @JvmStatic
        fun allowedAppsKey(profile: String): String {
            return "allowed_apps_$profile"
        }

        @JvmStatic
        fun launchRulesHubWithConfirm(activity: BaseActivity, ignorePaused: Boolean): Boolean {
            val openHub = StartActivityAction(activity, RulesHubActivity::class.java, ignorePaused)
            val shouldConfirm = !isEmergencyBypassActive(activity) && SwitchModeManager.computeEffectiveEnabled(activity)
            if (!shouldConfirm) {
                openHub.invoke()
                return true
            }
            val builder = MaterialAlertDialogBuilder(activity)
            builder.setTitle(2131953038)
            builder.setMessage(2131953037)
            builder.setPositiveButton(2131953034) { _, _ -> openHub.invoke() }
            builder.setNegativeButton(2131952049, null)
            UiHelpers.showStyledDialog(builder)
            return false
        }

        @JvmStatic
        fun formatHoursMinutesSeconds(millis: Long): String {
            if (millis <= 0L) return "0m 0s"
            val totalSec = (millis / 1_000L).toInt()
            val h = totalSec / 3600
            val m = (totalSec % 3600) / 60
            val s = totalSec % 60
            return if (h > 0) String.format("%dh %02dm %02ds", h, m, s) else String.format("%dm %02ds", m, s)
        }

        @JvmStatic
        fun getDataStoreFile(context: Context, filename: String): File =
            File(context.applicationContext.filesDir, "datastore/$filename")

        @JvmStatic
        fun markAccessibilityHealthy(context: Context) {
            if (!isOemVivoDevice()) return
            val now = System.currentTimeMillis()
            context.applicationContext
                .getSharedPreferences("oem_accessibility_health", Context.MODE_PRIVATE)
                .edit {
                    putBoolean("seen_accessibility_healthy", true)
                    putLong("last_accessibility_healthy_ms", now)
                }
        }

        @JvmStatic
        fun setCurrentProfile(context: Context, name: String) {
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val profiles = getProfiles(context)
            if (!profiles.contains(name)) return
            sp.edit { putString("current_profile", name) }
            UiHelpers.updateStatusNotification(context)
        }

        @JvmStatic
        fun setAutoBlockNewApps(context: Context, profile: String, enabled: Boolean) {
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            sp.edit {
                putBoolean("auto_block_new_apps_$profile", enabled)
                if (enabled && !sp.contains(autoBlockKnownAppsKey(profile))) {
                    putStringSet(autoBlockKnownAppsKey(profile), getLauncherPackageNames(context))
                }
            }
        }

        @JvmStatic
        fun applyAutoBlockForAllProfiles(context: Context): Int {
            val launchers = getLauncherPackageNames(context)
            if (launchers.isEmpty()) return 0
            var added = 0
            getProfiles(context).forEach { profile ->
                if (ParcelUtils.isAllowSelectedMode(context, profile)) return@forEach
                val enabled = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                    .getBoolean("auto_block_new_apps_$profile", false)
                if (!enabled) return@forEach

                val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                val knownSet = try {
                    sp.getStringSet(autoBlockKnownAppsKey(profile), emptySet()) ?: emptySet()
                } catch (_: ClassCastException) {
                    emptySet()
                }
                // A missing or unreadable snapshot is seeded from the current launchers and
                // nothing is blocked on this pass. Only apps that appear after that point count as
                // new.
                if (knownSet.isEmpty()) {
                    saveAutoBlockKnownApps(context, profile, launchers)
                    return@forEach
                }

                // Example: launchers {a,b,c}, known {a,b} and blocked {a} give new {c}. Only
                // packages that remain after filterBlocked and were not already blocked are saved
                // and counted.
                val newPackages = launchers - knownSet
                if (newPackages.isEmpty()) return@forEach

                val currentBlocked = getBlockedApps(context, profile)
                val cleanedBlocked = BlockedAppChecker.filterBlocked(context, currentBlocked + newPackages)
                val actuallyAdded = cleanedBlocked - currentBlocked
                if (actuallyAdded.isNotEmpty()) {
                    saveBlockedApps(context, profile, cleanedBlocked)
                    added += actuallyAdded.size
                }
                // The snapshot grows by union and never shrinks, so an uninstalled and reinstalled
                // app is not blocked again. It is updated even when nothing was added, so the same
                // new apps are not handled twice.
                saveAutoBlockKnownApps(context, profile, knownSet + launchers)
            }
            return added
        }

        @JvmStatic
        fun getLauncherPackageNames(context: Context): LinkedHashSet<String> {
            val pm = context.packageManager
            val launcherIntents = listOf(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER),
            )
            val packageNames = LinkedHashSet<String>()
            launcherIntents.forEach { intent ->
                runCatching { pm.queryIntentActivities(intent, 0) }
                    .getOrDefault(emptyList())
                    .mapNotNull { it.activityInfo?.applicationInfo?.packageName }
                    .forEach { packageNames.add(it) }
            }
            return packageNames.filterNotTo(LinkedHashSet()) { it.isBlank() || it == context.packageName }
        }

        @JvmStatic
        fun getProfileApps(context: Context, profile: String): Set<String> {
            return if (ParcelUtils.isAllowSelectedMode(context, profile)) getAllowedApps(context, profile) else getBlockedApps(context, profile)
        }

        @JvmStatic
        fun syncOemAccessibilityKeepAlive(context: Context) {
            val appContext = context.applicationContext
            if (!isOemVivoDevice()) {
                val serviceContext = appContext.applicationContext
                val stopIntent = Intent(serviceContext, OemAccessibilityKeepAliveService::class.java)
                runCatching { serviceContext.stopService(stopIntent) }
                return
            }
            if (!SwitchModeManager.computeEffectiveEnabled(appContext)) {
                val serviceContext = appContext.applicationContext
                val stopIntent = Intent(serviceContext, OemAccessibilityKeepAliveService::class.java)
                runCatching { serviceContext.stopService(stopIntent) }
                return
            }
            if (ParcelUtils.isAccessibilityConnected(appContext)) {
                CydevexHelpers.markAccessibilityHealthy(appContext)
                val startIntent = Intent(appContext, OemAccessibilityKeepAliveService::class.java)
                runCatching { appContext.startForegroundService(startIntent) }
                    .onFailure { error ->
                        CydevexPrefs.appendLog(
                            appContext,
                            "Accessibility",
                            "OEM keep-alive start skipped manufacturer=${Build.MANUFACTURER} reason=${error.javaClass.simpleName}: ${error.message.orEmpty()}",
                        )
                    }
                return
            }
            // Only log accessibility-disabled if we previously saw it healthy.
            val healthContext = appContext.applicationContext
            if (SwitchModeManager.computeEffectiveEnabled(healthContext) && CydevexHelpers.hasSeenAccessibilityHealthy(healthContext)) {
                val prefs = healthContext.getSharedPreferences("oem_accessibility_health", Context.MODE_PRIVATE)
                val now = System.currentTimeMillis()
                val lastLogged = prefs.getLong("last_settings_off_log_ms", 0L)
                // Limits the disabled-setting log to one entry per hour (3_600_000 ms). The time
                // of each entry is stored so the limit holds across calls and process restarts.
                if (now - lastLogged >= 3_600_000L) {
                    val lastHealthyMs = healthContext.applicationContext
                        .getSharedPreferences("oem_accessibility_health", Context.MODE_PRIVATE)
                        .getLong("last_accessibility_healthy_ms", 0L)
                    CydevexPrefs.appendLog(
                        healthContext,
                        "Accessibility",
                        "OEM accessibility setting appears disabled after previous healthy state manufacturer=${Build.MANUFACTURER} brand=${Build.BRAND} lastHealthyMs=$lastHealthyMs",
                    )
                    prefs.edit { putLong("last_settings_off_log_ms", now) }
                }
            }
        }

        @JvmStatic
        fun isEmergencyUsedToday(context: Context): Boolean {
            if (!isEmergencyFeatureEnabled(context)) return false
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val lastUsedDay = readLongPrefOrDefault(sp, "emergency_last_used_epoch_day", Long.MIN_VALUE)
            val today = LocalDate.now(ZoneId.systemDefault()).toEpochDay()
            return lastUsedDay == today
        }

        @JvmStatic
        fun getEmergencyBypassRemainingMs(context: Context): Long {
            if (!isEmergencyFeatureEnabled(context)) return 0L
            resetStaleEmergencyBypass(context)
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            return if (isEmergencyBypassPaused(context)) {
                readLongPrefOrDefault(sp, "emergency_bypass_paused_remaining_ms", 0L).coerceAtLeast(0L)
            } else {
                val until = readLongPrefOrDefault(sp, "emergency_bypass_until", 0L)
                (until - System.currentTimeMillis()).coerceAtLeast(0L)
            }
        }

        @JvmStatic
        fun saveAutoBlockKnownApps(context: Context, profile: String, packages: Set<String>) {
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            sp.edit { putStringSet(autoBlockKnownAppsKey(profile), packages.filterNot { it.isBlank() }.toSet()) }
        }

        @JvmStatic
        fun activateEmergencyBypass(context: Context): Boolean {
            if (!isEmergencyFeatureEnabled(context)) return false
            if (!isEmergencyFeatureEnabled(context)) return false
            if (CydevexHelpers.isEmergencyUsedToday(context)) return false
            if (isEmergencyFeatureEnabled(context)) {
                val until = 15 * 60_000L + System.currentTimeMillis()
                val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                sp.edit {
                    putLong("emergency_bypass_until", until)
                    putBoolean("emergency_bypass_paused", false)
                    putLong("emergency_bypass_paused_remaining_ms", 0L)
                }
            }
            val today = LocalDate.now(ZoneId.systemDefault()).toEpochDay()
            context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit { putLong("emergency_last_used_epoch_day", today) }

            // Increment unlock count
            val sp2 = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val today2 = Calendar.getInstance()
            val dateInt = UsagePrefs.dayKey(today2)
            val unlockKey = "emergency_unlock_count_$dateInt"
            val currentUnlockCount = readIntPref(sp2, unlockKey)
            sp2.edit { putLong(unlockKey, (currentUnlockCount + 1).toLong()) }
            return true
        }

        @JvmStatic
        fun resumeEmergencyBypass(context: Context): Boolean {
            if (!isEmergencyBypassPaused(context)) return false
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val remaining = readLongPrefOrDefault(sp, "emergency_bypass_paused_remaining_ms", 0L)
            if (remaining <= 0L) {
                context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit {
                    putLong("emergency_bypass_until", 0L)
                    putBoolean("emergency_bypass_paused", false)
                    putLong("emergency_bypass_paused_remaining_ms", 0L)
                }
                return false
            }
            val until = System.currentTimeMillis() + remaining
            sp.edit {
                putLong("emergency_bypass_until", until)
                putBoolean("emergency_bypass_paused", false)
                putLong("emergency_bypass_paused_remaining_ms", 0L)
            }
            return true
        }

        @JvmStatic
        @Throws(b0.a_2::class)
        fun parseRequestBundle(data: Bundle): X.j {
            try {
                val requestString: String = when (val value: Any = data.get("androidx.credentials.BUNDLE_KEY_REQUEST_JSON")!!) {
                    is ByteArray -> String(value, Charsets.UTF_8)
                    else -> value as String
                }
                return X.j(requestString, data, 0)
            } catch (exception: Exception) {
                throw b0.a_2()
            }
        }

        @JvmStatic
        fun isEmergencyBypassPaused(context: Context): Boolean {
            if (!isEmergencyFeatureEnabled(context)) return false
            resetStaleEmergencyBypass(context)
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            if (!sp.getBoolean("emergency_bypass_paused", false)) return false
            val pausedRemaining = readLongPrefOrDefault(sp, "emergency_bypass_paused_remaining_ms", 0L)
            if (pausedRemaining <= 0L) {
                sp.edit {
                    putBoolean("emergency_bypass_paused", false)
                    putLong("emergency_bypass_paused_remaining_ms", 0L)
                }
                return false
            }
            return true
        }

        @JvmStatic
        fun getBlockedApps(context: Context, profile: String): Set<String> {
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val set = try {
                sp.getStringSet(blockedAppsKey(profile), emptySet()) ?: emptySet()
            } catch (_: ClassCastException) {
                // Reset a key of the wrong type so future reads/writes are consistent.
                sp.edit { remove(blockedAppsKey(profile)) }
                emptySet()
            }
            if (set.isEmpty()) return emptySet()
            // Ignore blank entries.
            val cleaned = set.filter { it.isNotBlank() }.toSet()
            return BlockedAppChecker.filterBlocked(context, cleaned)
        }

        @JvmStatic
        fun getColumnIndexOrThrow(stmt: SQLiteStatement, name: String): Int {
            val index = getColumnIndex(stmt, name)
            if (index >= 0) return index
            val columnCount = stmt.getColumnCount()
            val columnNames = ArrayList<String>(columnCount)
            for (i in 0 until columnCount) {
                columnNames.add(stmt.getColumnName(i))
            }
            val joined = columnNames.joinToString()
            throw IllegalArgumentException("Column '$name' does not exist. Available columns: [$joined]")
        }

        @JvmStatic
        fun writeTypedList(parcel: Parcel, id: Int, list: List<*>?) {
            if (list == null) return
            val start = beginObjectHeader(parcel, id)
            val size = list.size
            parcel.writeInt(size)
            for (i in 0 until size) {
                val parcelable = list[i] as Parcelable?
                if (parcelable == null) {
                    parcel.writeInt(0)
                } else {
                    val lengthPosition = parcel.dataPosition()
                    // This placeholder is written first and then overwritten with the element's
                    // byte length once writeToParcel has run. The position is then restored to the
                    // end of the element.
                    parcel.writeInt(1)
                    val startPosition = parcel.dataPosition()
                    parcelable.writeToParcel(parcel, 0)
                    val endPosition = parcel.dataPosition()
                    parcel.setDataPosition(lengthPosition)
                    parcel.writeInt(endPosition - startPosition)
                    parcel.setDataPosition(endPosition)
                }
            }
            finishObjectHeader(parcel, start)
        }

        @JvmStatic
        fun getCurrentProfile(context: Context): String? {
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val current = sp.getString("current_profile", null)
            if (!current.isNullOrEmpty()) return current
            val first = getProfiles(context).firstOrNull()
            if (first != null) {
                sp.edit { putString("current_profile", first) }
            }
            return first
        }

        @JvmStatic
        fun statusFromError(error: String?): Status {
            if (TextUtils.isEmpty(error)) return Status(17499, null, null)
            val parts = error!!.split(":", limit = 2).toTypedArray()
            parts[0] = parts[0].trim { it <= ' ' }
            if (parts.size > 1) {
                parts[1] = parts[1].trim { it <= ' ' }
            }
            val list = parts.asList()
            return if (list.size > 1) statusFromErrorCode(list[0], list[1]) else statusFromErrorCode(list[0], null)
        }

        @JvmStatic
        fun getEmojiConsistencySet(): Set<*> {
            try {
                val result = Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet").invoke(null)
                    ?: return Collections.EMPTY_SET
                val set = result as Set<*>
                for (item in set) {
                    if (item !is IntArray) return Collections.EMPTY_SET
                }
                return set
            } catch (e: Throwable) {
                return Collections.EMPTY_SET
            }
        }

        @JvmStatic
        fun statusFromErrorCode(code: String, message: String?): Status {
            val statusCode = when (code) {
                "USER_CANCELLED" -> 18001
                "INVALID_RECIPIENT_EMAIL" -> 17033
                "WEB_CONTEXT_ALREADY_PRESENTED" -> 17057
                "INTERNAL_SUCCESS_SIGN_OUT" -> 17091
                "INVALID_IDP_RESPONSE", "INVALID_LOGIN_CREDENTIALS", "INVALID_PENDING_TOKEN" -> 17004
                "DYNAMIC_LINK_NOT_ACTIVATED" -> 17068
                "QUOTA_EXCEEDED" -> 17052
                "WEB_NETWORK_REQUEST_FAILED" -> 17061
                "INVALID_RECAPTCHA_VERSION" -> 17206
                "RECAPTCHA_NOT_ENABLED" -> 17200
                "EXPIRED_OOB_CODE" -> 17029
                "UNAUTHORIZED_DOMAIN" -> 17038
                "INVALID_OOB_CODE" -> 17030
                "MISSING_EMAIL" -> 17034
                "INVALID_CODE" -> 17044
                "INVALID_HOSTING_LINK_DOMAIN" -> 17214
                "TOKEN_EXPIRED" -> 17021
                "INVALID_TENANT_ID" -> 17079
                "ALTERNATE_CLIENT_IDENTIFIER_REQUIRED" -> 18002
                "INVALID_SESSION_INFO" -> 17046
                "SECOND_FACTOR_EXISTS" -> 17087
                "INVALID_EMAIL", "INVALID_IDENTIFIER" -> 17008
                "ADMIN_ONLY_OPERATION" -> 17085
                "MISSING_OR_INVALID_NONCE" -> 17094
                "INVALID_CERT_HASH" -> 17064
                "NO_SUCH_PROVIDER" -> 17016
                "MFA_ENROLLMENT_NOT_FOUND" -> 17084
                "MISSING_PASSWORD" -> 17035
                "CREDENTIAL_TOO_OLD_LOGIN_AGAIN" -> 17014
                "TIMEOUT", "<<Network Error>>" -> 17020
                "INVALID_REQ_TYPE" -> 17207
                "INVALID_RECAPTCHA_ACTION" -> 17203
                "OPERATION_NOT_ALLOWED", "PASSWORD_LOGIN_DISABLED" -> 17006
                "WEB_INTERNAL_ERROR" -> 17062
                "SECOND_FACTOR_LIMIT_EXCEEDED" -> 17088
                "MISSING_MFA_ENROLLMENT_ID" -> 17082
                "USER_NOT_FOUND", "EMAIL_NOT_FOUND" -> 17011
                "CAPTCHA_CHECK_FAILED" -> 17056
                "WEAK_PASSWORD" -> 17026
                "UNSUPPORTED_FIRST_FACTOR" -> 17089
                "INVALID_SENDER" -> 17032
                "MISSING_PHONE_NUMBER" -> 17041
                "INVALID_DYNAMIC_LINK_DOMAIN" -> 17074
                "MISSING_MFA_PENDING_CREDENTIAL" -> 17081
                "UNSUPPORTED_PASSTHROUGH_OPERATION" -> 17095
                "EMAIL_EXISTS" -> 17007
                "INVALID_ID_TOKEN" -> 17017
                "WEB_STORAGE_UNSUPPORTED" -> 17065
                "MISSING_CLIENT_TYPE" -> 17204
                "MISSING_RECAPTCHA_VERSION" -> 17205
                "UNVERIFIED_EMAIL" -> 17086
                "REJECTED_CREDENTIAL" -> 17075
                "INVALID_MFA_PENDING_CREDENTIAL" -> 17083
                "INVALID_VERIFICATION_PROOF" -> 17049
                "INVALID_PROVIDER_ID" -> 17071
                "CREDENTIAL_MISMATCH" -> 17002
                "WEB_CONTEXT_CANCELED" -> 17058
                "REQUIRES_SECOND_FACTOR_AUTH" -> 17078
                "MISSING_CLIENT_IDENTIFIER" -> 17093
                "INVALID_MESSAGE_PAYLOAD" -> 17031
                "RESET_PASSWORD_EXCEED_LIMIT", "TOO_MANY_ATTEMPTS_TRY_LATER" -> 17010
                "INVALID_CUSTOM_TOKEN" -> 17000
                "INVALID_PASSWORD" -> 17009
                "INVALID_RECAPTCHA_TOKEN" -> 17202
                "SESSION_EXPIRED" -> 17051
                "MISSING_CODE" -> 17043
                "FEDERATED_USER_ID_ALREADY_LINKED" -> 17025
                "MISSING_RECAPTCHA_TOKEN" -> 17201
                "USER_DISABLED" -> 17005
                "INVALID_PHONE_NUMBER" -> 17042
                "INVALID_APP_CREDENTIAL" -> 17028
                "MISSING_CONTINUE_URI" -> 17040
                "MISSING_SESSION_INFO" -> 17045
                "EMAIL_CHANGE_NEEDS_VERIFICATION" -> 17090
                "UNSUPPORTED_TENANT_OPERATION" -> 17073
                else -> 17499
            }
            if (statusCode == 17499) {
                if (message != null) {
                    return Status(statusCode, "$code:$message", null)
                }
                return Status(statusCode, code, null)
            }
            return Status(statusCode, message, null)
        }

        @JvmStatic
        fun getBiometricErrorMessage(context: Context?, errorCode: Int): String {
            if (context == null) return ""
            return when (errorCode) {
                BiometricPrompt.ERROR_HW_UNAVAILABLE -> context.getString(2131952364)
                BiometricPrompt.ERROR_LOCKOUT, BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> context.getString(2131952366)
                BiometricPrompt.ERROR_USER_CANCELED -> context.getString(2131952368)
                BiometricPrompt.ERROR_NO_BIOMETRICS -> context.getString(2131952367)
                BiometricPrompt.ERROR_HW_NOT_PRESENT -> context.getString(2131952365)
                else -> {
                    Log.e("BiometricUtils", "Unknown error code: $errorCode")
                    context.getString(2131952153)
                }
            }
        }

        @JvmStatic
        fun writeHeader(parcel: Parcel, id: Int, size: Int) {
            parcel.writeInt(id or (size shl 16))
        }

        @JvmStatic
        fun readIntPref(prefs: SharedPreferences, key: String): Int {
            var value = 0
            try {
                return prefs.getInt(key, 0)
            } catch (e: ClassCastException) {
                val raw = prefs.all[key]
                val asLong: Long? = when (raw) {
                    is Int -> raw.toLong()
                    is Number -> raw.toLong()
                    is String -> raw.toLongOrNull()
                    else -> null
                }
                if (asLong != null) {
                    value = asLong.coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()
                }
                prefs.edit { putInt(key, value) }
                return value
            }
        }

        @JvmStatic
        fun beginObjectHeader(parcel: Parcel, id: Int): Int {
            parcel.writeInt(id or 0xffff0000.toInt())
            parcel.writeInt(0)
            return parcel.dataPosition()
        }

        @JvmStatic
        fun finishObjectHeader(parcel: Parcel, start: Int) {
            val end = parcel.dataPosition()
            parcel.setDataPosition(start - 4)
            parcel.writeInt(end - start)
            parcel.setDataPosition(end)
        }

        @JvmStatic
        fun readLongPref(prefs: SharedPreferences, key: String): Long {
            var value = 0L
            try {
                return prefs.getLong(key, 0L)
            } catch (e: ClassCastException) {
                val raw = prefs.all[key]
                if (raw is Long) {
                    value = raw
                } else if (raw is Number) {
                    value = raw.toLong()
                } else if (raw is String) {
                    val parsed = raw.toLongOrNull()
                    if (parsed != null) value = parsed
                }
                prefs.edit { putLong(key, value) }
                return value
            }
        }

        @JvmStatic
        fun readLongPrefOrDefault(prefs: SharedPreferences, key: String, defaultValue: Long): Long {
            var value = defaultValue
            try {
                return prefs.getLong(key, defaultValue)
            } catch (e: ClassCastException) {
                val raw = prefs.all[key]
                if (raw is Long) {
                    value = raw
                } else if (raw is Int) {
                    value = raw.toLong()
                } else if (raw is Number) {
                    value = raw.toLong()
                } else if (raw is String) {
                    val parsed = raw.toLongOrNull()
                    if (parsed != null) value = parsed
                }
                prefs.edit { putLong(key, value) }
                return value
            }
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T : Any> nullableSerializer(serializer: KSerializer<T>): KSerializer<T?> {
            if (serializer.descriptor.isNullable) return serializer as KSerializer<T?>
            return serializer.nullable
        }

        @JvmStatic
        fun isEmergencyBypassActive(context: Context): Boolean {
            if (!isEmergencyFeatureEnabled(context)) return false
            resetStaleEmergencyBypass(context)
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val until = readLongPrefOrDefault(sp, "emergency_bypass_until", 0L)
            if (until > 0L && until <= System.currentTimeMillis()) {
                sp.edit { putLong("emergency_bypass_until", 0L) }
            }
            if (isEmergencyBypassPaused(context)) return false
            val current = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            return readLongPrefOrDefault(current, "emergency_bypass_until", 0L) > System.currentTimeMillis()
        }

        @JvmStatic
        fun autoBlockKnownAppsKey(profile: String): String {
            return "auto_block_known_apps_$profile"
        }

        @JvmStatic
        fun blockedAppsKey(profile: String): String {
            return "blocked_apps_$profile"
        }

        @JvmStatic
        fun checkArgumentFormatted(arg: Any?, template: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(SwitchlyUtils.lenientFormat(template.toString(), arg))
            }
        }

        @JvmStatic
        fun checkArgumentWithMessage(message: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(message)
            }
        }

        @JvmStatic
        fun checkArgument(expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException()
            }
        }

        /**
         * Takes a primitive Int argument so that passing checks avoid boxing. The message is still
         * built only when the check fails.
         */
        @JvmStatic
        fun checkArgumentInt(expression: Boolean, template: String?, arg: Int) {
            if (!expression) {
                throw IllegalArgumentException(SwitchlyUtils.lenientFormat(template.toString(), arg))
            }
        }

        @JvmStatic
        fun checkArgumentLong(expression: Boolean, template: String?, arg: Long) {
            if (!expression) {
                throw IllegalArgumentException(SwitchlyUtils.lenientFormat(template.toString(), arg))
            }
        }

        @JvmStatic
        fun saveAllowedApps(context: Context, profile: String, apps: Set<String>) {
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val cleaned = BlockedAppChecker.filterBlocked(context, apps)
            sp.edit { putStringSet(allowedAppsKey(profile), cleaned) }
            UiHelpers.updateStatusNotification(context)
        }

        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            if (index >= 0 && index < size) return
            val message = if (index >= 0) {
                if (size < 0) {
                    throw IllegalArgumentException("negative size: $size")
                }
                SwitchlyUtils.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
            } else {
                SwitchlyUtils.lenientFormat("%s (%s) must not be negative", "index", index)
            }
            throw IndexOutOfBoundsException(message)
        }

        @JvmStatic
        fun checkNotNull(value: Any?, message: String?) {
            if (value == null) {
                throw NullPointerException(message.toString())
            }
        }

        @JvmStatic
        fun checkPositionIndex(index: Int, size: Int) {
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException(badPositionMessage(index, size, "index"))
            }
        }

        @JvmStatic
        fun checkPositionIndexes(start: Int, end: Int, size: Int) {
            if (start < 0 || end < start || end > size) {
                throw IndexOutOfBoundsException(
                    if (start >= 0 && start <= size) {
                        if (end >= 0 && end <= size) {
                            SwitchlyUtils.lenientFormat("end index (%s) must not be less than start index (%s)", end, start)
                        } else {
                            badPositionMessage(end, size, "end index")
                        }
                    } else {
                        badPositionMessage(start, size, "start index")
                    }
                )
            }
        }

        @JvmStatic
        fun checkStateFormatted(arg: Any?, template: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalStateException(SwitchlyUtils.lenientFormat(template.toString(), arg))
            }
        }

        @JvmStatic
        fun saveBlockedApps(context: Context, profile: String, apps: Set<String>) {
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val cleaned = BlockedAppChecker.filterBlocked(context, apps)
            sp.edit { putStringSet(blockedAppsKey(profile), cleaned) }
            UiHelpers.updateStatusNotification(context)
        }

        @JvmStatic
        fun checkState(message: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalStateException(message.toString())
            }
        }

        @JvmStatic
        fun setResultOrException(status: Status, result: Any?, source: TaskCompletionSource<Any?>) {
            // A status code at or below zero resolves the task with result. Otherwise the task fails,
            // and the exception type depends on whether the status carries a resolution.
            if (status.statusCode <= 0) {
                source.setResult(result)
                return
            }
            source.setException(
                if (status.resolution != null) ResolvableApiException(status)
                else ApiException(status)
            )
        }

        @JvmStatic
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close()
                    return
                }
                try {
                    closeable.close()
                } catch (closeException: Throwable) {
                    cause.addSuppressed(closeException)
                }
            }
        }

        @JvmStatic
        fun saveProfileApps(context: Context, profile: String, apps: Set<String>) {
            if (ParcelUtils.isAllowSelectedMode(context, profile)) {
                saveAllowedApps(context, profile, apps)
                return
            }
            saveBlockedApps(context, profile, apps)
        }

        @JvmStatic
        fun getColumnIndex(stmt: SQLiteStatement, name: String): Int {
            val index = findColumnIndex(stmt, name)
            if (index >= 0) return index
            val quotedIndex = findColumnIndex(stmt, "`$name`")
            if (quotedIndex >= 0) return quotedIndex
            return -1
        }

        @JvmStatic
        @Throws(IOException::class)
        fun socketSink(socket: Socket): O5.b_2 {
            O5.g_2.a
            val timeout = O5.n_2(socket)
            val outputStream = socket.getOutputStream()
            val sink = O5.b_2(outputStream, timeout)
            return O5.b_2(timeout, sink)
        }

        @JvmStatic
        fun findColumnIndex(stmt: SQLiteStatement, name: String): Int {
            val columnCount = stmt.getColumnCount()
            for (i in 0 until columnCount) {
                if (name == stmt.getColumnName(i)) return i
            }
            return -1
        }

        @JvmStatic
        @Throws(IOException::class)
        fun socketSource(socket: Socket): O5.c_2 {
            O5.g_2.a
            val timeout = O5.n_2(socket)
            val inputStream = socket.getInputStream()
            val source = O5.c_2(inputStream, timeout)
            return O5.c_2(timeout, source)
        }

        @JvmStatic
        fun checkToIndex(toIndex: Int, size: Int) {
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
            }
        }

        @JvmStatic
        fun startUndispatchedOrReturn(coroutine: A5.r_2<*>, receiver: A5.r_2<*>, block: (Any?, Any?) -> Any?): Any? {
            val result: Any? = try {
                block.invoke(receiver, coroutine)
            } catch (e: Throwable) {
                v5.v_2(e, false)
            }
            var state: Any? = COROUTINE_SUSPENDED
            if (result !== COROUTINE_SUSPENDED) {
                val completed = coroutine.C(result)
                if (completed !== app.room.refresh.D_2.e) {
                    if (completed is v5.v_2) {
                        throw completed.a
                    }
                    state = app.room.refresh.D_2.y(completed)
                }
            }
            return state
        }

        @JvmStatic
        fun createTintedBitmap(context: Context, drawableRes: Int, tint: Int, sizeDp: Int, iconSizeDp: Int): Bitmap {
            val drawable: Drawable = AppCompatResources.getDrawable(ContextThemeWrapper(context, 2132018054), drawableRes)
                ?: AppCompatResources.getDrawable(context, drawableRes)
                ?: throw IllegalStateException("Drawable $drawableRes could not be loaded")
            // mutate() gives this drawable its own state, so the tint and alpha set below do not
            // change other users of the same resource.
            val wrapped = drawable.mutate()
            wrapped.setTint(tint)
            // SRC_IN keeps the drawable's alpha shape and fills it with the tint colour, so only
            // the icon's outline colour changes.
            wrapped.setTintMode(PorterDuff.Mode.SRC_IN)
            wrapped.alpha = 255
            // Converts dp to pixels and keeps both sizes at 1 px or more. For example, at density
            // 2.0, 40dp and 24dp give an 80 px bitmap, a 48 px icon and an inset of (80-48)/2 =
            // 16, so the bounds are 16..64. An icon larger than the bitmap gets inset 0 and is
            // clipped.
            var bitmapSize = (sizeDp * context.resources.displayMetrics.density).roundToInt()
            var iconSize = 1
            if (bitmapSize < 1) {
                bitmapSize = 1
            }
            val scaledIconSize = (iconSizeDp * context.resources.displayMetrics.density).roundToInt()
            if (scaledIconSize >= 1) {
                iconSize = scaledIconSize
            }
            val bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            var inset = (bitmapSize - iconSize) / 2
            if (inset < 0) {
                inset = 0
            }
            val end = iconSize + inset
            wrapped.setBounds(inset, inset, end, end)
            wrapped.draw(canvas)
            return bitmap
        }

        @JvmStatic
        fun writeBundle(parcel: Parcel, id: Int, bundle: Bundle?) {
            if (bundle == null) return
            val start = beginObjectHeader(parcel, id)
            parcel.writeBundle(bundle)
            finishObjectHeader(parcel, start)
        }

        @JvmStatic
        fun createTintedIcon(wrapper: ContextWrapper, drawableRes: Int): Icon {
            // The icon is 24dp inside a 40dp square.
            return Icon.createWithBitmap(createTintedBitmap(wrapper, drawableRes, Color.WHITE, 40, 24))
        }

        @JvmStatic
        fun writeByteArray(parcel: Parcel, id: Int, bytes: ByteArray?) {
            if (bytes == null) return
            val start = beginObjectHeader(parcel, id)
            parcel.writeByteArray(bytes)
            finishObjectHeader(parcel, start)
        }

        @JvmStatic
        fun writeParcelable(parcel: Parcel, id: Int, parcelable: Parcelable?, flags: Int) {
            if (parcelable == null) return
            val start = beginObjectHeader(parcel, id)
            parcelable.writeToParcel(parcel, flags)
            finishObjectHeader(parcel, start)
        }

        @JvmStatic
        fun executeStatement(connection: SQLiteConnection, sql: String) {
            connection.execSQL(sql)
        }

        @JvmStatic
        fun writeString(parcel: Parcel, id: Int, value: String?) {
            if (value == null) return
            val start = beginObjectHeader(parcel, id)
            parcel.writeString(value)
            finishObjectHeader(parcel, start)
        }

        @JvmStatic
        fun writeStringList(parcel: Parcel, id: Int, list: ArrayList<String>?) {
            if (list == null) return
            val start = beginObjectHeader(parcel, id)
            parcel.writeStringList(list)
            finishObjectHeader(parcel, start)
        }

        @JvmStatic
        fun writeTypedArray(parcel: Parcel, id: Int, parcelables: Array<Parcelable?>?, flags: Int) {
            if (parcelables == null) return
            val start = beginObjectHeader(parcel, id)
            val length = parcelables.size
            parcel.writeInt(length)
            for (i in 0 until length) {
                val parcelable = parcelables[i]
                if (parcelable == null) {
                    parcel.writeInt(0)
                } else {
                    val lengthPosition = parcel.dataPosition()
                    parcel.writeInt(1)
                    val startPosition = parcel.dataPosition()
                    parcelable.writeToParcel(parcel, flags)
                    val endPosition = parcel.dataPosition()
                    parcel.setDataPosition(lengthPosition)
                    parcel.writeInt(endPosition - startPosition)
                    parcel.setDataPosition(endPosition)
                }
            }
            finishObjectHeader(parcel, start)
        }
    }

    abstract fun isSet(): Boolean

    abstract fun setPrimaryFlag(enabled: Boolean)

    abstract fun setSecondaryFlag(enabled: Boolean)

    abstract fun write(bytes: ByteArray, offset: Int, length: Int)
}
