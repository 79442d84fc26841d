/*
 * Runs one of several jobs, picked by the integer type given at construction, by casting target
 * and argument to the types that branch expects; a mismatched pair fails with a ClassCastException
 * at the cast. Codes 1 to 3 react to stream headers, a stream close and a reachability change, and
 * codes 0 and 4 to 7 wrap a Callable or Runnable with a completion, timestamp or release step.
 * Codes 8 to 12 drive screens: a toast, guarded view setup, building package lists for an
 * ignored-apps screen, and drawing a screen-unlock timeline. Every other code falls into the else
 * branch. Nothing is kept between runs except the three constructor values.
 */
package app.runner

import M4.U_2
import M4.Z_2
import M4.l0

import P3.B0_2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import app.statistics.PackageValidator

import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.DisplayShortcutsActivity
import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity
import at.solmerel.cydevex.lite.feature.usage.ActivityHistoryActivity
import at.solmerel.cydevex.lite.feature.usage.IgnoredUsageAppsActivity
import at.solmerel.cydevex.lite.feature.usage.ScreenUnlockDetailActivity

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.card.MaterialCardView
import com.google.protobuf.k_2

import app.changelog.ReleaseNotes2
import app.task2.TaskRunnable
import com.google.android.material.datepicker.MaterialDatePicker

import app.cydevex.util.CydevexHelpers.Companion.formatHoursMinutesSeconds

import app.runner.f_2

import java.text.DateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable

import model.AppItem
import model.EntryType
import model.UnlockAppSession

import theming.ThemeColors

import app.tint.TintHelper as ViewTinter

import app.cydevex.mode.UsagePrefs

/**
 * Runnable that performs one of several tasks, chosen by [type], on [target] and [argument].
 */
