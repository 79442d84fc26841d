/*
 * Lists every app's usage over a chosen range (today, week, month or year), filtered to the
 * current profile's apps or not and sorted by time or name. reloadData() brings the usage history
 * up to date once per screen, loads the range's summary on the IO dispatcher and hands it to
 * rebuildAdapterList(). rebuildAdapterList() filters and sorts that summary into the adapter. The
 * range buttons, the filter dialog and the reload aliases all end in one of these two methods. The
 * adapter asks limitLabel() and metrics() for each row's limit, opens and blocked attempts.
 */
package at.solmerel.cydevex.lite.feature.usage

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.access.FeatureAccess
import app.cydevex.mode.CydevexPrefs
import app.handlers.ActionClickListener
import app.cydevex.mode.UsagePrefs
import app.usage2.AppScope
import app.usage2.AppUsage
import app.usage2.AppUsageActivityCoroutine
import app.usage2.AppUsageAdapter
import app.usage2.AppUsageDialogClickHandler
import app.usage2.AppUsageMetrics
import app.usage2.FilterItemClickListener
import app.usage2.ItemSelectListener
import app.usage2.SortDirection
import app.usage2.SortKey
import app.usage2.TimeRange
import app.usage2.UsageStatsHelper
import app.usage2.UsageSummary
import apps.getUsageLimitMinutes
import at.solmerel.cydevex.lite.R
import base.BaseActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.cydevex.util.CydevexHelpers as SwitchlyHelpers
import ui.applyAccentTheme
import java.util.Calendar
import java.util.Locale

/** Every app's usage in a range, with opens, blocked attempts and limits; a row opens its detail. */
class AppUsageActivity : BaseActivity() {
    /**
     * The scrolling column from buildUsageScreen; the range buttons, the empty message and the
     * list are added to it in that order.
     */
    lateinit var content: LinearLayout
    private lateinit var list: RecyclerView
    private lateinit var empty: TextView
    private lateinit var adapter: AppUsageAdapter

    /**
     * Starts as all apps; only rebuildAdapterList reads it, so changing it has no effect until
     * that method runs again.
     */
    @JvmField
    var filterMode: AppScope = AppScope.ALL_APPS
    @JvmField
    var sortKey: SortKey = SortKey.USED_TIME
    @JvmField
    var sortOrder: SortDirection = SortDirection.DESC
    /**
     * Non-TODAY values are only set through selectRange, which first checks feature access.
     */
    var selectedRange: TimeRange = TimeRange.TODAY

    /** Set once the usage history was brought up to date for this screen. */
    var hasLoaded = false
    /**
     * Starts as an empty summary, so rebuildAdapterList can run before the first load ends and
     * shows an empty list.
     */
    private var summary = UsageSummary(0L, emptyList())

    // The filter dialog's listener uses these names.
    var scope: AppScope by this::filterMode
    var sortDirection: SortDirection by this::sortOrder

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        val (toolbar, column) = buildUsageScreen(getString(R.string.app_usage_title))
        content = column
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.menu.add(R.string.filters).apply {
            setIcon(R.drawable.ic_filter)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener { showFilterDialog(); true }
        }

