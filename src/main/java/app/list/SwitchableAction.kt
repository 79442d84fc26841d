/*
 * Packs many unrelated small actions into one callable. The kind picks the action and fixes the
 * types that first and second must have; invoke casts them to those types, so a mismatched pair
 * fails with ClassCastException. Most branches return Unit, but kind 1 returns a name-to-index
 * map, kind 5 the runCatching Result, kind 8 a SharedPreferences and kind 9 a File. Any kind
 * outside 0 to 12, negatives included, falls to the branch that opens the active-time detail
 * screen.
 */
package app.list

import kotlinx.serialization.SerializationException
import androidx.datastore.dataStoreFile
import M5.g_2
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.view.View
import app.applist.AppEntry
import app.applist.AppListAdapter
import app.backup.BackupSelection
import app.data.ActiveTimeEntry
import app.handlers.PreferencesFragment as BackupHolder
import app.tint.TintHelper
import app.holders.ResultHolder
import app.runnables.DelegatingRunnable
import app.stores.ResultHolderStore
import app.support.TaskDispatcher
import app.tasks.Result
import app.tasks.ResultCallback
import at.solmerel.cydevex.lite.blocking.CydevexAccessibilityService
import at.solmerel.cydevex.lite.feature.about.PrivacyReportActivity
import at.solmerel.cydevex.lite.feature.settings.SettingsActivity
import at.solmerel.cydevex.lite.feature.usage.ActiveTimeDetailActivity
import com.google.android.gms.internal.firebase_auth_api.k3_2
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames
import app.storage.a_2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref

