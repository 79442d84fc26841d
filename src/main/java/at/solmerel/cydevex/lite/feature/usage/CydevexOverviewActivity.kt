/*
 * Shows today's totals (tracked usage, app opens and blocked attempts) in one card above a
 * tappable card for each statistics screen. start() clears the column and builds it again from the
 * current stored values, so calling it again refreshes the numbers without duplicating cards.
 * presenter() returns the activity itself, and onCreate calls start() through it.
 */
package at.solmerel.cydevex.lite.feature.usage

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import app.cydevex.mode.CydevexPrefs
import app.cydevex.mode.UsagePrefs
import app.cydevex.util.CydevexHelpers
import app.usage2.UsageStatsHelper
import at.solmerel.cydevex.lite.R
import base.BaseActivity
import ui.applyAccentTheme
import java.util.Calendar

/** Today's numbers (usage, opens, blocks) and the way to each statistics screen. */
class CydevexOverviewActivity : BaseActivity() {
    lateinit var content: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        val (toolbar, column) = buildUsageScreen(getString(R.string.overview_title))
        content = column
        toolbar.setNavigationOnClickListener { finish() }
        // Must run after content is set, since start() clears and fills it.
        presenter().start()
    }

    fun presenter(): CydevexOverviewActivity = this

    fun start() {
        // Clearing first makes start() safe to call more than once.
        content.removeAllViews()
        val now = System.currentTimeMillis()
        // Sums every tracked usage value, whatever the day.
        val usage = UsagePrefs.getTrackedUsage(this).values.sum()
        // Counts every app's opens from today's start of day up to now.
        val opens = CydevexPrefs.launchCountsBetween(this, UsageStatsHelper.startOfDay(now), now).values.sum()
        // A set with only today's day key, so only today's blocked attempts are counted.
        val blocked = CydevexPrefs.blockedCountForDays(this, setOf(UsagePrefs.dayKey(Calendar.getInstance())))
        content.addView(usageCard().apply {
            addView(LinearLayout(this@CydevexOverviewActivity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(usageDp(16), usageDp(14), usageDp(16), usageDp(14))
                addView(TextView(this@CydevexOverviewActivity).apply { text = getString(R.string.range_today); setTypeface(typeface, Typeface.BOLD) })
                addView(TextView(this@CydevexOverviewActivity).apply { text = getString(R.string.overview_usage, CydevexHelpers.formatHoursMinutesSeconds(usage)) })
                addView(TextView(this@CydevexOverviewActivity).apply { text = resources.getQuantityString(R.plurals.usage_opens_count, opens, opens) })
                addView(TextView(this@CydevexOverviewActivity).apply { text = getString(R.string.overview_blocked, blocked) })
            })
        })
        link(R.string.most_used_apps_title, MostUsedAppsActivity::class.java)
        link(R.string.app_usage_title, AppUsageActivity::class.java)
        link(R.string.app_launches, AppLaunchesActivity::class.java)
        link(R.string.title_unlocks, ScreenUnlocksActivity::class.java)
        link(R.string.active_time_info_title, ActiveTimeActivity::class.java)
        link(R.string.history_title, ActivityHistoryActivity::class.java)
        link(R.string.ignored_apps_title, IgnoredUsageAppsActivity::class.java)
    }

    /**
     * Adds a card that starts the given screen with an explicit intent when tapped.
     */
    private fun link(title: Int, screen: Class<out Activity>) {
        content.addView(usageCard().apply {
            addView(TextView(this@CydevexOverviewActivity).apply {
                text = getString(title)
                textSize = 16f
                setPadding(usageDp(16), usageDp(14), usageDp(16), usageDp(14))
            })
            setOnClickListener { startActivity(Intent(this@CydevexOverviewActivity, screen)) }
        })
    }
}
