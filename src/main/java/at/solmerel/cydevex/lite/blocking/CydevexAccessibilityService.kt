/*
 * Enforces per-profile app blocking from the accessibility event stream. Each event refreshes a
 * connection heartbeat in shared preferences, counts app opens, closes the previous foreground
 * session by crediting its elapsed time through recordUsage, and then runs the block decision,
 * optionally after scanning Settings, Play Store or installer screens for uninstall prompts that
 * mention this app. blockPackage combines the profile's allow or block list with usage, session
 * and open-count limits, and hands the blocker launch to a delayed task. Cooldowns and
 * rate-limited logs live in in-memory maps that are lost when the service is recreated, while
 * counters and temporary allows are kept in SharedPreferences.
 */
package at.solmerel.cydevex.lite.blocking

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.content.edit
import apps.getUsageLimitMinutes
import apps.isPackageHidden
import app.usage2.StatsArchiveSync
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.blocker.BlockerActivity
import at.solmerel.cydevex.lite.platform.receiver.apps.PackageAddedReceiver
import app.profiles.util.CydevexUtils.Companion.getAttemptLimit
import app.profiles.util.CydevexUtils.Companion.getOpenCount
import app.profiles.util.CydevexUtils.Companion.setOpenCount
import app.profiles.util.CydevexUtils.Companion.updateProtectionNotification
import com.google.android.gms.internal.firebase_auth_api.k3_2
import app.dispatch.BackgroundTask
import dispatch.FrictionAction
import dispatch.GlobalActionTask
import app.changelog.BlockedAppChecker
import limits.clearLimitReachedState
import app.util.ParcelUtils.Companion.isAllowSelectedMode
import notifications.formatLimitReachedBody
import app.cydevex.support.CydevexHelpers.Companion.startBlockerWithAck
import app.cydevex.util.CydevexHelpers.Companion.getAllowedApps
import app.cydevex.util.CydevexHelpers.Companion.getBlockedApps
import app.cydevex.util.CydevexHelpers.Companion.getCurrentProfile as getCurrentProfileName
import app.cydevex.util.CydevexHelpers.Companion.getLauncherPackageNames
import app.cydevex.util.CydevexHelpers.Companion.isEmergencyBypassActive
import app.cydevex.util.CydevexHelpers.Companion.isOemVivoDevice
import app.cydevex.util.CydevexHelpers.Companion.markAccessibilityHealthy
import app.cydevex.util.CydevexHelpers.Companion.syncOemAccessibilityKeepAlive
import sessions.getSessionLimit
import app.cydevex.mode.SwitchModeManager.computeEffectiveEnabled
import app.cydevex.mode.CydevexPrefs
import app.cydevex.mode.CydevexPrefs.incrementBlockedCount
import app.cydevex.mode.CydevexPrefs.appendLog as logDiag
import app.cydevex.mode.CydevexPrefs.recordBlockedAttempt
import stats.clearProfileUsage
import stats.clearUsage
import stats.getProfileUsageMs
import stats.recordAppUsage
import stats.recordProfileUsage
import app.cydevex.tasks.DispatchTask
import app.statistics.PackageValidator
import java.util.HashMap
import java.util.Locale