class TaskRunner(val type: Int, val target: Any?, val argument: Any?) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                // The argument is stored into the f field of the c object before P() is called, so
                // P() runs with the new value already in place.
                val queue = (target as f_2).c
                queue.f = argument as k_2
                queue.P()
            }
            1 -> {
                val observer = target as I.d_2
                val map = HashMap<String, String?>()
                val headers: Z_2 = argument as Z_2
                // Names are read by index from 0 to headers.b - 1 and decoded as ISO-8859-1, one
                // byte per character. When headers.b is 0, a shared empty set is used and nothing
                // is allocated. The HashSet drops repeated names.
                val set: Set<String> =
                    if (headers.b == 0) Collections.emptySet() else {
                        val names: MutableSet<String> = HashSet<String>(headers.b)
                        for (index in 0 until headers.b) {
                            names.add(String(headers.e(index), Charsets.ISO_8859_1))
                        }
                        Collections.unmodifiableSet(names)
                    }
                for (str in set) {
                    // Only names whose lowercase form appears in p4.g_2.d are copied. Lowercasing
                    // uses the English locale, so case folding does not depend on the device
                    // language. Each value is fetched with a U_2 key built from the name and
                    // Z_2.d, and may be null.
                    if (p4.g_2.d.contains(str.lowercase(Locale.ENGLISH))) {
                        val value: String? = headers.c(
                            U_2(
                                str,
                                Z_2.d
                            )
                        ) as String?
                        map[str] = value
                    }
                }
                // Nothing is passed on when no name matched. Otherwise the map fills %s, and the
                // identity hash of observer.d fills %x in hex, so 255 prints as ff.
                if (!map.isEmpty()) {
                    B0_2.q(
                        1,
                        (observer.d as p4.b_2).javaClass.simpleName,
                        "(%x) Stream received headers: %s",
                        (System.identityHashCode(observer.d as p4.b_2)),
                        map
                    )
                }
            }
            2 -> {
                val observer = target as I.d_2
                val status: l0 = argument as l0
                // status.e() picks the level and message: level 1 without the status when it
                // holds, otherwise level 2 with the status included.
                if (status.e()) {
                    B0_2.q(
                        1,
                        (observer.d as p4.b_2).javaClass.simpleName,
                        "(%x) Stream closed.",
                        System.identityHashCode(observer.d as p4.b_2)
                    )
                } else {
                    B0_2.q(
                        2,
                        (observer.d as p4.b_2).javaClass.simpleName,
                        "(%x) Stream closed with status: %s.",
                        (System.identityHashCode(observer.d as p4.b_2)),
                        status
                    )
                }
                // This check and the a(p4.s_2.Error, status) call follow the message in both
                // cases, so every close reaches observer.d with the Error value and the same
                // status.
                L1.a_2.v(
                    (observer.d as p4.b_2).d(),
                    "Can't handle server close on non-started stream!"
                )
                (observer.d as p4.b_2).a(p4.s_2.Error, status)
            }
            3 -> {
                val store = target as p4.r_2
                val state: p4.f_2 = argument as p4.f_2
                val networkAvailable: Boolean = (state == p4.f_2.REACHABLE)
                val network_access = store.e.a
                // A restart is skipped in two cases: the state is REACHABLE and w.e_2.a(access, 2)
                // holds, or the state is UNREACHABLE and w.e_2.a(access, 3) holds. Any other state
                // passes both tests, so only store.f decides. For example, REACHABLE with
                // a(access, 2) false and store.f true restarts.
                if ((!networkAvailable || !w.e_2.a(network_access, 2)) &&
                    (state != p4.f_2.UNREACHABLE || !w.e_2.a(network_access, 3)) && (store.f)) {
                    // The message goes out before store.d() is called.
                    B0_2.q(1, "RemoteStore", "Restarting streams for network reachability change.")
                    store.d()
                }
            }
            4 -> {
                val taskCompletionSource: TaskCompletionSource<Any?> = target as TaskCompletionSource<Any?>
                try {
                    // The Callable runs on the thread running this Runnable, and its return value,
                    // null included, completes the task.
                    taskCompletionSource.setResult((argument as Callable<Any?>).call())
                } catch (e: Exception) {
                    // The task is failed first and the error is then rethrown wrapped in
                    // RuntimeException, so the thread running this Runnable sees the failure as
                    // well.
                    taskCompletionSource.setException(e)
                    throw RuntimeException(e)
                }
            }
            5 -> {
                val runnable = target as Runnable
                val signal = argument as q4.i
                try {
                    // Because of the finally block, release on signal's a field happens whether
                    // run() returns or throws. The cast to q4.h_2 is made only at that point.
                    runnable.run()
                } finally {
                    (signal as q4.h_2).a.release()
                }
            }
            6 -> {
                val backoff = target as q4.p_2
                // backoff.g gets the wall-clock time in milliseconds before the argument runs, so
                // it records when the run started, not when it ended.
                backoff.g = Date().time
                (argument as p4.a_2).run()
            }
            7 -> {
                val limiter = target as q4.s_2
                (argument as Runnable).run()
                limiter.b.release()
            }
            8 -> {
                // A target of 2 picks the all-removed title and 1 picks the single title. Null and
                // any other number pick the none title.
                val messageRes = when (target as Int?) {
                    2 -> R.string.tag_removed_all_title
                    1 -> R.string.tag_removed_single_title
                    else -> R.string.tag_removed_none_title
                }
                Toast.makeText(argument as DisplayShortcutsActivity, messageRes, Toast.LENGTH_SHORT).show()
            }
            9 -> {
                val activity = target as ManagePairedTagsActivity
                val view = argument as View
                // Any exception from tinting is swallowed here, so a failure never reaches the
                // caller of run().
                runCatching {
                    ViewTinter.tintActivityView(activity, view)
                }
            }
            10 -> {
                val activity = target as ActivityHistoryActivity
                val view = argument as View
                // As in the branch above, an exception from configureView is swallowed and the
                // view keeps whatever setup it got before the failure.
                runCatching {
                    activity.configureView(view)
                }
            }
            11 -> {
                val context = argument as Context
                // Candidates go into a set, so a package reported by several sources appears once.
                // The app's own package is always among them.
                val resolved = mutableSetOf<String>()
                resolved += context.packageName
                val homeIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                // Each source below is wrapped in runCatching, so a failing query adds nothing
                // instead of aborting the whole list.
                resolved += runCatching {
                    val packageManager = context.packageManager
                    val homePackages = LinkedHashSet<String>()
                    for (info in ReleaseNotes2.queryActivitiesCompat(packageManager, homeIntent)) {
                        val packageName = info.activityInfo?.packageName
                        if (packageName != null) {
                            homePackages.add(packageName)
                        }
                    }
                    homePackages
                }.getOrDefault(emptySet())
                runCatching {
                    // The default input method setting holds a component name such as
                    // pkg/.Service, and substringBefore('/') keeps the package part. A null
                    // setting adds nothing.
                    Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
                        ?.substringBefore('/')
                }.getOrNull()?.let { resolved += it }
                runCatching {
                    // Only a non-null default dialer package is added; a missing service or an
                    // exception contributes nothing.
                    context.getSystemService(TelecomManager::class.java)?.defaultDialerPackage
                }.getOrNull()?.let { resolved += it }

                resolved += PackageValidator.knownPackages
                // Each candidate goes through B0_2.i, where a null result drops it, and then
                // through the B0_2.I filter. Collecting into a LinkedHashSet keeps first-seen
                // order and removes repeats.
                val launchable: MutableSet<String> = resolved
                    .mapNotNull { packageName ->
                        B0_2.i(context, packageName)
                    }
                    .filter { packageName ->
                        B0_2.I(context, packageName)
                    }
                    .toCollection(linkedSetOf())

                val activity: IgnoredUsageAppsActivity = target as IgnoredUsageAppsActivity
                // installedPackages is assigned here because the ignored set built below reads it
                // back.
                activity.installedPackages = launchable

                val filter = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                // This is the same guarded query as for home apps, but with the launcher category;
                // a failure yields an empty set.
                val launchableAppsInLauncher: Set<String> = runCatching {
                    val packageManager = context.packageManager
                    val launcherPackages = LinkedHashSet<String>()
                    for (info in ReleaseNotes2.queryActivitiesCompat(packageManager, filter)) {
                        val packageName = info.activityInfo?.packageName
                        if (packageName != null) {
                            launcherPackages.add(packageName)
                        }
                    }
                    launcherPackages
                }.getOrDefault(emptySet())

                activity.ignoredPackages = buildSet {
                    addAll(launchableAppsInLauncher)
                    // ensureLoaded is called right before getTrackedUsage reads its keys. The
                    // ignored set is the union of launcher apps, those keys, installedPackages and
                    // hiddenPackages.
                    UsagePrefs.ensureLoaded(context)
                    addAll(UsagePrefs.getTrackedUsage(context).keys)
                    addAll(activity.installedPackages)
                    addAll(activity.hiddenPackages)
                }

                activity.suggestedPackages = buildSet {
                    // Suggestions are the launcher apps other than this app, plus savedPackages.
                    // For example, launcher {a, b, self} and saved {c} give {a, b, c}.
                    val filteredTrackedApps: List<String> = launchableAppsInLauncher.filter { it != context.packageName }
                    addAll(filteredTrackedApps)
                    addAll(activity.savedPackages)
                }

                // The union of both sets drops the packages that PackageValidator.isSystem
                // accepts. A package whose ApplicationInfo lookup fails is dropped, a failed icon
                // load leaves icon null, and every item starts unchecked.
                activity.appItems = (activity.ignoredPackages + activity.suggestedPackages)
                    .filterNot(PackageValidator::isSystem)
                    .mapNotNull { packageName ->
                        runCatching { ReleaseNotes2.getApplicationInfoCompat(context.packageManager, packageName) }.getOrNull()
                            ?.let { info ->
                                AppItem(
                                    packageName = info.packageName,
                                    label = context.packageManager.getApplicationLabel(info).toString(),
                                    icon = runCatching { context.packageManager.getApplicationIcon(info) }.getOrNull(),
                                    checked = false
                                )
                            }
                    }

                // The code-13 TaskRunnable is posted only after installedPackages,
                // ignoredPackages, suggestedPackages and appItems are all assigned, so it sees the
                // finished values.
                activity.runOnUiThread(TaskRunnable(activity, 13))
            }

            12 -> {
                val activity = target as ScreenUnlockDetailActivity
                // Returning here keeps views from being built into a screen that is finishing or
                // already destroyed.
                if (activity.isFinishing || activity.isDestroyed) return

                activity.content.removeAllViews()
                // A negative span clamps to 0: an endTime of 1000 with a startTime of 5000 shows a
                // zero duration.
                val duration = (activity.endTime - activity.startTime).coerceAtLeast(0L)
                val apps = (argument as List<UnlockAppSession>)
                // This counts distinct packages, not sessions. Sessions for a, b, a give 2, and
                // that count also selects the plural form.
                val appCount = apps.map { session -> "${EntryType.APP.name}:${session.packageName}" }.toSet().size

                activity.content.addView(
                    activity.createCard().apply {
                        addView(
                            LinearLayout(activity).apply {
                                orientation = LinearLayout.VERTICAL
                                setPadding(activity.dp(16), activity.dp(14), activity.dp(16), activity.dp(14))
                                addView(
                                    TextView(activity).apply {
                                        // The header shows the unlock start as a medium date with
                                        // a short time, in the device locale.
                                        text = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(activity.startTime))
                                        setTypeface(typeface, Typeface.BOLD)
                                        textSize = 16f
                                    }
                                )
                                addView(
                                    TextView(activity).apply {
                                        text = activity.getString(
                                            R.string.screen_unlock_detail_summary_format,
                                            formatHoursMinutesSeconds(duration),
                                            resources.getQuantityString(
                                                R.plurals.screen_unlock_detail_apps,
                                                appCount,
                                                appCount
                                            )
                                        )
                                        alpha = 0.76f
                                        textSize = 13f
                                        setPadding(0, activity.dp(4), 0, 0)
                                    }
                                )
                            }
                        )
                    }
                )

                activity.content.addView(
                    TextView(activity).apply {
                        text = activity.getString(R.string.screen_unlock_detail_interactions)
                        textSize = 16f
                        setTypeface(typeface, Typeface.BOLD)
                        setPadding(0, activity.dp(18), 0, activity.dp(4))
                    }
                )

                // With no sessions, the header card and heading stay, a message takes the
                // timeline's place, and the method returns.
                if (apps.isEmpty()) {
                    activity.content.addView(activity.createMessageView(activity.getString(R.string.screen_unlock_detail_interactions_empty)))
                    return
                }

                apps.forEachIndexed { index, session ->
                    val isFirst: Boolean = index == 0
                    // isFirst and isLast hide the connector above the first dot and below the last
                    // one, so a single session shows a lone dot.
                    val isLast: Boolean = index == apps.lastIndex
                    // When the package can no longer be resolved, the label falls back to the raw
                    // package name.
                    val appLabel = runCatching {
                        activity.packageManager.getApplicationInfo(session.packageName, 0)
                            .let { info -> activity.packageManager.getApplicationLabel(info).toString() }
                    }.getOrDefault(session.packageName)

                    activity.content.addView(
                        LinearLayout(activity).apply {
                            orientation = LinearLayout.HORIZONTAL
                            val lineColor = activity.getColor(R.color.divider_subtle)

                            // Timeline column: connector above, dot, connector below
                            addView(
                                LinearLayout(activity).apply {
                                    orientation = LinearLayout.VERTICAL
                                    gravity = Gravity.CENTER_HORIZONTAL
                                    // The column is 28dp wide and matches the row's height, which
                                    // lets the lower connector stretch alongside the card.
                                    layoutParams = LinearLayout.LayoutParams(activity.dp(28), ViewGroup.LayoutParams.MATCH_PARENT)

                                    addView(
                                        View(activity).apply {
                                            setBackgroundColor(if (isFirst) Color.TRANSPARENT else lineColor)
                                        },
                                        LinearLayout.LayoutParams(activity.dp(1), activity.dp(12))
                                    )
                                    addView(
                                        View(activity).apply {
                                            background = GradientDrawable().apply {
                                                shape = GradientDrawable.OVAL
                                                setColor(ThemeColors.accentColor(activity))
                                            }
                                        },
                                        LinearLayout.LayoutParams(activity.dp(10), activity.dp(10))
                                    )
                                    // The lower connector has height 0 and weight 1, so it takes
                                    // whatever height is left in the row below the 12dp connector
                                    // and the 10dp dot.
                                    addView(
                                        View(activity).apply {
                                            setBackgroundColor(if (isLast) Color.TRANSPARENT else lineColor)
                                        },
                                        LinearLayout.LayoutParams(activity.dp(1), 0, 1f)
                                    )
                                }
                            )

                            addView(
                                MaterialCardView(activity, null).apply {
                                    layoutParams = LinearLayout.LayoutParams(
                                        0,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        1f
                                    ).apply {
                                        bottomMargin = activity.dp(8)
                                    }
                                    radius = activity.dp(22).toFloat()
                                    strokeWidth = activity.dp(1)
                                    strokeColor = activity.getColor(R.color.divider_subtle)
                                    setCardBackgroundColor(activity.getColor(R.color.surface_soft))
                                    addView(
                                        LinearLayout(activity).apply {
                                            gravity = Gravity.CENTER_VERTICAL
                                            orientation = LinearLayout.HORIZONTAL
                                            setPadding(
                                                activity.dp(14),
                                                activity.dp(12),
                                                activity.dp(14),
                                                activity.dp(12)
                                            )

                                            addView(
                                                ImageView(activity).apply {
                                                    // getApplicationIcon throws for a package that is
                                                    // not installed; the placeholder drawable is used
                                                    // instead.
                                                    setImageDrawable(
                                                        runCatching {
                                                            activity.packageManager.getApplicationIcon(
                                                                session.packageName
                                                            )
                                                        }.getOrNull()
                                                            ?: activity.getDrawable(
                                                                R.drawable.ic_app_placeholder
                                                            )
                                                    )
                                                    layoutParams = LinearLayout.LayoutParams(
                                                        activity.dp(36),
                                                        activity.dp(36)
                                                    )
                                                }
                                            )

                                            addView(
                                                LinearLayout(activity).apply {
                                                    orientation = LinearLayout.VERTICAL
                                                    layoutParams = LinearLayout.LayoutParams(
                                                        0,
                                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                                        1f
                                                    ).apply {
                                                        marginStart = activity.dp(12)
                                                    }
                                                    addView(
                                                        TextView(activity).apply {
                                                            text = appLabel
                                                            textSize = 15f
                                                            setTypeface(typeface, Typeface.BOLD)
                                                        }
                                                    )
                                                    addView(
                                                        TextView(activity).apply {
                                                            // The interval line shows the label, the start and
                                                            // end times in short time format, and the same
                                                            // clamped duration as the right-hand text.
                                                            text =
                                                                activity.getString(
                                                                    R.string.screen_unlock_detail_app_interval,
                                                                    appLabel,
                                                                    DateFormat.getTimeInstance(
                                                                        DateFormat.SHORT
                                                                    )
                                                                        .format(
                                                                            Date(session.startTime)
                                                                        ),
                                                                    DateFormat.getTimeInstance(
                                                                        DateFormat.SHORT
                                                                    )
                                                                        .format(
                                                                            Date(session.endTime)
                                                                        ),
                                                                    formatHoursMinutesSeconds((session.endTime - session.startTime).coerceAtLeast(0L))
                                                                )
                                                            alpha = 0.72f
                                                            textSize = 12.5f
                                                        }
                                                    )
                                                }
                                            )

                                            addView(
                                                TextView(activity).apply {
                                                    // The session length is clamped at zero, as for the
                                                    // header duration, and shown in the accent color at
                                                    // the end of the row.
                                                    text = formatHoursMinutesSeconds(
                                                        (session.endTime - session.startTime).coerceAtLeast(
                                                            0L
                                                        )
                                                    )
                                                    textSize = 13f
                                                    setTypeface(typeface, Typeface.BOLD)
                                                    setTextColor(ThemeColors.accentColor(activity))
                                                }
                                            )
                                        }
                                    )
                                }
                            )
                        }
                    )
                }
            }
            else -> {
                // Every type not matched above lands here: target must be a MaterialDatePicker and
                // argument an Activity, and both are handed to B0_2.b with 0.
                val picker = target as MaterialDatePicker<*>
                B0_2.b(0, argument as Activity, picker)
            }
        }
    }
}
