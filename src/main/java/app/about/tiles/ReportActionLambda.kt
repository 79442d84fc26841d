/*
 * Runs one privacy report action, chosen by the index it was built with, each time it is invoked
 * as a no-argument function. Index 0 builds a plain-text share intent from the report summary and
 * the saved backup selection. Index 1 opens a category picker for the JSON export. Index 2 asks
 * for confirmation through a dialog. Index 3 and any higher index show help text for one of two
 * baseline metrics. State is read from the activity on each call, and follow-up work goes to
 * callback objects built with numeric kinds.
 */
package app.about.tiles

import android.content.Intent
import app.backup.BackupSelection
import app.backup.Category
import app.cydevex.support.CydevexHelpers
import app.support.ListCallback
import app.support.StatsLambda
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.about.PrivacyReportActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ui.dialog2.DialogOption
import ui.dialog2.DialogShowListener

class ReportActionLambda(private val activity: PrivacyReportActivity, private val actionIndex: Int) :
    () -> Unit {
    override fun invoke() {
        when (actionIndex) {
            // Share as text
            0 -> {
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.privacy_report_share_title))
                    val backup = activity.loadSelection()
                    // Destructuring needs loadSummary's result to provide seven components, which
                    // fill the summary string's placeholders in this order.
                    val (first, second, third, fourth, fifth, sixth, seventh) = activity.loadSummary()
                    // The outer share text takes the formatted summary first, then the two
                    // baseline labels, the backup summary and the per-line description of the
                    // selection.
                    putExtra(
                        Intent.EXTRA_TEXT,
                        activity.getString(
                            R.string.privacy_report_share_text,
                            activity.getString(
                                R.string.privacy_report_share_summary,
                                first,
                                second,
                                third,
                                fourth,
                                fifth,
                                sixth,
                                seventh,
                            ),
                            activity.getString(R.string.privacy_report_baseline_events_captured),
                            activity.getString(R.string.privacy_report_baseline_blocked_events),
                            BackupSelection.summarize(activity, backup),
                            backup.describeLines(activity),
                        ),
                    )
                }
                // Wrapping the intent in a chooser shows the app picker each time instead of
                // sending to a remembered default app.
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.privacy_report_share_via)))
            }
            1 -> {
                val backup = activity.loadSelection()
                // The order of Category.entries fixes the positions shared by currentChecked,
                // options and the array given to ListCallback, so index i in each refers to the
                // same category.
                val categories = Category.entries.toTypedArray()
                // Initial checks mirror the saved selection. For example, if the selection
                // includes only STATISTICS, only the STATISTICS slot is true.
                val currentChecked = ArrayList<Boolean>(categories.size).apply {
                    for (category in categories) add(backup.includesCategory(category))
                }.toBooleanArray()
                val options = ArrayList<DialogOption>(categories.size).apply {
                    for (category in categories) {
                        add(
                            DialogOption(
                                category.label(activity) +
                                    if (category.isPro) activity.getString(R.string.backup_category_pro_badge) else "",
                                category.summary(activity),
                                when (category) {
                                    // This when is used as a value over an enum, so it must be
                                    // exhaustive: adding a Category entry will not compile until
                                    // it has an icon here.
                                    Category.APP_PREFERENCES -> R.drawable.ic_settings
                                    Category.CONTROL_SETTINGS -> R.drawable.ic_apps
                                    Category.STATISTICS -> R.drawable.ic_layout
                                    Category.NOTIFICATIONS -> R.drawable.ic_message
                                    Category.NFC -> R.drawable.ic_target
                                    Category.APP_RULES -> R.drawable.ic_inbox
                                    Category.PROFILES -> R.drawable.ic_clock
                                },
                            ),
                        )
                    }
                }
                // The same categories array goes to the ListCallback, so the picked checkbox
                // positions can be mapped back to categories.
                CydevexHelpers.showAppSelectionDialog(
                    activity,
                    activity.getString(R.string.privacy_report_export_select_included_data),
                    options,
                    currentChecked,
                    R.string.privacy_report_save_json,
                    ListCallback(12, categories, activity),
                    0,
                )
            }
            // Clear all data
            2 -> {
                // Clearing all data first asks for confirmation. Only the positive button continues,
                // and cancel just dismisses the dialog.
                val confirmDialog = MaterialAlertDialogBuilder(activity).apply {
                    setTitle(R.string.privacy_report_action_share_json)
                    setMessage(
                        activity.getString(R.string.privacy_report_share_sensitive_warning) + "\n\n" +
                            activity.getString(R.string.privacy_report_share_sensitive_continue),
                    )
                    setPositiveButton(R.string.action_continue, StatsLambda(activity, 2))
                    setNegativeButton(R.string.cancel, null)
                }.create()
                // The show listener is attached before show() so that it runs when the dialog
                // first appears.
                confirmDialog.setOnShowListener(DialogShowListener(confirmDialog, 1))
                confirmDialog.show()
            }
            3 -> {
                // The label shown in the help is the same string the share text uses for this
                // metric.
                val counterDisplayName = activity.getString(R.string.privacy_report_baseline_events_captured)
                activity.showMetricHelp(R.string.privacy_report_baseline_events_help, counterDisplayName)
            }
            else -> {
                // Reached for index 4 and any other index not matched above.
                val blockedEventsDisplayName = activity.getString(R.string.privacy_report_baseline_blocked_events)
                activity.showMetricHelp(R.string.privacy_report_baseline_blocked_events_help, blockedEventsDisplayName)
            }
        }
    }
}