class CydevexAccessibilityService : AccessibilityService() {
  /**
   * Foreground package, the profile its session is credited to, and the wall-clock start of that
   * session; onAccessibilityEvent replaces all three together whenever a different package comes
   * to the front.
   */
  @Volatile var currentPackage: String? = null
  @Volatile var currentProfile: String? = null
  @Volatile var sessionStartMs: Long = 0L
  /**
   * Profile whose totals sessionUsageMs currently holds; set to null while protection is off or
   * bypassed.
   */
  @Volatile var activeProfileName: String? = null
  // Wall time the statistics archive was last scheduled by the heartbeat (DispatchTask 29).
  @Volatile var lastArchiveScheduledMs: Long = 0L
  @Volatile private var lastCheckMs: Long = 0L
  /**
   * Session usage in ms keyed "profile|package", e.g. "Default|com.example.app"; it is cleared
   * whenever activeProfileName changes, so it only holds one profile's totals at a time.
   */
  val sessionUsageMs = HashMap<String, Long>()
  /**
   * Last block time per key: plain package names from blockPackage and
   * "uninstall-friction:pkg:kind" keys from the friction path; a missing key reads as 0, so the
   * first trigger always passes its cooldown.
   */
  private val lastBlockMs = HashMap<String, Long>()
  /**
   * Last log time per key, read and written only by logRateLimited.
   */
  private val lastLogMs = HashMap<String, Long>()
  val mainHandler = Handler(Looper.getMainLooper())
  private val scheduler = k3_2(6, this, mainHandler)
  /**
   * Posted to mainHandler on each connect; removing it first keeps at most one copy queued across
   * reconnects.
   */
  private val enforcementTask = DispatchTask(this, 29)
  // ACTION_PACKAGE_ADDED reaches only receivers registered at run time (API 26+).
  private val packageAddedReceiver = PackageAddedReceiver()

  // Last package seen in the event stream and last package counted as an app open.
  private var lastEventPackage: String? = null
  private var lastHandledPackage: String? = null

  override fun onServiceConnected() {
    super.onServiceConnected()
    // Window events plus interactive-window retrieval let the UI walk read the active window;
    // notificationTimeout 100 delivers events of one type at most every 100 ms.
    val info = AccessibilityServiceInfo()
    info.eventTypes = AccessibilityEvent.TYPE_WINDOWS_CHANGED or
        AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED or
        AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
    info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC
    info.flags = AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS or
        AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS
    info.notificationTimeout = 100
    serviceInfo = info
    sessionStartMs = System.currentTimeMillis()
    mainHandler.removeCallbacks(enforcementTask)
    mainHandler.post(enforcementTask)
    // Each step is wrapped in runCatching so a failure in one does not skip the rest or abort
    // connection.
    runCatching { markAccessibilityLiveHeartbeat() }
    runCatching { markAccessibilityHealthy(this) }
    runCatching { updateProtectionNotification(this) }
    runCatching { syncOemAccessibilityKeepAlive(this) }
    runCatching { clearLimitReachedState(this) }
    runCatching {
      logDiag(
          this, "Accessibility", "service connected stopWithTask=false oemGuard=${isOemVivoDevice()}")
    }
    runCatching {
      // ACTION_PACKAGE_ADDED intents carry a package: data URI, so without
      // addDataScheme("package") the filter would match nothing.
      registerReceiver(packageAddedReceiver, IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply { addDataScheme("package") })
    }
    StatsArchiveSync.scheduleArchive(this)
  }

  /**
   * Falls back to "Default" when the stored profile name is null, empty or only whitespace.
   */
  fun resolveProfile(): String =
      getCurrentProfileName(this).orEmpty().ifBlank { DEFAULT_PROFILE }

