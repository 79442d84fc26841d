/*
 * Packs many callbacks into one function object. The kind set at construction picks the branch
 * that invoke runs, and receiver, argument and payload are cast to that branch's types. Any kind
 * outside 0 to 11 saves a support dialog's five choices, builds diagnostic text, appends logs and
 * opens an email chooser. Other branches start timed modes from an NFC screen, batch chunk writes
 * to Firestore, fill about and privacy screens, close an actor channel, record dates in DataStore
 * preferences and run backup category dialogs. Batched writes give each commit a countdown
 * instance that shares one counter, and the category dialog forwards its result to a saving
 * instance.
 */
package app.support

import access.ChannelHelpers
import android.app.AppOpsManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import at.solmerel.cydevex.lite.feature.about.AppInfoActivity
import at.solmerel.cydevex.lite.feature.about.OtherCydevexProductsActivity
import at.solmerel.cydevex.lite.feature.about.PrivacyReportActivity
import at.solmerel.cydevex.lite.feature.support.SupportActivity
import at.solmerel.cydevex.lite.nfc.NfcEntryActivity
import at.solmerel.cydevex.lite.receiver.DPMReceiver
import app.backup.CloudBackupMeta
import app.backup.BackupManager
import app.backup.BackupSelection
import app.backup.Category
import app.backup.ChunkedPayload
import app.backup.CloudSyncCallback
import app.handlers.PreferencesFragment
import app.handlers.ResultToastHandler
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import helpers.ObjectHelpers
import history.ActionHistory
import app.about.tiles.InfoSection
import app.about.tiles.PrivacyReportSectionLambda
import infoscreen.ProductLinkLambda
import app.about.tiles.ReportSummary
import app.about.tiles.SectionBuilder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.Channel
import listeners.ProviderListenerImpl
import app.cydevex.mode.AccessLevel
import app.cydevex.mode.Snapshot
import app.cydevex.mode.SwitchModeManager
import app.cydevex.mode.CydevexPrefs
import app.cydevex.mode.TagMeta
import ui.dialog2.CydevexDialogOption
import security.AppLockPrefs
import app.about.tiles.ReportSummarySectionLambda
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.CompletionHandler
import app.cydevex.util.CydevexHelpers
import app.changelog.RefreshHelper
import release.ReleaseStatus
import app.util.ParcelUtils
import app.account.CallbackDispatcher
import app.signing.SignatureUtils
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Several callbacks in one class; [kind] selects which one [invoke] runs. */
class SupportReportSender(
    val receiver: Any?,
    val argument: Any?,
    val payload: Any?,
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * Takes the payload before the argument and stores the two swapped, so SupportReportSender(r,
     * p, "a", k) yields argument "a" and payload p. Callers must pick the constructor whose
     * parameter order matches the kind they pass.
     */
    constructor(receiver: Any?, payloadValue: Any?, argument: String, kind: Int) :
        this(receiver, argument, payloadValue, kind)

    /**
     * Always yields kind 8. The preferences key becomes the receiver, the date string the argument
     * and the second string the payload.
     */
    constructor(storage: r4.i, argument: String, payload: String, receiver: Preferences.Key<*>) :
        this(receiver, argument, payload as Any?, 8)

    /**
     * Runs for any kind outside 0 to 11. It stores the five report choices and builds the
     * diagnostic text only as far as they allow. It adds the log dump if asked and hands the
     * result to an email chooser, returning Unit whether or not the chooser starts.
     */
    private fun buildAndSendReport(o: Any?): Any? {
        // Index 0 is debug info, 1 the active profile's app list, 2 setup details, 3 advanced
        // diagnostics and 4 logs. getOrNull makes a short array harmless: a three-element array
        // leaves advanced diagnostics and logs off rather than throwing.
        val selection = o as BooleanArray
        // The receiver must be a SharedPreferences. The choices are written with apply before any
        // report work begins, so they reach memory at once and disk in the background even if
        // building the report later throws.
        val editor = (receiver as SharedPreferences).edit()
        editor.putBoolean("support_include_debug", selection.getOrNull(0) == true)
        editor.putBoolean("support_include_profile_apps", selection.getOrNull(1) == true)
        editor.putBoolean("support_include_setup_details", selection.getOrNull(2) == true)
        editor.putBoolean("support_include_advanced_debug", selection.getOrNull(3) == true)
        editor.putBoolean("support_include_logs", selection.getOrNull(4) == true)
        editor.apply()
        val includeDebug = selection.getOrNull(0) == true
        val includeProfileApps = selection.getOrNull(1) == true
        val includeSetupDetails = selection.getOrNull(2) == true
        val includeAdvancedDebug = selection.getOrNull(3) == true
        val includeLogs = selection.getOrNull(4) == true
        // The payload must be the SupportActivity. It supplies strings, package info and prefs,
        // and it is the context that starts the chooser at the end.
        val context = payload as SupportActivity
        val subject = context.getString(2131953211)
        val report: String
        // Every diagnostic section sits inside this branch, including the profile app list, setup
        // details and advanced diagnostics. With index 0 false those flags have no effect, and the
        // email carries at most the logs.
        if (includeDebug) {
            val builder = StringBuilder()
            builder.append(context.getString(2131953204))
            builder.append("\n\n-----\nDebug info\n-----\n")
            SupportActivity.appendField(builder, "Timestamp", SupportActivity.formatTimestamp(System.currentTimeMillis()))
            SupportActivity.appendField(builder, "Locale", Locale.getDefault().toLanguageTag())
            SupportActivity.appendField(builder, "Timezone", TimeZone.getDefault().id)
            SupportActivity.appendSection("App", builder)
            SupportActivity.appendField(builder, "App", context.getString(2131951883) + " 2.2.7 (227)")
            SupportActivity.appendField(builder, "Build type", "release")
            SupportActivity.appendField(builder, "Package", context.packageName)
            SupportActivity.appendField(builder, "Signing SHA-1", SignatureUtils.getSignatureSha1(context))
            // Package lookup failures are caught here. The fallback then writes "-" for both
            // install times instead of aborting the whole report.
            val installInfoResult = runCatching {
                // From API 33 the PackageInfoFlags overload is used, because older releases only
                // have the int-flags overload.
                val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
                } else {
                    context.packageManager.getPackageInfo(context.packageName, 0)
                }
                SupportActivity.appendField(builder, "First install", SupportActivity.formatTimestamp(packageInfo.firstInstallTime))
                SupportActivity.appendField(builder, "Last update", SupportActivity.formatTimestamp(packageInfo.lastUpdateTime))
            }
            if (installInfoResult.exceptionOrNull() != null) {
                SupportActivity.appendField(builder, "First install", "-")
                SupportActivity.appendField(builder, "Last update", "-")
            }
            SupportActivity.appendSection("Device", builder)
            SupportActivity.appendField(builder, "Device", Build.MANUFACTURER + " " + Build.MODEL)
            SupportActivity.appendField(builder, "Android", Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")")
            // A blank patch string is turned into null so that the row shows "-", the same as a
            // missing value.
            var securityPatch: String? = Build.VERSION.SECURITY_PATCH
            if (securityPatch!!.isBlank()) {
                securityPatch = null
            }
            SupportActivity.appendField(builder, "Security patch", securityPatch ?: "-")
            SupportActivity.appendSection("Cydevex state", builder)
            // Any failure or null result from the profile lookup becomes an empty string, which
            // the rest of the method treats as no active profile. In that case the blocked count
            // is 0, the rule mode and allowed count rows are left out, and the profile name shows
            // "-".
            val activeProfile = (runCatching { CydevexHelpers.getCurrentProfile(context) }.getOrNull() as String?) ?: ""
            val blockedCount = if (!activeProfile.isBlank()) {
                runCatching { CydevexHelpers.getBlockedApps(context, activeProfile).size }.getOrDefault(0)
            } else {
                0
            }
            val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Gathers a second set of install facts. First install and Last update therefore
            // appear again in this section from this source, next to the signing and installer
            // data.
            val releaseInfo = ParcelUtils.collectInstallInfo(context)
            SupportActivity.appendSection("Release diagnostics", builder)
            // Both release rows are fixed values whatever the installed build is: the status is
            // the WARNING name in lower case, and the signing text is a literal.
            SupportActivity.appendField(builder, "Release status", ReleaseStatus.WARNING.name.lowercase(Locale.ROOT))
            SupportActivity.appendField(
                builder,
                "Release signing",
                "This build was produced without Cydevex's configured official release signing inputs.",
            )
            SupportActivity.appendField(builder, "Signing certificate SHA-1", releaseInfo.installSignatureSha1 ?: "-")
            // joinToString separates entries with ", " by default. An empty signature set gives a
            // blank string, which is reported as "-".
            val history = releaseInfo.installSignatureSha1Set.joinToString()
            SupportActivity.appendField(builder, "Signing history", if (history.isBlank()) "-" else history)
            SupportActivity.appendField(builder, "Installer", releaseInfo.installerPackage ?: "-")
            SupportActivity.appendField(builder, "First install", SupportActivity.formatTimestamp(releaseInfo.firstInstallTime))
            SupportActivity.appendField(builder, "Last update", SupportActivity.formatTimestamp(releaseInfo.lastUpdateTime))
            SupportActivity.appendField(builder, "In-place update observed", releaseInfo.wasUpdated)
            SupportActivity.appendField(
                builder,
                "Premium",
                context.getSharedPreferences("cydevex_prefs", 0).getBoolean("premium_from_play", false),
            )
            SupportActivity.appendField(builder, "Cydevex enabled", SwitchModeManager.computeEffectiveEnabled(context))
            SupportActivity.appendField(builder, "Cydevex base enabled", SwitchModeManager.isSwitchEnabled(context))
            SupportActivity.appendField(builder, "Mode", "nfc")
            // Reading the profile set also repairs it: a missing key, an empty set or a value of
            // another type is replaced by {"Default"}, so building the report can write to
            // cydevex_prefs. Any other exception gives 0.
            val profilesCount = runCatching {
                val cydevexPrefs = context.getSharedPreferences("cydevex_prefs", 0)
                val profiles: Set<String>
                if (!cydevexPrefs.contains("profiles")) {
                    profiles = setOf("Default")
                    val profilesEditor = cydevexPrefs.edit()
                    profilesEditor.putStringSet("profiles", profiles)
                    profilesEditor.apply()
                } else {
                    val stored: Set<String> = try {
                        cydevexPrefs.getStringSet("profiles", emptySet()) ?: emptySet()
                    } catch (e: ClassCastException) {
                        emptySet()
                    }
                    if (stored.isEmpty()) {
                        profiles = setOf("Default")
                        val profilesEditor = cydevexPrefs.edit()
                        profilesEditor.remove("profiles")
                        profilesEditor.putStringSet("profiles", profiles)
                        profilesEditor.apply()
                    } else {
                        profiles = stored
                    }
                }
                // Example: a stored set of three names counts 3, and a missing or repaired key
                // counts 1 for the single default entry.
                profiles.size
            }.getOrDefault(0)
            SupportActivity.appendField(builder, "Profiles count", profilesCount)
            SupportActivity.appendField(builder, "Active profile", if (activeProfile.isBlank()) "-" else activeProfile)
            // Rule mode and the allowed count are only reported when a profile name exists. The
            // blocked count below is always written, with 0 when no profile is set.
            if (!activeProfile.isBlank()) {
                SupportActivity.appendField(builder, "Profile rule mode", ParcelUtils.getProfileRuleMode(context, activeProfile))
                val allowedCount = runCatching { CydevexHelpers.getAllowedApps(context, activeProfile).size }.getOrDefault(0)
                SupportActivity.appendField(builder, "Allowed apps (active profile)", allowedCount)
            }
            SupportActivity.appendField(builder, "Blocked apps (active profile)", blockedCount)
            app.cydevex.util3.CydevexUtils.ensureLoaded(context)
            // Each hidden-package row reports only the size of the stored string set, never its
            // contents.
            SupportActivity.appendField(
                builder,
                "Hidden usage apps",
                app.cydevex.util3.CydevexUtils.getStringSet(context, "usage_insights_ignored_packages").size,
            )
            SupportActivity.appendField(
                builder,
                "Hidden app list / protection exclusions",
                app.cydevex.util3.CydevexUtils.getStringSet(context, "app_picker_hidden_packages").size,
            )
            // The list shows the allowed apps when the profile is in allow-selected mode and the
            // blocked apps otherwise, in natural sort order and cut to 200 entries. With 250
            // blocked apps, only the first 200 in sort order appear. A failed lookup or an empty
            // set writes a single "Apps: -" row and no meaning row.
            if (includeProfileApps) {
                SupportActivity.appendSection("Active profile app list", builder)
                val appList = runCatching {
                    val apps = if (ParcelUtils.isAllowSelectedMode(context, activeProfile)) {
                        CydevexHelpers.getAllowedApps(context, activeProfile)
                    } else {
                        CydevexHelpers.getBlockedApps(context, activeProfile)
                    }
                    apps.toList().sorted().take(200)
                }.getOrDefault(emptyList())
                if (appList.isEmpty()) {
                    SupportActivity.appendField(builder, "Apps", "-")
                } else {
                    // The mode is read again here rather than reused from the lookup above, so
                    // this row reflects the mode at the moment it is written.
                    SupportActivity.appendField(
                        builder,
                        "App list meaning",
                        if (ParcelUtils.isAllowSelectedMode(context, activeProfile)) "allowed" else "blocked",
                    )
                    for (app in appList) {
                        SupportActivity.appendField(builder, "App", app)
                    }
                }
            }
            if (includeSetupDetails) {
                // A failed tag listing counts as zero tags. Each element is cast to TagMeta in the
                // counts below, so the list must hold only that type.
                val nfcTags = runCatching { CydevexPrefs.listNfcTags(context) }.getOrDefault(emptyList()) as List<*>
                SupportActivity.appendField(builder, "NFC required to disable", SwitchModeManager.isNfcRequired(context))
                SupportActivity.appendField(builder, "NFC paired tags", nfcTags.size)
                SupportActivity.appendField(
                    builder,
                    "NFC paired read-only tags",
                    nfcTags.count { (it as TagMeta).tagKind == AccessLevel.READ_ONLY },
                )
                SupportActivity.appendField(
                    builder,
                    "NFC paired writable tags",
                    nfcTags.count { (it as TagMeta).tagKind == AccessLevel.WRITABLE },
                )
                // Counts every tag whose kind is not WRITABLE, so read-only tags are counted in
                // this row as well.
                SupportActivity.appendField(
                    builder,
                    "NFC paired UID-action tags",
                    nfcTags.count { (it as TagMeta).tagKind != AccessLevel.WRITABLE },
                )
                SupportActivity.appendField(builder, "NFC paired tags enabled", defaultPrefs.getBoolean("enable_paired_uids", false))
                SupportActivity.appendField(builder, "NFC auto pair on write", defaultPrefs.getBoolean("auto_pair_on_write", false))
                // Today's count is read under a key derived from the current date. Any failure
                // reports 0 rather than stopping the report.
                val scansToday = runCatching {
                    val cydevexPrefs = context.getSharedPreferences("cydevex_prefs", 0)
                    val calendar = Calendar.getInstance()
                    with(CydevexPrefs) { cydevexPrefs.readScanCount(nfcScanCountKey(dateCodeForScan(calendar))) }
                }.getOrDefault(0)
                SupportActivity.appendField(builder, "NFC scans today", scansToday)
                val scansLastWeek = runCatching {
                    val cydevexPrefs = context.getSharedPreferences("cydevex_prefs", 0)
                    val calendar = Calendar.getInstance()
                    var total = 0
                    // Day 0 is today, and each pass steps one day
                    // back, across year ends too. Example: 3 scans today and 1 on each of the six
                    // days before give 9.
                    for (day in 0 until 7) {
                        total += with(CydevexPrefs) { cydevexPrefs.readScanCount(nfcScanCountKey(dateCodeForScan(calendar))) }
                        calendar.add(Calendar.DAY_OF_YEAR, -1)
                    }
                    total
                }.getOrDefault(0)
                SupportActivity.appendField(builder, "NFC scans last 7d", scansLastWeek)
                // A device without NFC gives a null adapter, and a thrown exception is also turned
                // into null. In both cases hardware available and system enabled report false.
                val adapter = runCatching { NfcAdapter.getDefaultAdapter(context) }.getOrNull()
                val diagPrefs = context.getSharedPreferences("cydevex_prefs", 0)
                // Each stored diagnostic missing from prefs becomes an empty string. A timestamp
                // that toLongOrNull returns null for becomes 0, so the rows below only need to
                // test for blank.
                val nfcDiagnostics = Snapshot(
                    ObjectHelpers.toLongOrNull(diagPrefs.all["nfc_diag_last_intent_at"]) ?: 0L,
                    diagPrefs.getString("nfc_diag_last_intent_action", null) ?: "",
                    diagPrefs.getString("nfc_diag_last_uid", null) ?: "",
                    diagPrefs.getString("nfc_diag_last_techs", null) ?: "",
                    diagPrefs.getString("nfc_diag_last_uri", null) ?: "",
                    diagPrefs.getString("nfc_diag_last_resolved_action", null) ?: "",
                    diagPrefs.getString("nfc_diag_last_resolved_profile", null) ?: "",
                    diagPrefs.getString("nfc_diag_last_failure", null) ?: "",
                    ObjectHelpers.toLongOrNull(diagPrefs.all["nfc_diag_last_write_at"]) ?: 0L,
                    diagPrefs.getString("nfc_diag_last_write_result", null) ?: "",
                )
                SupportActivity.appendField(builder, "NFC hardware available", adapter != null)
                SupportActivity.appendField(builder, "NFC system enabled", adapter != null && adapter.isEnabled)
                SupportActivity.appendField(
                    builder,
                    "NFC launch access",
                    app.cydevex.helpers.CydevexHelpers.getNfcTagIntentStatus(context).name.lowercase(Locale.ROOT),
                )
                SupportActivity.appendField(builder, "Last NFC intent", SupportActivity.formatTimestamp(nfcDiagnostics.lastIntentAtMillis))
                val lastIntentAction = nfcDiagnostics.lastIntentAction
                // Throughout this block a blank stored value is shown as "-", so the report never
                // carries an empty field.
                SupportActivity.appendField(builder, "Last NFC intent action", if (lastIntentAction.isBlank()) "-" else lastIntentAction)
                val lastUid = nfcDiagnostics.lastUidHex
                SupportActivity.appendField(builder, "Last NFC UID", if (lastUid.isBlank()) "-" else lastUid)
                val lastTechs = nfcDiagnostics.lastTechList
                SupportActivity.appendField(builder, "Last NFC techs", if (lastTechs.isBlank()) "-" else lastTechs)
                val lastUri = nfcDiagnostics.lastUri
                SupportActivity.appendField(builder, "Last NFC URI", if (lastUri.isBlank()) "-" else lastUri)
                val lastResolvedAction = nfcDiagnostics.lastResolvedAction
                SupportActivity.appendField(builder, "Last NFC resolved action", if (lastResolvedAction.isBlank()) "-" else lastResolvedAction)
                val lastResolvedProfile = nfcDiagnostics.lastResolvedProfile
                SupportActivity.appendField(builder, "Last NFC resolved profile", if (lastResolvedProfile.isBlank()) "-" else lastResolvedProfile)
                val lastFailure = nfcDiagnostics.lastFailureReason
                SupportActivity.appendField(builder, "Last NFC failure", if (lastFailure.isBlank()) "-" else lastFailure)
                SupportActivity.appendField(builder, "Last NFC write", SupportActivity.formatTimestamp(nfcDiagnostics.lastWriteAtMillis))
                val lastWriteResult = nfcDiagnostics.lastWriteResult
                SupportActivity.appendField(builder, "Last NFC write result", if (lastWriteResult.isBlank()) "-" else lastWriteResult)
                // With no recorded success every row below falls back: action, profile and
                // resulting state show "-", and the timestamp is formatted from 0.
                val lastSuccess = ActionHistory.readNfcScanHistory(context)
                SupportActivity.appendField(builder, "Last successful NFC action", if (lastSuccess != null) lastSuccess.action else "-")
                SupportActivity.appendField(builder, "Last successful NFC profile", lastSuccess?.profile ?: "-")
                SupportActivity.appendField(
                    builder,
                    "Last successful NFC action at",
                    SupportActivity.formatTimestamp(if (lastSuccess != null) lastSuccess.timestamp else 0L),
                )
                SupportActivity.appendField(
                    builder,
                    "Last successful NFC resulting enabled",
                    if (lastSuccess != null) lastSuccess.resultingEnabled else "-",
                )
                // Active is derived from the remaining time, and any value above 0 ms counts as
                // active. The remaining time is read separately for each row.
                SupportActivity.appendField(builder, "Temp disable active", SwitchModeManager.getTempDisableRemainingMs(context) > 0L)
                SupportActivity.appendField(builder, "Temp disable remaining ms", SwitchModeManager.getTempDisableRemainingMs(context))
                SupportActivity.appendField(builder, "Temp enable active", SwitchModeManager.getTempEnableRemainingMs(context) > 0L)
                SupportActivity.appendField(builder, "Temp enable remaining ms", SwitchModeManager.getTempEnableRemainingMs(context))
                SupportActivity.appendField(builder, "Emergency feature enabled", CydevexHelpers.isEmergencyFeatureEnabled(context))
                // Read once and reused, so the editing-bypass row always reports the same value as
                // Emergency active.
                val emergencyActive = CydevexHelpers.isEmergencyBypassActive(context)
                val emergencyPaused = CydevexHelpers.isEmergencyBypassPaused(context)
                SupportActivity.appendField(builder, "Emergency active", emergencyActive)
                SupportActivity.appendField(builder, "Emergency paused", emergencyPaused)
                SupportActivity.appendField(builder, "Emergency minutes remaining", CydevexHelpers.getEmergencyBypassRemainingMinutes(context))
                SupportActivity.appendField(builder, "Emergency used today", CydevexHelpers.isEmergencyUsedToday(context))
                SupportActivity.appendField(builder, "Emergency editing bypass effective", emergencyActive)
                SupportActivity.appendField(builder, "Channel allowed: tile", ChannelHelpers.isNotificationChannelAllowed(context))
                SupportActivity.appendField(builder, "Button channel allowed", ChannelHelpers.isNotificationChannelAllowed(context))
                // These feature-access flags default to true when never stored, while the
                // app-access lock below defaults to false.
                SupportActivity.appendField(
                    builder,
                    "Allowed while enabled: app picker",
                    context.getSharedPreferences("cydevex_prefs", 0).getBoolean("feature_access_app_picker_while_enabled", true),
                )
                SupportActivity.appendField(
                    builder,
                    "Allowed while enabled: profile switching",
                    context.getSharedPreferences("cydevex_prefs", 0).getBoolean("feature_access_profile_switching_while_enabled", true),
                )
                SupportActivity.appendField(
                    builder,
                    "Allowed while enabled: NFC tag writing",
                    context.getSharedPreferences("cydevex_prefs", 0).getBoolean("feature_access_nfc_writing_while_enabled", true),
                )
                SupportActivity.appendField(
                    builder,
                    "Lock Cydevex app access",
                    context.getSharedPreferences("cydevex_prefs", 0).getBoolean("lock_cydevex_app_access", false),
                )
                SupportActivity.appendField(builder, "App Lock enabled", AppLockPrefs.isAppLockActive(context))
                // Only whether a non-blank PIN exists is reported; the PIN value itself never
                // enters the report.
                SupportActivity.appendField(builder, "App Lock PIN configured", !AppLockPrefs.getPin(context).isNullOrBlank())
                SupportActivity.appendField(builder, "App Lock biometric enabled", AppLockPrefs.isBiometricLockEnabled(context))
                val uninstallFriction = context.getSharedPreferences("cydevex_prefs", 0).getBoolean("pref_uninstall_friction", false)
                SupportActivity.appendField(builder, "Uninstall friction", uninstallFriction)
                SupportActivity.appendField(
                    builder,
                    "Developer mode",
                    context.getSharedPreferences("cydevex_prefs", 0).getBoolean("pref_advanced_mode_enabled", false),
                )
                // If the service is unavailable, all three admin states report false. The admin
                // check uses this app's DPMReceiver component, and the owner checks use the
                // package name.
                val devicePolicyManager = context.getSystemService(DevicePolicyManager::class.java)
                val adminComponent = ComponentName(context, DPMReceiver::class.java)
                val deviceAdminActive = devicePolicyManager != null && devicePolicyManager.isAdminActive(adminComponent)
                val profileOwnerActive = devicePolicyManager != null && devicePolicyManager.isProfileOwnerApp(context.packageName)
                val deviceOwnerActive = devicePolicyManager != null && devicePolicyManager.isDeviceOwnerApp(context.packageName)
                // Protection counts as effective when any one of friction, device admin, profile
                // owner or device owner holds.
                val uninstallProtected = uninstallFriction || deviceAdminActive || profileOwnerActive || deviceOwnerActive
                // Only the strongest state is named, in the order device owner, profile owner,
                // admin plus friction, admin, then friction. Example: device admin active with
                // friction on gives "uninstall friction + device admin active". Device owner
                // active gives "device owner active" whatever else holds.
                val uninstallProtectionMode = if (deviceOwnerActive) {
                    "device owner active"
                } else if (profileOwnerActive) {
                    "profile owner active"
                } else if (deviceAdminActive && uninstallFriction) {
                    "uninstall friction + device admin active"
                } else if (deviceAdminActive) {
                    "device admin active"
                } else if (uninstallFriction) {
                    "uninstall friction enabled"
                } else {
                    "uninstall friction disabled / managed mode inactive"
                }
                SupportActivity.appendField(builder, "Device admin active", deviceAdminActive)
                SupportActivity.appendField(builder, "Profile owner active", profileOwnerActive)
                SupportActivity.appendField(builder, "Device owner active", deviceOwnerActive)
                // A null result is reported as "not available" rather than as false.
                val reportedState = RefreshHelper.getManagedUninstallBlock(context)
                SupportActivity.appendField(builder, "Managed uninstall block reported", reportedState ?: "not available")
                SupportActivity.appendField(builder, "Uninstall protection effective", "$uninstallProtected ($uninstallProtectionMode)")
                SupportActivity.appendSection("Permissions", builder)
                // areNotificationsEnabled reflects the app-level notification switch, which is
                // separate from the runtime permission checked next.
                val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
                // Before API 33 notifications need no runtime grant, so the permission counts as
                // granted.
                val postNotificationsGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
                } else {
                    true
                }
                SupportActivity.appendField(builder, "Notifications enabled", notificationsEnabled)
                SupportActivity.appendField(
                    builder,
                    "Persistent status notification",
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_persistent_status_notification", false),
                )
                SupportActivity.appendField(builder, "POST_NOTIFICATIONS granted", postNotificationsGranted)
                // Listener access holds when this package appears among the packages with an
                // enabled notification listener.
                val listenerPackages = NotificationManagerCompat.getEnabledListenerPackages(context)
                SupportActivity.appendField(builder, "Notification listener access", listenerPackages.contains(context.packageName))
                SupportActivity.appendField(
                    builder,
                    "Notification blocking enabled",
                    context.getSharedPreferences("cydevex_prefs", 0).getBoolean("block_notifications_enabled", true),
                )
                val accessibilityConnected = ParcelUtils.isAccessibilityConnected(context)
                val accessibilityEnabledInSettings = ObjectHelpers.isAccessibilityEnabledInSettings(context)
                val advancedProtectionEnabled = ChannelHelpers.isAdvancedProtectionEnabled(context)
                val fallbackRuntime = context.applicationContext.getSharedPreferences("usage_access_fallback_runtime", 0)
                // The fallback only counts as running while its heartbeat is at most 5 seconds old.
                val fallbackRunning = if (fallbackRuntime.getBoolean("running", false)) {
                    val lastHeartbeat = fallbackRuntime.getLong("last_heartbeat_elapsed", 0L)
                    if (lastHeartbeat > 0L) {
                        // elapsedRealtime restarts at boot, so a heartbeat stored before a reboot
                        // gives a negative difference and is not treated as running. Example:
                        // heartbeat 10000 and now 14000 gives 4000, so the fallback counts as
                        // running. Now 16000 gives 6000, so it does not.
                        val sinceHeartbeat = SystemClock.elapsedRealtime() - lastHeartbeat
                        sinceHeartbeat in 0L until 5001L
                    } else {
                        false
                    }
                } else {
                    false
                }
                val appOpsManager = context.getSystemService("appops") as AppOpsManager
                // Only MODE_ALLOWED counts as usage access; any other mode reports false.
                val hasUsageAccess = appOpsManager.checkOpNoThrow(
                    "android:get_usage_stats",
                    android.os.Process.myUid(),
                    context.packageName,
                ) == AppOpsManager.MODE_ALLOWED
                SupportActivity.appendField(builder, "Accessibility active", accessibilityConnected)
                SupportActivity.appendField(builder, "Accessibility enabled in settings", accessibilityEnabledInSettings)
                SupportActivity.appendField(builder, "Android Advanced Protection", advancedProtectionEnabled)
                SupportActivity.appendField(builder, "Usage access", hasUsageAccess)
                SupportActivity.appendField(builder, "Limited app-block fallback running", fallbackRunning)
                // Branches are checked in order, so a connected service always reports active,
                // even with Advanced Protection on. Example: Advanced Protection on, service not
                // connected and fallback stale gives
                // "advanced_protection_accessibility_unavailable". A fresh fallback heartbeat
                // changes it to "advanced_protection_limited_fallback".
                val connectionState = if (accessibilityConnected) {
                    "active"
                } else if (advancedProtectionEnabled && fallbackRunning) {
                    "advanced_protection_limited_fallback"
                } else if (advancedProtectionEnabled) {
                    "advanced_protection_accessibility_unavailable"
                } else if (accessibilityEnabledInSettings) {
                    "enabled_not_connected"
                } else {
                    "disabled"
                }
                SupportActivity.appendField(builder, "Accessibility connection state", connectionState)
                // True only when all four hold: advanced protection on, no connected service,
                // usage access, and Cydevex effectively enabled.
                SupportActivity.appendField(
                    builder,
                    "Limited UsageEvents fallback eligible",
                    advancedProtectionEnabled && !accessibilityConnected && hasUsageAccess &&
                        SwitchModeManager.computeEffectiveEnabled(context),
                )
                SupportActivity.appendField(builder, "OEM Accessibility guard device", CydevexHelpers.isOemVivoDevice())
                SupportActivity.appendField(
                    builder,
                    "Accessibility previously healthy on OEM",
                    CydevexHelpers.hasSeenAccessibilityHealthy(context),
                )
                // The timestamp comes from a separate prefs file, and a value never stored is
                // formatted from 0.
                SupportActivity.appendField(
                    builder,
                    "Last OEM Accessibility healthy",
                    SupportActivity.formatTimestamp(
                        context.applicationContext.getSharedPreferences("oem_accessibility_health", 0)
                            .getLong("last_accessibility_healthy_ms", 0L),
                    ),
                )
                SupportActivity.appendField(builder, "Likely OEM Accessibility disable", CydevexHelpers.shouldShowOemWarning(context))
                // A missing PowerManager reports false instead of failing.
                val powerManager = context.getSystemService(PowerManager::class.java)
                SupportActivity.appendField(
                    builder,
                    "Ignore battery optimizations",
                    if (powerManager != null) powerManager.isIgnoringBatteryOptimizations(context.packageName) else false,
                )
                // The stored events are one string with one event per line. Each line is mapped
                // through AppViewHolder(17), lines it maps to null are dropped, and duplicates are
                // removed before counting. A blank value or any exception counts 0.
                val inboxEvents = runCatching {
                    var raw = context.getSharedPreferences("cydevex_prefs", 0).getString("blocked_inbox_events", "")
                    if (raw == null) {
                        raw = ""
                    }
                    if (raw.isBlank()) {
                        emptyList<Any?>()
                    } else {
                        raw.split("\n").asSequence().mapNotNull(AppViewHolder(17)).distinct().toList()
                    }
                }.getOrDefault(emptyList<Any?>())
                SupportActivity.appendField(builder, "Blocked inbox events stored", inboxEvents.size)
            }
            if (includeAdvancedDebug) {
                SupportActivity.appendSection("Advanced diagnostics", builder)
                // Key counts are taken from a snapshot map of each prefs file.
                val cydevexPrefsAll = context.getSharedPreferences("cydevex_prefs", 0).all
                val defaultPrefsAll = defaultPrefs.all
                SupportActivity.appendField(builder, "cydevex_prefs key count", cydevexPrefsAll.size)
                SupportActivity.appendField(builder, "default prefs key count", defaultPrefsAll.size)
                // These rows count cydevex_prefs keys by prefix.
                SupportActivity.appendField(builder, "blocked_count_* keys", SupportActivity.countMatchingKeys(cydevexPrefsAll, "blocked_count_"))
                SupportActivity.appendField(builder, "blocked_attempt_* keys", SupportActivity.countMatchingKeys(cydevexPrefsAll, "blocked_attempt_"))
                SupportActivity.appendField(builder, "nfc_scan_count_* keys", SupportActivity.countMatchingKeys(cydevexPrefsAll, "nfc_scan_count_"))
                // Repeats the profile-set repair used for the profile count, so this section can
                // also write the default set. The sample holds at most six names, in the set's
                // iteration order, and a failure reports "-".
                val profileNames = runCatching {
                    val cydevexPrefs = context.getSharedPreferences("cydevex_prefs", 0)
                    val profiles: Set<String>
                    if (!cydevexPrefs.contains("profiles")) {
                        profiles = setOf("Default")
                        val profilesEditor = cydevexPrefs.edit()
                        profilesEditor.putStringSet("profiles", profiles)
                        profilesEditor.apply()
                    } else {
                        val stored: Set<String> = try {
                            cydevexPrefs.getStringSet("profiles", emptySet()) ?: emptySet()
                        } catch (e: ClassCastException) {
                            emptySet()
                        }
                        if (stored.isEmpty()) {
                            profiles = setOf("Default")
                            val profilesEditor = cydevexPrefs.edit()
                            profilesEditor.remove("profiles")
                            profilesEditor.putStringSet("profiles", profiles)
                            profilesEditor.apply()
                        } else {
                            profiles = stored
                        }
                    }
                    profiles.take(6).joinToString(", ")
                }.getOrDefault("-")
                SupportActivity.appendField(builder, "Profile names sample", if (!profileNames.isBlank()) profileNames else "-")
            }
            report = builder.toString()
        } else {
            report = ""
        }
        val logs: String
        // The log dump is trimmed so that surrounding blank lines do not reach the email, and a
        // blank dump is dropped below.
        if (includeLogs) {
            logs = CydevexPrefs.buildLogDump(context).trim()
        } else {
            logs = ""
        }
        // The body puts the trimmed report first and the log block second, with a blank line
        // between them only when both exist. Example: debug off and logs on gives a body that
        // starts directly at the "-----" header line.
        val builder = StringBuilder()
        if (!report.isBlank()) {
            builder.append(report.trim())
        }
        if (!logs.isBlank()) {
            if (builder.length > 0) {
                builder.append("\n\n")
            }
            builder.append("-----\n")
            builder.append(context.getString(2131953226))
            builder.append("\n-----\n")
            builder.append(logs)
        }
        val body = builder.toString()
        // SENDTO with a mailto: URI limits the chooser to apps that handle email, and the argument
        // must be the recipient address string. When both parts are blank no text extra is added,
        // so only the recipient and subject are filled in.
        val intent = Intent("android.intent.action.SENDTO")
        intent.setData(Uri.parse("mailto:"))
        intent.putExtra("android.intent.extra.EMAIL", arrayOf(argument as String))
        intent.putExtra("android.intent.extra.SUBJECT", subject)
        if (!body.isBlank()) {
            intent.putExtra("android.intent.extra.TEXT", body)
        }
        // Any failure to start the chooser, such as no matching activity, is caught and ignored.
        // The method still returns Unit.
        runCatching {
            context.startActivity(Intent.createChooser(intent, context.getString(2131953236)))
        }
        return Unit
    }

    /**
     * Dispatches on kind. Each branch casts the call value and the three stored fields to its own
     * types, so a mismatched kind throws ClassCastException. Kinds 0 to 7 and 9 to 11 return Unit,
     * kind 8 returns null, and every other kind builds the support email.
     */
    override fun invoke(o: Any?): Any? {
        return when (kind) {
            // The call value is the duration in ms, the argument is the action string and the
            // payload is the profile name. The timed enable starts first. Then the profile is
            // added, state is reconciled, the counter is raised and the action is recorded with
            // source "ask". Last, the message is formatted with the profile name.
            0 -> {
                val durationMs = o as Long
                val activity = receiver as NfcEntryActivity
                val action = argument as String
                val messageArgs = arrayOfNulls<Any>(1)
                val profile = payload as String
                messageArgs[0] = profile
                SwitchModeManager.startTempEnable(activity, durationMs, action, profile)
                CydevexHelpers.addProfile(activity, profile)
                ParcelUtils.reconcileOnStartup(activity)
                CydevexPrefs.incrementTempEnableCount(activity)
                activity.recordAction("temp_enable", profile, durationMs, "ask")
                ProtoHelpers.showFormattedMessage(activity, 2131952598, messageArgs, "getString(...)")
                Unit
            }
            // The timed disable only starts when the activity's checkTag accepts the payload tag.
            // A rejected tag changes nothing, records nothing and shows no message. The message
            // and the record both use the argument string.
            1 -> {
                val durationMs = o as Long
                val tag = payload as Tag
                val activity = receiver as NfcEntryActivity
                if (activity.checkTag(tag)) {
                    SwitchModeManager.startTempDisable(activity, durationMs)
                    ParcelUtils.reconcileOnStartup(activity)
                    val messageArgs = arrayOfNulls<Any>(1)
                    val action = argument as String
                    messageArgs[0] = action
                    activity.recordAction("temp_disable", action, durationMs, "ask")
                    ProtoHelpers.showFormattedMessage(activity, 2131952599, messageArgs, "getString(...)")
                }
                Unit
            }
            // Writes each chunk as its own document under stats_chunks of the given document, with
            // the fields index and data. Document ids are the index padded to six digits, so index
            // 42 becomes 000042, and ids sort in index order up to 999999.
            2 -> {
                val docRef = o as DocumentReference
                val chunks = (receiver as ChunkedPayload).chunks as List<*>
                val context = argument as Context
                val callback = payload as (Boolean, String?) -> Unit
                // Turns the error into text for the caller. A Throwable gives its localized
                // message, or its toString when that is null. Any other object gives its toString,
                // and null stays null.
                val onDone: (Boolean, Any?) -> Unit = { ok, error -> callback(ok, (error as? Throwable)?.localizedMessage ?: error?.toString()) }
                // An empty chunk list reports success at once without any write.
                if (chunks.isEmpty()) {
                    onDone.invoke(true, null)
                } else {
                    // Firestore batches are kept below the per-batch write limit.
                    val batches = chunks.withIndex().chunked(450)
                    // Example: 1000 chunks make three batches of 450, 450 and 100. The counter
                    // starts at 3, and the completion waits for it to reach 0.
                    val remaining = Ref.IntRef()
                    remaining.element = batches.size
                    // The error holder is shared with the failure listener. Kind 3 reports success
                    // only while the holder is still null.
                    val lastError = Ref.ObjectRef<Any?>()
                    for (batchChunks in batches) {
                        val batch = FirebaseFirestore.getInstance().batch()
                        for (chunk in batchChunks) {
                            val chunkDoc = docRef.collection("stats_chunks").document(chunk.index.toString().padStart(6, '0'))
                            batch.set(chunkDoc, mapOf("index" to chunk.index, "data" to chunk.value))
                        }
                        // Each batch gets its own kind 3 instance that shares the same counter,
                        // completion and error holder, so commits may finish in any order. The
                        // failure listener is given the same three objects.
                        val onSuccess = SupportReportSender(remaining, onDone, lastError, 3)
                        batch.commit()
                            .addOnSuccessListener(CallbackDispatcher(onSuccess, 17))
                            .addOnFailureListener(ProviderListenerImpl(lastError, remaining, onDone, 8))
                    }
                }
                Unit
            }
            3 -> {
                // Each successful commit takes one from the shared counter. Whichever call brings
                // it to exactly 0 fires the completion, with success true only when no error was
                // stored. Example: with three batches, the completion runs after the third
                // decrement.
                val remaining = receiver as Ref.IntRef
                remaining.element--
                if (remaining.element == 0) {
                    val lastError = payload as Ref.ObjectRef<*>
                    val success = lastError.element == null
                    (argument as (Boolean, Any?) -> Unit).invoke(success, lastError.element)
                }
                Unit
            }
            4 -> {
                val section = o as InfoSection
                val activity = receiver as AppInfoActivity
                val websiteLabel = activity.getString(2131951701)
                val websiteUrl = argument as String
                section.addTile(websiteLabel, websiteUrl.removePrefix("https://").removePrefix("http://").removeSuffix("/"), onClick = ProductLinkLambda(activity, websiteUrl, 0), copyValue = websiteUrl, iconRes = 2131231103)
                val privacyLabel = activity.getString(2131951658)
                val privacyUrl = payload as String
                val privacyLinkText = privacyUrl.removePrefix("https://").removePrefix("http://").removeSuffix("/")
                val privacyDescription = activity.getString(2131951657)
                section.addTile(privacyLabel, privacyLinkText, onClick = ProductLinkLambda(activity, privacyUrl, 1), copyValue = privacyUrl, iconRes = 2131230978, copiedToast = privacyDescription, showCopyButton = true)
                Unit
            }
            5 -> {
                // Adds four tiles in order: a description tile, its link, a second description
                // tile and its link. Link tiles shorten the shown URL as kind 4 does and keep the
                // full URL for opening and copying. Both link tiles use the same icon and the same
                // copy toast text.
                val section = o as InfoSection
                val activity = receiver as OtherCydevexProductsActivity
                val productsLabel = activity.getString(2131951692)
                val productsDescription = activity.getString(2131951693)
                section.addTile(productsLabel, productsDescription, iconRes = 2131230848)
                val firstLinkLabel = activity.getString(2131951698)
                val firstUrl = argument as String
                val firstLinkText = firstUrl.removePrefix("https://").removePrefix("http://").removeSuffix("/")
                val firstLinkDescription = activity.getString(2131951680)
                val firstLinkAction = ProductLinkLambda(activity, firstUrl, 0)
                val linkIcon = 2131230865
                section.addTile(firstLinkLabel, firstLinkText, onClick = firstLinkAction, copyValue = firstUrl, iconRes = linkIcon, copiedToast = firstLinkDescription)
                val secondLabel = activity.getString(2131951694)
                val secondDescription = activity.getString(2131951695)
                section.addTile(secondLabel, secondDescription, iconRes = 2131230888)
                val secondLinkLabel = activity.getString(2131951696)
                val secondUrl = payload as String
                val secondLinkText = secondUrl.removePrefix("https://").removePrefix("http://").removeSuffix("/")
                val secondLinkDescription = activity.getString(2131951680)
                section.addTile(secondLinkLabel, secondLinkText, onClick = ProductLinkLambda(activity, secondUrl, 1), copyValue = secondUrl, iconRes = linkIcon, copiedToast = secondLinkDescription)
                Unit
            }
            6 -> {
                // Adds three sections in this order. The last two share the same backup selection
                // and differ only in the selector, 0 or 1, passed to PrivacyReportSectionLambda.
                val sectionBuilder = o as SectionBuilder
                val activity = receiver as PrivacyReportActivity
                val backupLabel = activity.getString(2131952959)
                val summary = argument as ReportSummary
                sectionBuilder.section(backupLabel, ReportSummarySectionLambda(activity, summary))
                val restoreLabel = activity.getString(2131952969)
                val backupSelection = payload as BackupSelection
                sectionBuilder.section(restoreLabel, PrivacyReportSectionLambda(activity, backupSelection, 0))
                val cloudSyncLabel = activity.getString(2131952968)
                sectionBuilder.section(cloudSyncLabel, PrivacyReportSectionLambda(activity, backupSelection, 1))
                Unit
            }
            7 -> {
                // The call value is the cause, which is null on normal completion. The receiver's
                // handler runs first, then the channel is closed with that cause; a null cause
                // closes it normally.
                val cause = o as Throwable?
                (receiver as CompletionHandler).invoke(cause)
                val actor = argument as B0.b_2
                (actor.d as Channel<Any?>).close(cause)
                // Hands every message still queued to the undelivered-element handler.
                while (true) {
                    val message = (actor.d as Channel<Any?>).tryReceive().getOrNull() ?: break
                    (payload as (Any?, Throwable?) -> Unit).invoke(message, cause)
                }
                Unit
            }
            8 -> {
                // Updates the given preferences. The receiver key holds a set of date strings, and
                // the argument is the date being recorded. When the stored last date equals this
                // date, the date moves into the receiver key's set only when the key found for it
                // does not match the payload string. In that case the count and the last date stay
                // the same.
                val preferences = o as MutablePreferences
                val lastDateKey = r4.i.d
                var oldestKeyName = ""
                val lastDate = preferences[lastDateKey] ?: ""
                val date = argument as String
                @Suppress("UNCHECKED_CAST")
                val userAgentKey = receiver as Preferences.Key<Set<Any?>>
                if (lastDate == date) {
                    val storedKey = r4.i.c(preferences, date)
                    if (storedKey != null) {
                        val userAgent = payload as String
                        if (storedKey.name != userAgent) {
                            r4.i.d(preferences, date)
                            val dates = HashSet<Any?>(preferences[userAgentKey] ?: HashSet<Any?>())
                            dates.add(date)
                            preferences[userAgentKey] = dates
                        }
                    }
                } else {
                    // For a new date, the count key tracks how many dates are stored overall.
                    val countKey = r4.i.c
                    var count = preferences[countKey] ?: 0L
                    // Once 30 dates are stored, the oldest one is dropped first.
                    if (count + 1L == 30L) {
                        val storedCount = preferences[countKey] ?: 0L
                        var oldestDates: Set<*> = HashSet<Any?>()
                        var oldestDate: String? = null
                        // The search covers every set-valued entry in the preferences, not only
                        // the receiver key, and keeps the smallest string by compareTo. On equal
                        // strings the first one found stays. With 29 counted, that string is
                        // removed from its set and the count drops to 28, and the add below brings
                        // it back to 29.
                        for (entry in preferences.asMap().entries) {
                            val value = entry.value
                            if (value is Set<*>) {
                                for (storedDate in value) {
                                    val dateValue = storedDate as String
                                    if (oldestDate != null && oldestDate.compareTo(dateValue) <= 0) {
                                        continue
                                    }
                                    oldestKeyName = entry.key.name
                                    oldestDate = dateValue
                                    oldestDates = value
                                }
                            }
                        }
                        val remainingDates = HashSet<Any?>(oldestDates)
                        remainingDates.remove(oldestDate)
                        @Suppress("UNCHECKED_CAST")
                        preferences[stringSetPreferencesKey(oldestKeyName)] = remainingDates as Set<String>
                        count = storedCount - 1L
                        preferences[countKey] = count
                    }
                    // Sets are copied before editing so the stored value is replaced, not changed
                    // in place. The count then rises by one, and this date becomes the last date.
                    val dates = HashSet<Any?>(preferences[userAgentKey] ?: HashSet<Any?>())
                    dates.add(date)
                    preferences[userAgentKey] = dates
                    preferences[countKey] = count + 1L
                    preferences[lastDateKey] = date
                }
                // This branch returns null, unlike the Unit returned by the other branches.
                null
            }
            9 -> {
                // The call value indexes the argument list, and the third element of that triple
                // is the selection whose categories start checked. Nothing happens when the
                // fragment has no context.
                val index = o as Int
                val selection = ((argument as List<*>)[index] as Triple<*, *, *>).third as BackupSelection
                val fragment = receiver as PreferencesFragment
                val context = fragment.context
                if (context != null) {
                    // Checked states, options and the kind 11 instance all use Category.values()
                    // in declaration order, so dialog position i maps back to the same category.
                    val categories = Category.values()
                    val checkedStates = ArrayList<Boolean>(categories.size)
                    for (category in categories) {
                        checkedStates.add(selection.includesCategory(category))
                    }
                    val checked = checkedStates.toBooleanArray()
                    val options = ArrayList<CydevexDialogOption>(categories.size)
                    for (category in categories) {
                        // Pro categories get the suffix string appended to their label.
                        val suffix = if (category.isPro) fragment.getString(2131951981) else ""
                        val title = category.label(context) + suffix
                        val summary = category.summary(context)
                        // Icons follow the category ordinal; a category past ordinal 6 throws
                        // NoWhenBranchMatchedException.
                        val icon = when (category.ordinal) {
                            0 -> 2131231095
                            1 -> 2131230848
                            2 -> 2131231064
                            3 -> 2131231104
                            4 -> 2131230851
                            5 -> 2131231077
                            6 -> 2131230839
                            else -> throw NoWhenBranchMatchedException()
                        }
                        options.add(CydevexDialogOption(title, summary, icon))
                    }
                    val prompt = fragment.getString(2131951994)
                    val onConfirm = payload as (Any?) -> Any?
                    val onChoice = SupportReportSender(categories, context, onConfirm, 11)
                    app.cydevex.support.CydevexHelpers.showAppSelectionDialog(
                        context,
                        prompt,
                        options,
                        checked,
                        2131951984,
                        { onChoice.invoke(it) },
                        64,
                    )
                }
                Unit
            }
            10 -> {
                val index = o as Int
                // The call value indexes the receiver list of backup metadata, and only the chosen
                // entry's id goes to the restore. Results are reported through a
                // ResultToastHandler bound to the payload fragment.
                val backupMeta = (receiver as List<*>)[index] as CloudBackupMeta
                val fragment = payload as PreferencesFragment
                BackupManager.restoreBackup(argument as Context, backupMeta.id, ResultToastHandler(fragment, 0))
                Unit
            }
            11 -> {
                // States line up with categories by position: a missing state counts as unchecked,
                // and extra states are ignored. Example: [true, false, true] selects the first and
                // third categories.
                val states = o as BooleanArray
                val selected = ArrayList<Category>()
                val categories = receiver as Array<Category>
                var position = 0
                for (category in categories) {
                    if (states.getOrNull(position) == true) {
                        selected.add(category)
                    }
                    position++
                }
                // Categories go through their keys and back through fromKey, and mapNotNull drops
                // any key that fromKey cannot map.
                val keys = selected.map { it.key }.toSet()
                val context = argument as Context
                // An empty selection only shows a toast: nothing is saved and the callback is not
                // called.
                if (keys.isEmpty()) {
                    Toast.makeText(context, 2131951993, Toast.LENGTH_SHORT).show()
                } else {
                    val parsed = keys.mapNotNull { Category.fromKey(it) }
                    val backupSelection = BackupSelection(parsed.toSet())
                    // The selection is stored as category names under categories in a separate
                    // prefs file before the callback receives it.
                    val prefs = context.getSharedPreferences("cydevex_backup_selection", 0)
                    val editor = prefs.edit()
                    editor.putStringSet("categories", backupSelection.categoryNames)
                    editor.apply()
                    (payload as (Any?) -> Any?).invoke(backupSelection)
                }
                Unit
            }
            else -> buildAndSendReport(o)
        }
    }
}
