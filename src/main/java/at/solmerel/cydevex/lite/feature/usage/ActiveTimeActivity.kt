/*
 * Shows how long the device was in foreground use over a chosen period. Chips pick the period, and
 * refresh loads sessions off the main thread and splits them into calendar days. It then renders a
 * total card plus one card per day, newest first. Tapping a day opens the detail screen for that
 * day's start. The period and the optional custom bounds are fields shared by the chips, the range
 * callbacks, refresh and dayTotals, so they must be set before refresh runs.
 */
package at.solmerel.cydevex.lite.feature.usage

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.cydevex.support.CydevexHelpers
import app.cydevex.util.CydevexHelpers as DurationFormat
import app.usage2.ActiveTimeLifecycleCoroutine
import app.usage2.ActiveTimePeriod
import app.usage2.UnlockSession
import app.usage2.UsageInfoMenuListener
import app.usage2.UsageStatsHelper
import at.solmerel.cydevex.lite.R
import base.BaseActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import theming.ThemeColors
import ui.applyAccentTheme
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/** How long the phone was unlocked and in use: the period's total and each day's. */
class ActiveTimeActivity : BaseActivity() {
    lateinit var content: LinearLayout
    private lateinit var rows: LinearLayout
    lateinit var chipToday: Chip
    lateinit var chipCustom: Chip
    /**
     * Maps each chip's generated view id to its period; the LinkedHashMap keeps enum order, which
     * selectChip iterates.
     */
    private val chips = LinkedHashMap<Int, ActiveTimePeriod>()

    /**
     * Set on the main thread by selectPeriod and read by dayTotals on the IO dispatcher.
     */
    var period: ActiveTimePeriod = ActiveTimePeriod.TODAY
    /**
     * Epoch milliseconds; while null, dayTotals uses today's start for the start and now for the
     * end.
     */
    var customStart: Long? = null
    var customEnd: Long? = null
    var rangeDialogShowing = false