  override fun onAccessibilityEvent(event: AccessibilityEvent?) {
    val evt = event ?: return
    runCatching { markAccessibilityLiveHeartbeat() }
    runCatching { markAccessibilityHealthy(this) }
    // Events without a package name are dropped only after the heartbeat, so they still show the
    // service is alive.
    val pkg = evt.packageName?.toString().orEmpty()
    if (pkg.isBlank()) return

    // Record app opens from the raw event stream.
    val now = System.currentTimeMillis()
    // An open is counted only when the event package changes and also differs from the last
    // counted package. A package rejected by the inner check leaves lastHandledPackage unchanged,
    // so returning to the previous app is not counted again; app A, then the launcher, then A
    // counts two opens, because the launcher clears it.
    if (lastEventPackage != pkg) {
      lastEventPackage = pkg
      if (!PackageValidator.ignoredPackages.contains(pkg.trim().lowercase(Locale.US)) &&
          pkg != BlockedAppChecker.getDefaultHomePackage(this)) {
        if (pkg != "com.android.systemui" &&
            pkg != BlockedAppChecker.getSystemUiPackage(this) &&
            !PackageValidator.isSystem(pkg) &&
            lastHandledPackage != pkg) {
          lastHandledPackage = pkg
          // The launch count is bumped even for hidden packages; only the per-profile open count
          // below skips them.
          runCatching { CydevexPrefs.incrementLaunchCount(this, pkg) }
          if (!isPackageHidden(this, pkg)) {
            var openProfile = resolveProfile()
            runCatching {
              if (pkg.isNotBlank()) {
                if (openProfile.isBlank()) {
                  openProfile = getCurrentProfileName(this) ?: "default"
                }
                // The per-profile open count feeds attemptLimit in blockPackage; a sum that
                // overflows to a negative value is stored as 0.
                val nextOpen = getOpenCount(this, openProfile, pkg) + 1
                setOpenCount(this, openProfile, pkg, if (nextOpen < 0) 0 else nextOpen)
              }
            }
          }
        }
      } else {
        // Ignored packages and the launcher reset the last counted app.
        lastHandledPackage = null
      }
    }
    // Runs after open counting, so Cydevex's own windows and SystemUI are counted for opens but
    // never start a session or get blocked.
    if (pkg == packageName || pkg == "com.android.systemui") return

    // Closing a session credits the old package with now - sessionStartMs under the profile
    // captured when it opened, e.g. opened at 10,000 and left at 70,000 records 60,000 ms. The now
    // > sessionStartMs check drops zero or negative spans.
    val previousPackage = currentPackage
    if (previousPackage != pkg) {
      if (previousPackage != null && previousPackage.isNotBlank() && sessionStartMs > 0L && now > sessionStartMs) {
        recordUsage(now - sessionStartMs, previousPackage, currentProfile ?: resolveProfile())
      }
      currentPackage = pkg
      currentProfile = resolveProfile()
      sessionStartMs = now
    }

    // Session tracking above still runs for hidden packages; recordUsage then stops after the
    // app-wide total.
    if (isPackageHidden(this, pkg)) {
      // Hidden packages are completely invisible to accessibility enforcement.
      logRateLimited("hidden-app-protection-excluded:$pkg", "Hidden app excluded from protection package=$pkg")
      return
    }

    // While protection is off or bypassed, blockPackage returns at the same check, so the call
    // ends without a block.
    if (!computeEffectiveEnabled(this) || isEmergencyBypassActive(this)) {
      blockPackage(pkg, triggerGlobalBack = true)
      return
    }

    // Temporary allow — checked before any UI walk so exempted packages are never inspected.
    val tempAllowKey = "temp_allow_$pkg"
    val tempPrefs = getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
    val tempAllowExpiry = tempPrefs.getLong(tempAllowKey, 0L)
    // 0 is the missing-key default and means no temporary allow; an expired entry is deleted so
    // later events skip it.
    if (tempAllowExpiry != 0L) {
      if (System.currentTimeMillis() <= tempAllowExpiry) {
        // blockPackage reads the same key and returns while it is still unexpired.
        blockPackage(pkg, triggerGlobalBack = true)
        return
      } else {
        tempPrefs.edit { remove(tempAllowKey) }
      }
    }

    blockPackageUiWalk(pkg, evt)
  }

