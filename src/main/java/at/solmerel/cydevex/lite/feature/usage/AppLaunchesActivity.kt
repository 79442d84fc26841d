/*
 * Summarises app launches over a chosen period. onCreate restores the profile scope, sort field
 * and system-app visibility from shared preferences. reloadData then rebuilds the screen with
 * range buttons and a loading card, and starts a LaunchSummaryTask on a new thread. The task gets
 * the period, the scope and, for the current profile, that profile's app set. Range buttons, the
 * filter dialog and the premium check work through the fields and their alias properties, and
 * saveState writes back the three persisted choices.
 */
package at.solmerel.cydevex.lite.feature.usage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import app.access.FeatureAccess
import app.applist.FilterListener
import app.usage2.AppLaunchesClickListener
import app.usage2.DatePeriod
import app.usage2.LaunchSummaryTask
import app.usage2.ProfileScope
import app.usage2.SortField
import app.usage2.UsageStatsHelper
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.premium.PremiumInfoActivity
import base.BaseActivity
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.cydevex.util.CydevexHelpers as SwitchlyHelpers
import ui.applyAccentTheme

/** How often each app was opened in a range, with its time; a card opens the app's launches. */
class AppLaunchesActivity : BaseActivity() {
    lateinit var content: LinearLayout

    /**
     * Not persisted, so every opening of the screen starts at today.
     */
    var datePeriod: DatePeriod = DatePeriod.TODAY
    var profileScope: ProfileScope = ProfileScope.ALL
    var sortField: SortField = SortField.LAUNCHES
    var sortDescending = true
    var showSystemApps = false
    var customFrom: Long? = null
    var customTo: Long? = null

    /** Set while the date-range picker is open. */
    var rangeChanged = false

    /** While set, apps opened only once are left out. */
    var pendingLoad = false

    // The range buttons, the date picker and the filter dialog use these names.
    var timeRange: DatePeriod by this::datePeriod
    var period: DatePeriod by this::datePeriod
    var profileFilter: ProfileScope by this::profileScope
    var scope: ProfileScope by this::profileScope
    var customStartMillis: Long? by this::customFrom
    var customEndMillis: Long? by this::customTo
    /**
     * Each alias is a delegated property, so writing timeRange or period changes datePeriod
     * itself.
     */
    var rangeDialogShowing: Boolean by this::rangeChanged

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // getOrNull falls back to the default when the stored ordinal is beyond the enum's size.
        profileScope = ProfileScope.entries.getOrNull(prefs.getInt("app_launches_profile_scope", 0)) ?: ProfileScope.ALL
        sortField = SortField.entries.getOrNull(prefs.getInt("app_launches_sort_field", 0)) ?: SortField.LAUNCHES
        showSystemApps = prefs.getBoolean("app_launches_show_system_apps", false)
        val (toolbar, column) = buildUsageScreen(getString(R.string.app_launches))
        content = column
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.menu.add(R.string.filter_launches).apply {
            setIcon(R.drawable.ic_filter)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener { AppLaunchesClickListener(this@AppLaunchesActivity, 3).onClick(content); true }
        }
        reloadData()
    }

    fun loader(): AppLaunchesActivity = this

    /** Loads the launches of the range on a worker thread; the task renders them. */
    fun reloadData() {
        // Clearing content also removes the old range buttons, which is why they are rebuilt on
        // every reload.
        content.removeAllViews()
        buildRangeButtons()
        content.addView(createInfoCard(getString(R.string.usage_loading)))
        val selection: Set<String> = if (profileScope == ProfileScope.CURRENT_PROFILE) {
            // The set is empty for any scope other than the current profile, and also when no
            // current profile is found.
            SwitchlyHelpers.getCurrentProfile(this)?.let { SwitchlyHelpers.getProfileApps(this, it).toSet() } ?: emptySet()
        } else emptySet()
        // The task is given the application context along with the activity.
        Thread(LaunchSummaryTask(this, datePeriod, true, applicationContext, profileScope, selection)).start()
    }

    fun reload() = reloadData()
    fun refreshData() = reloadData()
    fun refresh() = reloadData()
    fun loadData() = reloadData()
    fun buildRows() = reloadData()
    fun updateSortLabel() = Unit

    fun saveState() {
        // Values are stored by ordinal, so reordering enum entries changes what saved values map
        // to.
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putInt("app_launches_profile_scope", profileScope.ordinal)
            .putInt("app_launches_sort_field", sortField.ordinal)
            .putBoolean("app_launches_show_system_apps", showSystemApps)
            .apply()
    }

    /** Start and end of [period]: today, the last 7 / 30 / 365 days, or the picked days. */
    fun resolveRange(period: DatePeriod): Pair<Long, Long> {
        val now = System.currentTimeMillis()
        // TODAY passes 1 to daysBackStart, and the others pass their day counts; every range
        // except the custom one ends at now.
        val days = when (period) {
            DatePeriod.TODAY -> 1
            DatePeriod.LAST_7_DAYS -> 7
            DatePeriod.LAST_30_DAYS -> 30
            DatePeriod.LAST_365_DAYS -> 365
            // Returns early with the picked bounds, falling back to today's start and to now while
            // either bound is unset.
            DatePeriod.CUSTOM_RANGE -> return (customFrom ?: UsageStatsHelper.startOfDay(now)) to (customTo ?: now)
        }
        return UsageStatsHelper.daysBackStart(days) to now
    }

    /** Ranges other than today need premium; without it the premium dialog is shown. */
    fun isRangeAllowed(period: DatePeriod): Boolean {
        // Returns false after showing the dialog, so callers must not apply the period in that
        // case.
        if (period == DatePeriod.TODAY) return true
        if (FeatureAccess.hasFeatureAccess(this)) return true
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.usage_time_range_locked_title)
            .setMessage(R.string.usage_time_range_locked_message)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.usage_time_range_unlock) { _, _ -> startActivity(Intent(this, PremiumInfoActivity::class.java)) }
            .show()
        return false
    }

    fun buildRangeButtons() {
        val from = customFrom
        val to = customTo
        // The custom pair is passed only while the custom range is selected and both bounds are
        // set; otherwise null is passed.
        addRangeButtons(content, DatePeriod.entries, { it.labelRes }, datePeriod, { FilterListener(it, this, 1) },
            if (datePeriod == DatePeriod.CUSTOM_RANGE && from != null && to != null) from to to else null,
            AppLaunchesClickListener(this, 1))
    }


    fun createCard(): MaterialCardView = usageCard()

    fun createInfoCard(text: String): MaterialCardView = usageTextCard(text)

    fun dpToPx(dp: Int): Int = usageDp(dp)

    companion object {
        private const val PREFS = "cydevex_prefs"

        @JvmStatic
        fun utcDayStart(ms: Long): Long = ScreenUnlocksActivity.utcDayStart(ms)
    }
}