internal class SwitchableAction(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?
) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                val view = first as View
                val activity = second as Activity
                // Any failure while tinting is swallowed, and the view is left as it is.
                runCatching {
                    TintHelper.tintActivityView(activity, view)
                }
                Unit
            }
            1 -> {
                // Maps every alternative JSON name to its element index.
                val map = LinkedHashMap<String, Int>()
                val jsonNamingStrategy = second as Json
                val descriptor = first as SerialDescriptor
                g_2.f(descriptor, jsonNamingStrategy)
                val namesCount = descriptor.elementsCount
                var i = 0
                while (i < namesCount) {
                    val annotations = descriptor.getElementAnnotations(i)
                    val candidateAnnotations = ArrayList<JsonNames>()
                    for (element in annotations) {
                        if (element is JsonNames) {
                            candidateAnnotations.add(element)
                        }
                    }
                    // An element counts only when it carries exactly one JsonNames annotation;
                    // with none or several, its alternative names are not registered.
                    val annotation = if (candidateAnnotations.size == 1) candidateAnnotations[0] else null
                    if (annotation != null) {
                        val names = annotation.names
                        for (suggestedName in names) {
                            val suggestedEntityName =
                                if (descriptor.kind == SerialKind.ENUM) "enum value" else "property"
                            // A name that is already mapped aborts the build, whether it came from
                            // an earlier element or earlier in the same list. Example: element 0
                            // with names a and b, then element 1 with name b, maps a and b to 0
                            // and throws on b for element 1.
                            if (map.containsKey(suggestedName)) {
                                throw SerializationException("The suggested name '$suggestedName' for $suggestedEntityName " +
                                    "${descriptor.getElementName(i)} is already one of the names for " +
                                    "$suggestedEntityName ${descriptor.getElementName(map.getValue(suggestedName))} " +
                                    "in $descriptor")
                            }
                            map[suggestedName] = i
                        }
                    }
                    i++
                }
                // When no element declared alternative names, the shared empty map is returned
                // instead of the allocated one.
                if (map.isEmpty()) emptyMap<String, Int>() else map
            }
            2 -> {
                val result = second as Ref.ObjectRef<*>
                @Suppress("UNCHECKED_CAST")
                val onBackgroundColor = first as (Any?) -> Unit
                // Passes whatever the ref holds now, which may be null.
                onBackgroundColor(result.element)
                Unit
            }
            3 -> {
                val executor = first as Executor
                val voidCallback = second as ResultCallback
                // The callback is only wrapped here, and the executor decides when and on which
                // thread it runs.
                executor.execute(DelegatingRunnable(
                    voidCallback,
                    7
                ))
                Unit
            }
            4 -> {
                val holder = first as ResultHolder
                // The task goes to the holder's own executor, not to the calling thread.
                val executor = holder.executor()
                val completionHandler2 = second as Result
                executor.execute(TaskDispatcher(
                    21,
                    holder,
                    completionHandler2
                ))
                Unit
            }
            5 -> {
                val serviceHolder = first as k3_2
                val service = second as String
                // Any failure, including the cast to CydevexAccessibilityService, ends up in the
                // returned Result instead of propagating.
                runCatching {
                    val accessibilityService = serviceHolder.b as CydevexAccessibilityService
                    val activityManager =
                        accessibilityService.getSystemService("activity") as ActivityManager
                    // The platform requires the KILL_BACKGROUND_PROCESSES permission for this
                    // call.
                    activityManager.killBackgroundProcesses(service)
                }
            }
            6 -> {
                val holder = first as ResultHolderStore
                val executor = holder.executor()
                val completionHandler2 = second as Result
                executor.execute(TaskDispatcher(
                    25,
                    holder,
                    completionHandler2
                ))
                Unit
            }
            7 -> {
                val activity = first as PrivacyReportActivity
                val result = second as BackupSelection
                // The selection summary and its scope lines fill the two arguments of one
                // formatted string, which is shown in a message dialog.
                val privacySections = BackupSelection.summarize(
                    activity,
                    result
                )
                val scopeLines = result.describeLines(activity)
                val message = activity.getString(
                    2131952942,
                    privacySections,
                    scopeLines
                )
                activity.showMessageDialog(
                    2131952943,
                    message
                )
                Unit
            }
            8 -> {
                val context = first as Context
                val name = second as String
                // Within one process the platform returns the same instance for repeated calls
                // with the same name.
                context.getSharedPreferences(name, Context.MODE_PRIVATE)
            }
            9 -> {
                val context = first as Context
                val delegate = second as a_2
                val fileName = delegate.a
                // The suffix is appended to the delegate's name, and dataStoreFile places the file
                // under datastore/ in the app's files directory.
                context.dataStoreFile("$fileName.preferences_pb")
            }
            10 -> {
                val adapter = first as AppListAdapter
                val info = second as AppEntry
                // The package joins the selection before the count is announced and its row
                // refreshed, so both of them see it.
                adapter.selectedPackages.add(info.packageName)
                adapter.notifySelectionCount()
                adapter.refreshPackage(info.packageName)
                Unit
            }
            11 -> {
                val activity = first as SettingsActivity
                val key = second as String
                activity.openPreferenceScreen(key)
                Unit
            }
            12 -> {
                val holder = first as BackupHolder
                val selection = second as BackupSelection
                holder.pendingSelection = selection
                // Locale.US keeps the digits ASCII on any device locale. The pattern gives date,
                // dash and 24-hour time, so backup names sort by creation time.
                val timestamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US)
                val format = timestamp.format(Date())
                val fileName = "cydevex-lite-backup-$format.json"
                holder.exportLauncher.launch(fileName, null)
                Unit
            }
            else -> {
                val information = first as ActiveTimeDetailActivity
                val stats = second as ActiveTimeEntry
                // Opens the detail screen for this entry's label and time, always as a non-month
                // view.
                information.startActivity(Intent(information, ActiveTimeDetailActivity::class.java).putExtra(
                    "extra_label",
                    stats.label
                ).putExtra(
                    "extra_time_millis",
                    stats.timeMillis
                ).putExtra("extra_is_month", false))
                Unit
            }
        }
    }
}