  // Inspects uninstall/settings surfaces when uninstall friction is on, then falls through to the
  // regular block decision.
  private fun blockPackageUiWalk(pkg: String, event: AccessibilityEvent) {
    // Uninstall friction is opt-in; with the preference unset every package goes straight to
    // blockPackage.
    if (getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getBoolean("pref_uninstall_friction", false)) {
      val isSettings = pkg == "com.android.settings"
      val isPlayStore = pkg == "com.android.vending"
      val isInstaller = pkg == "com.google.android.packageinstaller" || pkg == "com.android.packageinstaller"
      
      if (isSettings || isPlayStore || isInstaller) {
        val root = rootInActiveWindow
        // Gathers the event text, its content description and the active window's node tree,
        // lower-cased with Locale.ROOT so the English and German keywords below match regardless
        // of case.
        val containerText = buildString {
          append(event.text?.joinToString(" ") ?: "")
          append(' ')
          append(event.contentDescription?.toString().orEmpty())
          append(' ')
          root?.let { append(collectNodeText(it, 0)) }
        }.lowercase(Locale.ROOT)

        // Only surfaces that mention Cydevex (by name or package) are considered.
        val isCydevex = containerText.contains("cydevex") || containerText.contains(packageName.lowercase(Locale.ROOT))
        val isUninstall = containerText.contains("uninstall") || containerText.contains("deinstall") ||
                containerText.contains("remove") || containerText.contains("entfernen")
        val isAppInfo = containerText.contains("app info") || containerText.contains("app details") ||
                containerText.contains("app-information")  || containerText.contains("app-informationen") ||
                containerText.contains("anwendungsinfo")
        val isForceStop = containerText.contains("force stop") || containerText.contains("stopp erzwingen")
        val hasUninstallAction = containerText.contains("do you want to uninstall") ||
                containerText.contains("really uninstall") ||
                containerText.contains("wirklich deinstallieren") ||
                containerText.contains("möchtest du")
        // Settings needs uninstall together with app info or force stop, the Play Store needs
        // uninstall or "play protect", and the installer needs either phrase set; the installer
        // case uses two BACK presses instead of one.
        val frictionDecision = if (!isCydevex) null else when (pkg) {
          "com.android.settings" -> when {
            isUninstall && isAppInfo -> FrictionAction("settings_app_info", 1)
            isUninstall && isForceStop -> FrictionAction("settings_app_info", 1)
            else -> null
          }
          "com.android.vending" -> when {
            isUninstall || containerText.contains("play protect") -> FrictionAction("play_store_uninstall", 1)
            else -> null
          }
          "com.google.android.packageinstaller", "com.android.packageinstaller" -> when {
            hasUninstallAction || isUninstall -> FrictionAction("package_installer_prompt", 2)
            else -> null
          }
          else -> null
        }

        if (frictionDecision != null) {
          val now = System.currentTimeMillis()
          // The cooldown is per package and friction kind, so one surface triggers at most once
          // per 1,200 ms while content-change events keep arriving.
          val cooldownKey = "uninstall-friction:$pkg:${frictionDecision.kind}"
          if (now - (lastBlockMs[cooldownKey] ?: 0L) < BLOCKER_TRIGGER_COOLDOWN_MS) {
            return
          }
          lastBlockMs[cooldownKey] = now
          
          val label = getAppLabel(pkg)

          runCatching {
            startBlockerWithAck(
              this,
              pkg,
              label,
              getString(R.string.blocker_default_title),
              getString(R.string.block_reason_uninstall_friction),
              frictionDecision.count
            )
          }

          // The first BACK runs immediately, the rest are spaced out on the main handler.
          for (i in 0 until frictionDecision.count) {
            // With count 2, i = 0 presses BACK at once and i = 1 is posted with a 120 ms delay;
            // the task posted at 180 ms runs after both.
            val delayMs = i * CYDEVEX_BLOCKER_BACK_DELAY_MS
            if (delayMs <= 0L) {
              runCatching {
                (scheduler.b as CydevexAccessibilityService).performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK)
              }
            } else {
              (scheduler.c as Handler).postDelayed(GlobalActionTask(scheduler, 0), delayMs)
            }
          }
          (scheduler.c as Handler).postDelayed(GlobalActionTask(scheduler, 1), 180L)
          logDiag(
              this,
              "Safety",
              "Blocked uninstall surface package=$pkg reason=${frictionDecision.kind} backCount=${frictionDecision.count}"
          )
          // Returning here skips the regular block decision for this event.
          return
        }
      }
    }