        // Single selection with selection required, so tapping the checked button cannot leave the
        // group with no button checked.
        val group = MaterialButtonToggleGroup(this).apply { isSingleSelection = true; isSelectionRequired = true }
        // Buttons are added in TimeRange.entries order, so a child's index equals its range's
        // ordinal; the listener below relies on this.
        for (range in TimeRange.entries) {
            val button = MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
                id = View.generateViewId()
                text = getString(range.labelRes)
                isAllCaps = false
            }
            group.addView(button, LinearLayout.LayoutParams(0, usageDp(40), 1f))
            // Checks the button of the starting range (TODAY) before any listener is attached.
            if (range == selectedRange) group.check(button.id)
            button.setOnClickListener {
                selectRange(range)
                // If selectRange refused the range, the tapped button would stay checked. This
                // line checks the current range's button again. Example: without feature access,
                // tapping WEEK shows the locked dialog, selectedRange stays TODAY, and child 0 is
                // checked again.
                if (selectedRange != range) group.check(group.getChildAt(selectedRange.ordinal).id)
            }
        }
        content.addView(group, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        empty = TextView(this).apply { setPadding(0, usageDp(16), 0, 0); visibility = View.GONE }
        content.addView(empty)
        // The row click opens the detail screen for the app's package and label. The second
        // argument is null. The last two lambdas compute each row's limit text and metrics when
        // asked.
        adapter = AppUsageAdapter(
            { app -> startActivity(AppUsageDetailActivity.intent(this, app.packageName, app.label)) },
            null,
            { app -> limitLabel(app) },
            { app -> metrics(app) },
        )
        list = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@AppUsageActivity)
            // The list's own nested scrolling is off and its height wraps its rows, so it lays out
            // inside the column.
            isNestedScrollingEnabled = false
            adapter = this@AppUsageActivity.adapter
        }
        content.addView(list, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The first load also brings the usage history up to date, because hasLoaded is still
        // false.
        reloadData()
    }

    private fun selectRange(range: TimeRange) {
        // Tapping the range already shown does nothing, not even a reload.
        if (range == selectedRange) return
        val premium = FeatureAccess.hasFeatureAccess(this)
        // TODAY is always allowed. Any other range needs feature access; without it the locked
        // dialog opens and the range stays as it was.
        if (range != TimeRange.TODAY && !premium) {
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.usage_time_range_locked_title)
                .setMessage(R.string.usage_time_range_locked_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.usage_time_range_unlock, AppUsageDialogClickHandler(this, 1))
                .show()
            return
        }
        selectedRange = range
        reloadData()
    }

    /** Brings the usage history up to date once, then loads the range's usage. */
    fun reloadData() {
        // The load runs in lifecycleScope, so it is cancelled with the activity. Work runs on
        // Dispatchers.IO and the result is applied back on the main thread.
        lifecycleScope.launch {
            val loaded = withContext(Dispatchers.IO) {
                // The history update runs once per activity instance. runCatching swallows any
                // failure, and hasLoaded is set even then, so later reloads do not retry it.
                if (!hasLoaded) {
                    @Suppress("UNCHECKED_CAST")
                    runCatching { (AppUsageActivityCoroutine(this@AppUsageActivity, null) as suspend CoroutineScope.() -> Any?)(this) }
                    hasLoaded = true
                }
                when (selectedRange) {
                    TimeRange.TODAY -> UsageStatsHelper.getTodayUsageSummary(this@AppUsageActivity, Int.MAX_VALUE)
                    // The day counts 7, 30 and 365 match those in rangeBounds, so the list and the
                    // per-row metrics cover the same days.
                    TimeRange.WEEK -> UsageStatsHelper.lastDaysSummary(this@AppUsageActivity, 7, Int.MAX_VALUE)
                    TimeRange.MONTH -> UsageStatsHelper.lastDaysSummary(this@AppUsageActivity, 30, Int.MAX_VALUE)
                    TimeRange.YEAR -> UsageStatsHelper.lastDaysSummary(this@AppUsageActivity, 365, Int.MAX_VALUE)
                }
            }
            // A result arriving after the screen is finishing or destroyed is dropped before it
            // touches the views.
            if (isFinishing || isDestroyed) return@launch
            summary = loaded
            rebuildAdapterList()
        }
    }

    /**
     * Aliases of reloadData; each one also reloads the data, not just the list.
     */
    fun reload() = reloadData()

    fun refreshUsage() = reloadData()

    /** Applies the filter and the sort to the loaded usage. */
    fun rebuildAdapterList() {
        // null means no profile filter. When there is no current profile, profileApps() returns an
        // empty set instead, so every app is filtered out and the empty message shows.
        val profileApps = if (filterMode == AppScope.PROFILE_APPS) profileApps() else null
        // Apps with zero usage are always left out, whatever the filter.
        var apps = summary.apps.filter { it.usageMs > 0L && (profileApps == null || it.packageName in profileApps) }
        apps = when (sortKey) {
            // Both keys sort ascending first and are reversed afterwards for DESC. Example: usages
            // 5, 20, 10 sort to 5, 10, 20, and DESC gives 20, 10, 5.
            SortKey.USED_TIME -> apps.sortedBy { it.usageMs }
            // Lowercasing with Locale.ROOT makes the name order ignore case, independent of the
            // device language.
            SortKey.NAME -> apps.sortedBy { it.label.lowercase(Locale.ROOT) }
        }
        if (sortOrder == SortDirection.DESC) apps = apps.reversed()
        adapter.items = apps
        // Rebinds every row, because the whole list is replaced.
        adapter.notifyDataSetChanged()
        empty.text = getString(R.string.no_data_for_this_period)
        // The message text is always set, but it is only visible when no app is left after
        // filtering.
        empty.visibility = if (apps.isEmpty()) View.VISIBLE else View.GONE
    }

    /** All apps or the current profile's, and the sort; OK applies both, Reset puts both back. */
    fun showFilterDialog() {
        // Inflates against a throwaway FrameLayout so the root gets layout params, without
        // attaching it there.
        val layout = layoutInflater.inflate(R.layout.dialog_app_filters, FrameLayout(this), false)
        layout.findViewById<TextView>(R.id.header).text = getString(R.string.filters)
        // This screen has no system-apps option, so that checkbox is hidden.
        layout.findViewById<View>(R.id.system_apps_check).visibility = View.GONE
        val scopes = listOf(AppScope.ALL_APPS to getString(R.string.profile_all), AppScope.PROFILE_APPS to getString(R.string.profile_current))
        // The four entries cover USED_TIME and NAME, each in both directions.
        val sorts = listOf(
            Triple(SortKey.USED_TIME, SortDirection.DESC, getString(R.string.usage_sort_time_desc)),
            Triple(SortKey.USED_TIME, SortDirection.ASC, getString(R.string.usage_sort_time_asc)),
            Triple(SortKey.NAME, SortDirection.ASC, getString(R.string.usage_sort_name_asc)),
            Triple(SortKey.NAME, SortDirection.DESC, getString(R.string.usage_sort_name_desc)),
        )
        // The Refs hold the dialog's pending choices, starting from the current values. They are
        // handed to the dropdown listeners and the OK listener, so the fields stay unchanged when
        // the dialog is cancelled.
        val scope = Ref.ObjectRef<Any?>().apply { element = filterMode }
        val sort = Ref.ObjectRef<Any?>().apply { element = sortKey }
        val direction = Ref.ObjectRef<Any?>().apply { element = sortOrder }
        layout.findViewById<MaterialAutoCompleteTextView>(R.id.profile_filter).apply {
            setAdapter(ArrayAdapter(this@AppUsageActivity, android.R.layout.simple_list_item_1, scopes.map { it.second }))
            // Shows the current scope's label. Passing false to setText keeps the dropdown from
            // filtering its items. first() throws NoSuchElementException if filterMode has no
            // entry in scopes; the same holds for the sort lookup below.
            setText(scopes.first { it.first == filterMode }.second, false)
            onItemClickListener = FilterItemClickListener(scope, scopes, 3)
        }
        layout.findViewById<MaterialAutoCompleteTextView>(R.id.sort_filter).apply {
            setAdapter(ArrayAdapter(this@AppUsageActivity, android.R.layout.simple_list_item_1, sorts.map { it.third }))
            setText(sorts.first { it.first == sortKey && it.second == sortOrder }.third, false)
            onItemClickListener = ItemSelectListener(sorts, sort, direction)
        }
        MaterialAlertDialogBuilder(this)
            .setView(layout)
            .setNegativeButton(android.R.string.cancel, null)
            .setNeutralButton(R.string.usage_filters_reset, AppUsageDialogClickHandler(this, 0))
            .setPositiveButton(android.R.string.ok, ActionClickListener(this, scope, sort, direction, 2))
            .show()
    }

    /**
     * An empty set when there is no current profile, otherwise that profile's apps.
     */
    private fun profileApps(): Set<String> {
        val profile = SwitchlyHelpers.getCurrentProfile(this) ?: return emptySet()
        return SwitchlyHelpers.getProfileApps(this, profile).toSet()
    }

    /**
     * null, so no limit text, when there is no current profile or the limit is zero or below.
     */
    private fun limitLabel(app: AppUsage): String? {
        val profile = SwitchlyHelpers.getCurrentProfile(this) ?: return null
        val minutes = getUsageLimitMinutes(this, profile, app.packageName)
        return if (minutes > 0) getString(R.string.usage_detail_limit_minutes, minutes) else null
    }

    /** Opens and blocked attempts of the range's days. */
    private fun metrics(app: AppUsage): AppUsageMetrics {
        val (start, end) = rangeBounds()
        // Opens default to 0 for an app with no launch entry in the range.
        val opens = CydevexPrefs.launchCountsBetween(this, start, end)[app.packageName] ?: 0
        val prefs = getSharedPreferences("cydevex_prefs", MODE_PRIVATE)
        // Walks from the range start one calendar day at a time. Each step works on a clone, so
        // every element is its own Calendar. The walk stops at the first day past end and yields
        // one day key per day.
        val days = generateSequence(Calendar.getInstance().apply { timeInMillis = start }) { cal ->
            (cal.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 1) }.takeIf { it.timeInMillis <= end }
        }.map { UsagePrefs.dayKey(it) }.toList()
        // Sums the blocked-attempt counts stored under blocked_attempt_<day>_<package> for each of
        // those days.
        val attempts = days.sumOf { day -> with(CydevexPrefs) { prefs.readAttemptCount("blocked_attempt_${day}_${app.packageName}") } }
        return AppUsageMetrics(resources.getQuantityString(R.plurals.usage_opens_count, opens, opens), resources.getQuantityString(R.plurals.usage_attempts_count, attempts, attempts))
    }

    private fun rangeBounds(): Pair<Long, Long> {
        val days = when (selectedRange) {
            TimeRange.TODAY -> 1
            TimeRange.WEEK -> 7
            TimeRange.MONTH -> 30
            TimeRange.YEAR -> 365
        }
        // The range ends now, so TODAY covers from the start that daysBackStart(1) gives up to the
        // current moment.
        return UsageStatsHelper.daysBackStart(days) to System.currentTimeMillis()
    }
}