    // The date picker sets the custom days under these names.
    var customStartMillis: Long? by this::customStart
    /**
     * Both aliases are delegated properties, so a write through either name changes customStart or
     * customEnd and is seen by the next refresh.
     */
    var customEndMillis: Long? by this::customEnd

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        val (toolbar, column) = buildUsageScreen(getString(R.string.active_time_info_title))
        content = column
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.menu.add(R.string.active_time_info_title).apply {
            setIcon(R.drawable.ic_info)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener(UsageInfoMenuListener(this@ActiveTimeActivity, 0))
        }
        // The other statistics screens are reached through the overview.
        toolbar.menu.add(R.string.overview_title).setOnMenuItemClickListener {
            startActivity(Intent(this, CydevexOverviewActivity::class.java))
            true
        }
        val group = ChipGroup(this).apply { isSingleSelection = true }
        for (p in ActiveTimePeriod.entries) {
            val chip = Chip(this).apply {
                // Generated ids are unique among views, and they serve as the keys of chips and as
                // the lookup in selectChip.
                id = View.generateViewId()
                text = getString(p.labelRes)
                isCheckable = true
                // A chip click records its period, checks only that chip and reloads.
                setOnClickListener { selectPeriod(id, p) }
            }
            chips[chip.id] = p
            group.addView(chip)
            if (p == ActiveTimePeriod.TODAY) chipToday = chip
            if (p == ActiveTimePeriod.CUSTOM_RANGE) chipCustom = chip
        }
        content.addView(group)
        rows = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        content.addView(rows)
        // Checks the today chip to match the default period; this call alone does not load any
        // data.
        selectChip(chipToday.id)
        // Refreshes while the screen is shown, every 30 seconds.
        lifecycleScope.launch { ActiveTimeLifecycleCoroutine(this@ActiveTimeActivity).start() }
    }

    fun getController(): ActiveTimeActivity = this

    fun reload() = refresh()

    fun selectChip(id: Int) {
        // Every chip is unchecked except the one with the given id; an id not in chips leaves none
        // checked.
        chips.keys.forEach { findViewById<Chip>(it)?.isChecked = it == id }
    }

    /** A range chip's click, from the range dialog's buttons. */
    fun onRangeButtonClicked(id: Int, callback: Any?) {
        // An id that is not a chip's id does nothing.
        chips[id]?.let { selectPeriod(id, it) }
    }

    fun selectPeriod(id: Int, newPeriod: ActiveTimePeriod) {
        period = newPeriod
        selectChip(id)
        refresh()
    }

    /** Sums the unlocked time of the period, day by day, from the system's usage events. */
    fun refresh() {
        // Runs in lifecycleScope, so it is cancelled when the activity is destroyed; the sums come
        // from Dispatchers.IO and the views are built back on the main thread.
        lifecycleScope.launch {
            val days = withContext(Dispatchers.IO) { dayTotals() }
            // Drops a result that arrives after the screen began finishing.
            if (isFinishing || isDestroyed) return@launch
            rows.removeAllViews()
            // The total is the sum of the per-day parts, so a session crossing midnight counts
            // once, split across two days.
            val total = days.sumOf { it.second }
            rows.addView(usageCard().apply {
                addView(TextView(this@ActiveTimeActivity).apply {
                    text = DurationFormat.formatHoursMinutesSeconds(total)
                    textSize = 28f
                    setTypeface(typeface, Typeface.BOLD)
                    setTextColor(ThemeColors.primaryColor(this@ActiveTimeActivity))
                    setPadding(usageDp(16), usageDp(16), usageDp(16), usageDp(16))
                })
            })
            val format = DateFormat.getDateInstance(DateFormat.MEDIUM)
            // dayTotals builds days oldest first, so reversing puts the newest day at the top.
            for ((dayStart, ms) in days.reversed()) {
                val label = format.format(Date(dayStart))
                rows.addView(usageCard().apply {
                    addView(TextView(this@ActiveTimeActivity).apply {
                        text = getString(R.string.unlocks_row, label, DurationFormat.formatHoursMinutesSeconds(ms))
                        setPadding(usageDp(16), usageDp(12), usageDp(16), usageDp(12))
                    })
                    setOnClickListener {
                        // The detail screen reads these three extras; extra_is_month false makes
                        // it cover exactly the one day starting at dayStart.
                        startActivity(Intent(this@ActiveTimeActivity, ActiveTimeDetailActivity::class.java)
                            .putExtra("extra_label", label).putExtra("extra_time_millis", dayStart).putExtra("extra_is_month", false))
                    }
                })
            }
        }
    }

    private fun dayTotals(): List<Pair<Long, Long>> {
        val now = System.currentTimeMillis()
        // TODAY runs from local midnight to now, each last-N-days period from daysBackStart(N) to
        // now, and the custom range from the picked bounds or their fallbacks.
        val (start, end) = when (period) {
            ActiveTimePeriod.TODAY -> UsageStatsHelper.startOfDay(now) to now
            ActiveTimePeriod.LAST_7_DAYS -> UsageStatsHelper.daysBackStart(7) to now
            ActiveTimePeriod.LAST_30_DAYS -> UsageStatsHelper.daysBackStart(30) to now
            ActiveTimePeriod.LAST_365_DAYS -> UsageStatsHelper.daysBackStart(365) to now
            ActiveTimePeriod.CUSTOM_RANGE -> (customStart ?: UsageStatsHelper.startOfDay(now)) to (customEnd ?: now)
        }
        // Any exception while reading sessions gives an empty list, so every day shows zero
        // instead of the screen failing.
        val sessions: List<UnlockSession> = runCatching { CydevexHelpers.getForegroundSessions(this, start, end) }.getOrDefault(emptyList())
        val result = ArrayList<Pair<Long, Long>>()
        // Days are aligned to the midnight before start, so the first day may begin earlier than
        // the fetched range.
        var day = UsageStatsHelper.startOfDay(start)
        // TODAY yields one entry; a 7-day range yields one entry per calendar day up to the day
        // containing end.
        while (day < end) {
            // Adding one DAY_OF_YEAR through Calendar rather than a fixed 86,400,000 ms keeps each
            // boundary at local midnight on 23- or 25-hour daylight-saving days.
            val next = Calendar.getInstance().apply { timeInMillis = day; add(Calendar.DAY_OF_YEAR, 1) }.timeInMillis
            // Each session counts only its overlap with [day, next), clamped at zero. A session
            // from 23:30 to 00:45 gives 30 minutes to one day and 45 to the next, and a session
            // outside the day gives a negative difference that becomes 0.
            val ms = sessions.sumOf { (minOf(it.endMs, next) - maxOf(it.startMs, day)).coerceAtLeast(0L) }
            result += day to ms
            day = next
        }
        return result
    }
}