    blockPackage(pkg, triggerGlobalBack = true)
  }

  /**
   * Depth-first concatenation of text, content description and view id per node; depth > 8 returns
   * empty, so the root and eight levels below it are read, bounding work on deep trees. A null
   * child yields an empty string.
   */
  private fun collectNodeText(cursor: AccessibilityNodeInfo?, depth: Int): String {
    cursor ?: return ""
    if (depth > 8) return ""
    val sb = StringBuilder()
    cursor.text?.let { sb.append(it).append(' ') }
    cursor.contentDescription?.let { sb.append(it).append(' ') }
    cursor.viewIdResourceName?.let { sb.append(it).append(' ') }
    if (cursor.childCount > 0) {
      for (i in 0 until cursor.childCount) {
        sb.append(collectNodeText(cursor.getChild(i), depth + 1)).append(' ')
      }
    }
    return sb.toString()
  }

  override fun onInterrupt() {}

  /**
   * removeCallbacksAndMessages(null) drops every pending post on mainHandler, including
   * enforcementTask, before usage stores are cleared and a11y_connected is set false.
   */
  override fun onDestroy() {
    mainHandler.removeCallbacksAndMessages(null)
    runCatching { clearUsage(this) }
    runCatching { clearProfileUsage(this) }
    runCatching { markAccessibilityDisconnected() }
    runCatching {
      logDiag(
          this,
          "Accessibility",
          "service destroyed cydevexEnabled=${computeEffectiveEnabled(this)} oemGuard=${isOemVivoDevice()}")
    }
    runCatching { updateProtectionNotification(this) }
    runCatching { clearLimitReachedState(this) }
    runCatching { unregisterReceiver(packageAddedReceiver) }
    super.onDestroy()
  }

  /**
   * Repeats the onDestroy cleanup apart from logging, the notification refresh and receiver
   * removal.
   */
  override fun onUnbind(intent: Intent?): Boolean {
    mainHandler.removeCallbacksAndMessages(null)
    runCatching { clearUsage(this) }
    runCatching { clearProfileUsage(this) }
    runCatching { markAccessibilityDisconnected() }
    runCatching { clearLimitReachedState(this) }
    return super.onUnbind(intent)
  }

  override fun onTaskRemoved(rootIntent: Intent?) {
    // Keep accessibility bound while swiping Cydevex from Recents.
    runCatching { markAccessibilityLiveHeartbeat() }
    runCatching { markAccessibilityHealthy(this) }
    runCatching { syncOemAccessibilityKeepAlive(this) }
    runCatching {
      logDiag(
          this,
          "Accessibility",
          "task removed; accessibility service retained stopWithTask=false")
    }
    super.onTaskRemoved(rootIntent)
  }

  private fun markAccessibilityLiveHeartbeat() {
    // elapsedRealtime counts from boot and ignores wall-clock changes, so readers must compare
    // this value with elapsedRealtime, not currentTimeMillis.
    val elapsedRealtime = SystemClock.elapsedRealtime()
    applicationContext.getSharedPreferences("cydevex_runtime", Context.MODE_PRIVATE).edit {
      putBoolean("a11y_connected", true)
      putLong("a11y_last_heartbeat_ms", elapsedRealtime)
    }
  }

  private fun markAccessibilityDisconnected() {
    applicationContext.getSharedPreferences("cydevex_runtime", Context.MODE_PRIVATE).edit {
      putBoolean("a11y_connected", false)
    }
  }

  /**
   * The app-wide total is recorded for every positive span; hidden packages stop there, and the
   * per-profile total and in-memory session sum follow only while protection is effectively on.
   */
  fun recordUsage(durationMs: Long, packageName: String, profileName: String) {
    if (packageName.isBlank() || durationMs <= 0L) return
    val profile = profileName.ifBlank { DEFAULT_PROFILE }
    runCatching { recordAppUsage(this, packageName, durationMs) }
    if (isPackageHidden(this, packageName)) return
    runCatching { recordProfileUsage(this, profile, packageName, durationMs) }
    // Turning protection off or bypassing it wipes session sums, so session limits start again
    // from zero once it is back on.
    if (!computeEffectiveEnabled(this) || isEmergencyBypassActive(this)) {
      activeProfileName = null
      sessionUsageMs.clear()
      return
    }
    setActiveProfile(profile)
    val key = buildUsageKey(profile, packageName)
    val nextTotal = (sessionUsageMs[key] ?: 0L) + durationMs
    sessionUsageMs[key] = if (nextTotal < 0L) 0L else nextTotal
  }

  /**
   * Switching to a different profile discards all session totals; repeating the current profile
   * keeps them.
   */
  fun setActiveProfile(profile: String) {
    val target = profile.ifBlank { DEFAULT_PROFILE }
    if (activeProfileName == target) return
    activeProfileName = target
    sessionUsageMs.clear()
  }

  private fun buildUsageKey(profile: String, packageName: String): String =
      "${profile.ifBlank { DEFAULT_PROFILE }}|$packageName"

  // — Diagnostics ——————

  private fun logRateLimited(key: String, message: String) {
    val now = System.currentTimeMillis()
    // At most one message per key per LOG_EVERY_MS (60 s); an unseen key reads as 0 and always
    // logs. Callers put limit values into some keys, so a changed limit logs at once.
    if (now - (lastLogMs[key] ?: 0L) < LOG_EVERY_MS) return
    lastLogMs[key] = now
    logDiag(this, "Diagnostics", message)
  }

  /**
   * Falls back to the package name when the package is not installed or its label cannot be read.
   */
  private fun getAppLabel(packageName: String): String = runCatching {
    packageManager
      .getApplicationLabel(packageManager.getApplicationInfo(packageName, 0))
      .toString()
  }.getOrDefault(packageName)

  /**
   * Decides whether the package must be blocked now and, if so, records the attempt and schedules
   * the blocker; every early return leaves the app running.
   */
  fun blockPackage(packageName: String, triggerGlobalBack: Boolean) {
    // Hidden packages are out of Cydevex enforcement scope (no overlay/block ever).
    if (isPackageHidden(this, packageName)) {
      return
    }
    if (!computeEffectiveEnabled(this) || isEmergencyBypassActive(this)) {
      return
    }

    // Temporary allow check
    val tempAllowKey = "temp_allow_$packageName"
    val tempPrefs = getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
    val tempAllowExpiry = tempPrefs.getLong(tempAllowKey, 0L)
    if (tempAllowExpiry != 0L) {
      if (System.currentTimeMillis() <= tempAllowExpiry) {
        return // Temporarily allowed — suppress all limits including Hard Blocks
      } else {
        tempPrefs.edit { remove(tempAllowKey) }
      }
    }

    // Only one list is loaded; the other stays empty, so membership tests against it are false.
    val profile = resolveProfile()
    val isAllowMode = isAllowSelectedMode(this, profile)
    val allowedApps = if (isAllowMode) getAllowedApps(this, profile) else emptySet()
    val blockedApps = if (!isAllowMode) getBlockedApps(this, profile) else emptySet()

    // A failing limit lookup becomes 0, which means no limit.
    val usageLimitMin = runCatching { getUsageLimitMinutes(this, profile, packageName) }.getOrDefault(0)
    val sessionLimitMin = runCatching { getSessionLimit(this, profile, packageName) }.getOrDefault(0)
    val attemptLimit = runCatching { getAttemptLimit(this, profile, packageName) }.getOrDefault(0)

    // In allow mode only packages from the launcher package list are subject to the hard block.
    val isLauncher = isAllowMode && getLauncherPackageNames(this).contains(packageName)

    // Determine if the app should be hard-blocked based on allowlist/blocklist policy
    val isHardBlocked = if (isAllowMode) {
      isLauncher && packageName !in allowedApps
    } else {
      // In block mode a listed app is hard-blocked only when it has no usage, session or attempt
      // limit; with any limit set it is blocked only after exceeding it.
      packageName in blockedApps && usageLimitMin <= 0 && sessionLimitMin <= 0 && attemptLimit <= 0
    }

    val profileUsageMs = runCatching {
      getProfileUsageMs(this, profile, packageName)
    }.getOrDefault(0L)
    // Example: usageLimitMin 30 gives 1,800,000 ms, so a stored 1,800,000 ms already blocks.
    val usageExceeded = usageLimitMin > 0 && profileUsageMs >= usageLimitMin * MS_PER_MINUTE

    // Session sums come from the map filled by recordUsage, so the current foreground span is not
    // counted until the app leaves the front.
    val sessionUsageMs = this.sessionUsageMs[buildUsageKey(profile, packageName)] ?: 0L
    val sessionExceeded = sessionLimitMin > 0 && sessionUsageMs >= sessionLimitMin * MS_PER_MINUTE

    val openCount = runCatching { getOpenCount(this, profile, packageName) }.getOrDefault(0)
    // Strict comparison: with attemptLimit 3 the fourth open blocks and the third does not.
    val attemptsExceeded = attemptLimit > 0 && openCount > attemptLimit
    if (!isHardBlocked && !usageExceeded && !sessionExceeded && !attemptsExceeded) {
      if (usageLimitMin > 0 || sessionLimitMin > 0 || attemptLimit > 0) {
        logRateLimited(
            "limit-wait:$profile:$packageName:$usageLimitMin:$sessionLimitMin:$attemptLimit",
            "Limit decision wait package=$packageName profile=$profile allowMode=$isAllowMode " +
                "usageLimitMin=$usageLimitMin profileUsageMs=$profileUsageMs " +
                "sessionLimitMin=$sessionLimitMin sessionUsageMs=$sessionUsageMs " +
                "attemptLimit=$attemptLimit opens=$openCount")
      }
      return
    }

    if (usageExceeded) {
      runCatching { formatLimitReachedBody(this, profile, packageName) }
    }

    // Cooldown: repeated triggers inside the window are only logged, not recorded again.
    val now = System.currentTimeMillis()
    // With BLOCK_COOLDOWN_MS at 1,200, a trigger 500 ms after the last one still schedules the
    // blocker but skips the counters and the detailed log.
    val shouldRecord = now - (lastBlockMs[packageName] ?: 0L) >= BLOCK_COOLDOWN_MS
    // One blocker instance per app — ignore re-entry while the blocker UI is visible.
    if (BlockerActivity.isBlockerVisible) {
      logRateLimited(
          "blocker-visible:$packageName",
          "Skipped duplicate app block while blocker UI is already visible package=$packageName")
      return
    }
    val label = getAppLabel(packageName)
    if (shouldRecord) {
      lastBlockMs[packageName] = now
      // recordBlockedAttempt runs only for calls with triggerGlobalBack, while
      // incrementBlockedCount runs for every recorded block.
      if (triggerGlobalBack) {
        runCatching { recordBlockedAttempt(this, packageName) }
      }
      runCatching { incrementBlockedCount(this, packageName) }
      logDiag(this, "Blocking",
        "[app_block] pkg=$packageName profile=$profile allowMode=$isAllowMode " +
            "hardBlocked=$isHardBlocked usageLimitMin=$usageLimitMin profileUsageMs=$profileUsageMs " +
            "sessionLimitMin=$sessionLimitMin sessionUsageMs=$sessionUsageMs " +
            "attemptLimit=$attemptLimit opens=$openCount usageExceeded=$usageExceeded " +
            "sessionExceeded=$sessionExceeded attemptsExceeded=$attemptsExceeded " +
            "ui=blocker_then_background_kill")
    } else {
      logRateLimited(
          "cooldown:$packageName",
          "Re-enforced blocked package=$packageName during blocker cooldown")
    }

    // Hand the blocker launch to the main-thread scheduler.
    (scheduler.c as Handler).postDelayed(BackgroundTask(scheduler, packageName, label, 0), 20L)
  }

  companion object {
    @JvmStatic
    fun logRateLimited(service: CydevexAccessibilityService, key: String, message: String) =
        service.logRateLimited(key, message)

    private const val DEFAULT_PROFILE = "Default"
    private const val LOG_EVERY_MS = 60_000L
    /**
     * BLOCK_COOLDOWN_MS guards the package keys of blockPackage; BLOCKER_TRIGGER_COOLDOWN_MS
     * guards the uninstall-friction keys in the same lastBlockMs map.
     */
    private const val BLOCK_COOLDOWN_MS = 1_200L
    private const val BLOCKER_TRIGGER_COOLDOWN_MS = 1_200L
    private const val MS_PER_MINUTE = 60_000L
    private const val CYDEVEX_BLOCKER_BACK_DELAY_MS = 120L
  }
}
