/*
 * Reads the app's stored activity log and parses each line into a timestamped entry. It keeps the
 * entries in the chosen range, classifies them by tag, then filters by category and sorts before
 * rendering one card each. reloadHistory parses and stores the entries, while applyFilters only
 * reshapes that stored list. So a filter or sort change needs only applyFilters, but a range
 * change needs reloadHistory. The range, custom bounds, filter and sort are fields that the click
 * listeners and the date picker set through alias properties.
 */
package at.solmerel.cydevex.lite.feature.usage

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.util.Pair
import app.cydevex.mode.ActivityHistory
import app.support.ReceiverLambda
import app.usage2.EntryAction
import app.usage2.EntrySource
import app.usage2.HistoryClickListener
import app.usage2.HistoryEntry
import app.usage2.HistoryFilter
import app.usage2.HistoryRange
import app.usage2.LambdaHolder
import app.usage2.SortOrder
import app.usage2.UsageSortComparator
import app.usage2.UsageStatsHelper
import at.solmerel.cydevex.lite.R
import base.BaseActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ui.applyAccentTheme
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The app's activity log by day: blocks, protection on and off, NFC; filter and sort. */
class ActivityHistoryActivity : BaseActivity() {
    lateinit var content: LinearLayout
    private lateinit var rows: LinearLayout
    /**
     * The parsed entries of the current range before filtering; each reloadHistory replaces them.
     */
    private var entries: List<HistoryEntry> = emptyList()

    var range: HistoryRange = HistoryRange.TODAY
    var customStart: Long? = null
    var customEnd: Long? = null
    var historyFilter: HistoryFilter = HistoryFilter.ALL
    var sortOrder: SortOrder = SortOrder.NEWEST
    var dialogShowing = false

    // The date picker and the filter dialog use these names.
    var period: HistoryRange by this::range
    var customStartMillis: Long? by this::customStart
    var customEndMillis: Long? by this::customEnd
    var filter: HistoryFilter by this::historyFilter
    /**
     * Each alias is a delegated property over its field, so writes through either name change the
     * same state.
     */
    var sort: SortOrder by this::sortOrder

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        val (toolbar, column) = buildUsageScreen(getString(R.string.history_title))
        content = column
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.menu.add(R.string.filters).apply {
            setIcon(R.drawable.ic_filter)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            // Returning true marks the menu click as consumed.
            setOnMenuItemClickListener { HistoryClickListener(this@ActivityHistoryActivity, 3).onClick(content); true }
        }
        content.addView(LinearLayout(this).apply {
            addView(MaterialButton(this@ActivityHistoryActivity).apply {
                text = getString(R.string.range_today)
                setOnClickListener(HistoryClickListener(this@ActivityHistoryActivity, 1))
            })
            addView(MaterialButton(this@ActivityHistoryActivity).apply {
                text = getString(R.string.date_custom_range_hint)
                setOnClickListener(HistoryClickListener(this@ActivityHistoryActivity, 0))
            })
        })
        rows = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        content.addView(rows)
        reloadHistory()
    }

    fun showDatePicker() {
        val picker = MaterialDatePicker.Builder.dateRangePicker().build()
        picker.addOnPositiveButtonClickListener(LambdaHolder(ReceiverLambda(this, 26), 3))
        picker.show(supportFragmentManager, "activity_history_range")
    }

    fun dialogs(): AlertDialog = MaterialAlertDialogBuilder(this)
        .setTitle(R.string.history_title)
        .setMessage(R.string.history_info_message)
        .setPositiveButton(android.R.string.ok, null)
        .create()

    /** Reads the range's log entries. */
    fun reloadHistory() {
        val now = System.currentTimeMillis()
        // Every range other than CUSTOM, including today, covers local midnight to now; custom
        // bounds fall back to the same values while unset.
        val (start, end) = if (range == HistoryRange.CUSTOM) (customStart ?: UsageStatsHelper.startOfDay(now)) to (customEnd ?: now)
        else UsageStatsHelper.startOfDay(now) to now
        // Locale.US keeps parsing independent of the device locale; the pattern matches the
        // timestamp that LINE captures.
        val parse = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val lines: List<String> = ActivityHistory.loadMap(this).values.flatMap { day: String -> day.split('\u001e') }
        entries = lines.mapNotNull { line: String ->
            val m = LINE.find(line) ?: return@mapNotNull null
            // A timestamp that fails to parse drops only that line instead of failing the whole
            // load.
            val time = runCatching { parse.parse(m.groupValues[1])!!.time }.getOrNull() ?: return@mapNotNull null
            // Both range bounds are inclusive.
            if (time !in start..end) return@mapNotNull null
            val tag = m.groupValues[2]
            // Tags are matched case-insensitively in this order, so a tag such as "NFC-Block"
            // counts as NFC, not as a block.
            val action = when {
                tag.contains("nfc", true) -> EntryAction.NFC
                tag.contains("block", true) -> EntryAction.BLOCK
                tag.contains("mode", true) || tag.contains("protect", true) -> EntryAction.PROTECTION
                else -> EntryAction.OTHER
            }
            // The last argument keeps the whole matched line.
            HistoryEntry(time, tag, m.groupValues[3], R.drawable.ic_info, EntrySource.APP_LOG, action, m.value)
        }
        applyFilters()
    }

    fun refresh() = reloadHistory()
    fun loadHistory() = reloadHistory()

    /** Shows the entries of the chosen category in the chosen order. */
    fun applyFilters() {
        // Filtering uses the action derived at parse time, so entries tagged OTHER appear only
        // under ALL.
        val shown = entries.filter {
            when (historyFilter) {
                HistoryFilter.ALL -> true
                HistoryFilter.BLOCKS -> it.action == EntryAction.BLOCK
                HistoryFilter.PROTECTION -> it.action == EntryAction.PROTECTION
                HistoryFilter.NFC -> it.action == EntryAction.NFC
            }
        }.sortedWith(UsageSortComparator(if (sortOrder == SortOrder.NEWEST) 0 else 1))
        rows.removeAllViews()
        // An empty result shows one message and skips the date formatter.
        if (shown.isEmpty()) {
            rows.addView(TextView(this).apply { text = getString(R.string.no_data_for_this_period); setPadding(0, usageDp(16), 0, 0) })
            return
        }
        val time = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        for (entry in shown) {
            rows.addView(usageCard().apply {
                addView(TextView(this@ActivityHistoryActivity).apply {
                    text = "${time.format(Date(entry.timeMillis))} · ${entry.title}\n${entry.summary}"
                    setPadding(usageDp(16), usageDp(12), usageDp(16), usageDp(12))
                })
            })
        }
    }

    fun adjustLayout(view: View) = Unit

    fun configureView(view: View) = adjustLayout(view)

    companion object {
        // Group 1 is the "yyyy-MM-dd HH:mm:ss" timestamp, group 2 the text inside the square
        // brackets, and group 3 the rest after an optional space. For example, a line with a
        // timestamp followed by "[block] message" gives tag "block" and summary "message".
        private val LINE = Regex("^(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}) \\[([^\\]]*)] ?(.*)$")
    }
}
