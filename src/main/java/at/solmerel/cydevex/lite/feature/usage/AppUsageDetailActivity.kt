/*
 * Shows one app's usage detail, for the package and label given by intent(). onCreate builds the
 * views by hand and keeps them in an AppUsageDetailBinding. It fills in the icon and limit, loads
 * the usage for the current period and starts a lifecycle observer. Each period change goes
 * through showUsage(), which stores the period before loadUsage() reads it. loadUsage() launches
 * the loader, plus the day or year chart updater, as separate coroutines on lifecycleScope, so
 * they run alongside each other and are cancelled with the activity.
 */
package at.solmerel.cydevex.lite.feature.usage

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.applist.FilterListener
import app.usage2.AppUsageDetailClickListener
import app.usage2.AppUsageDetailLoadCoroutine
import app.usage2.AppUsageLabelsCoroutine
import app.usage2.ChartPeriod
import app.usage2.DayChartUpdater
import app.usage2.LifecycleUsageObserver
import app.usage2.UsagePeriod
import app.usage2.YearChartUpdater
import apps.getUsageLimitMinutes
import at.solmerel.cydevex.lite.R
import base.BaseActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import kotlinx.coroutines.launch
import app.cydevex.util.CydevexHelpers as SwitchlyHelpers
import ui.applyAccentTheme

/** The views of the per-app usage detail. */
class AppUsageDetailBinding(
    val icon: ImageView,
    val title: TextView,
    val stateText: TextView,
    val toggleGroup: MaterialButtonToggleGroup,
    val todayButton: MaterialButton,
    val weekButton: MaterialButton,
    val monthButton: MaterialButton,
    val yearButton: MaterialButton,
    val chart: UsageChartView,
    val summaryText: TextView,
    val usageText: TextView,
    val opensText: TextView,
    val attemptsText: TextView,
    val limitText: TextView,
)

/** One app's usage: today's total, opens and blocked attempts by period, charts, its limits. */
class AppUsageDetailActivity : BaseActivity() {
    /**
     * Assigned near the end of onCreate, before the first call that reads it; b is a plain alias
     * of it.
     */
    lateinit var binding: AppUsageDetailBinding
    val b: AppUsageDetailBinding get() = binding

    /**
     * Empty when the intent has no package extra.
     */
    var packageName0 = ""
    var label = ""
    /**
     * Read by loadUsage; change it only through showUsage so the views reload.
     */
    var period: UsagePeriod = UsagePeriod.TODAY
    var values: List<Long> = emptyList()
    var xLabels: List<String> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        packageName0 = intent.getStringExtra(EXTRA_PACKAGE).orEmpty()
        // Without a label extra, the package name is shown as the title.
        label = intent.getStringExtra(EXTRA_LABEL) ?: packageName0
        val (toolbar, content) = buildUsageScreen(label)
        toolbar.setNavigationOnClickListener { finish() }

        val header = LinearLayout(this).apply { gravity = android.view.Gravity.CENTER_VERTICAL }
        val icon = ImageView(this)
        header.addView(icon, LinearLayout.LayoutParams(usageDp(44), usageDp(44)))
        val title = TextView(this).apply { textSize = 18f; setTypeface(typeface, Typeface.BOLD) }
        header.addView(title, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = usageDp(12) })
        content.addView(header)
        val stateText = TextView(this).apply { alpha = 0.75f }
        content.addView(stateText)

        val group = MaterialButtonToggleGroup(this).apply { isSingleSelection = true; isSelectionRequired = true }
        fun periodButton(textRes: Int) = MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
            id = View.generateViewId()
            text = getString(textRes)
            isAllCaps = false
            group.addView(this, LinearLayout.LayoutParams(0, usageDp(40), 1f))
        }
        val today = periodButton(R.string.range_today)
        val week = periodButton(R.string.range_week)
        val month = periodButton(R.string.range_month)
        val year = periodButton(R.string.range_year)
        // TODAY is checked to match the period's starting value.
        group.check(today.id)
        content.addView(group, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = usageDp(12) })

        val chart = UsageChartView(this)
        content.addView(chart, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, usageDp(160)).apply { topMargin = usageDp(12) })
        val summary = TextView(this)
        content.addView(summary)
        val card = usageCard()
        val lines = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(usageDp(16), usageDp(12), usageDp(16), usageDp(12))
        }
        val usageText = TextView(this)
        val opensText = TextView(this)
        val attemptsText = TextView(this)
        val limitText = TextView(this)
        listOf(usageText, opensText, attemptsText, limitText).forEach { lines.addView(it) }
        card.addView(lines)
        content.addView(card)
        content.addView(MaterialButton(this).apply {
            text = getString(R.string.usage_detail_set_limits)
            // Opens the limit settings for this package and label through the click listener, case
            // 2.
            setOnClickListener(AppUsageDetailClickListener(this@AppUsageDetailActivity, packageName0, label, 2))
        })
        binding = AppUsageDetailBinding(icon, title, stateText, group, today, week, month, year, chart, summary, usageText, opensText, attemptsText, limitText)
        // Attached after today was checked, so that initial check does not trigger a reload.
        group.addOnButtonCheckedListener(FilterListener(this, packageName0))

        bindAppState(packageName0)
        loadUsage(packageName0)
        // The observer runs for as long as lifecycleScope is active.
        lifecycleScope.launch { LifecycleUsageObserver(this@AppUsageDetailActivity).observe() }
    }

    /** Label, icon and the current profile's limits of [pkg]. */
    fun bindAppState(pkg: String) {
        binding.title.text = label
        // getApplicationIcon throws for a package that is not installed; runCatching turns that
        // into null, and the default icon is shown instead.
        binding.icon.setImageDrawable(runCatching { packageManager.getApplicationIcon(pkg) }.getOrNull() ?: getDrawable(R.drawable.ic_app_default))
        val profile = SwitchlyHelpers.getCurrentProfile(this)
        // A null or blank profile counts as no limit, and so does a limit of zero or below.
        val minutes = if (profile.isNullOrBlank()) 0 else getUsageLimitMinutes(this, profile, pkg)
        binding.limitText.text = if (minutes > 0) getString(R.string.usage_detail_limit_minutes, minutes) else getString(R.string.usage_detail_no_limit)
    }

    fun showUsage(pkg: String, newPeriod: UsagePeriod) {
        // The period is stored first, because loadUsage reads the field instead of taking a
        // parameter.
        period = newPeriod
        loadUsage(pkg)
    }

    /** Today's total, the period's counts and the chart of today (hours) or this year (months). */
    fun loadUsage(pkg: String) {
        lifecycleScope.launch { AppUsageDetailLoadCoroutine(this@AppUsageDetailActivity, pkg, period).load() }
        // Only TODAY and YEAR have a chart. The summary text is shown and hidden together with it.
        val chartShown = period == ChartPeriod.TODAY || period == ChartPeriod.YEAR
        binding.chart.visibility = if (chartShown) View.VISIBLE else View.GONE
        binding.summaryText.visibility = binding.chart.visibility
        when (period) {
            // Only the updater for the current period is launched; WEEK and MONTH start none.
            ChartPeriod.TODAY -> lifecycleScope.launch { DayChartUpdater(this@AppUsageDetailActivity, pkg).update() }
            ChartPeriod.YEAR -> lifecycleScope.launch { YearChartUpdater(this@AppUsageDetailActivity, pkg).update() }
            else -> Unit
        }
    }

    /**
     * Reloads with the package from the intent and the current period.
     */
    fun loadUsageDetails() = loadUsage(packageName0)

    fun loadCounts(pkg: String, period: UsagePeriod) {
        lifecycleScope.launch { AppUsageLabelsCoroutine(this@AppUsageDetailActivity, pkg, period).load() }
    }

    fun setSummaryText(res: Int, text: String) {
        // Formats the string resource with text as its only argument.
        binding.summaryText.text = getString(res, text)
    }

    /** Shows whether blocking is on, as it changes. */
    fun render(enabled: Boolean) {
        binding.stateText.text = getString(if (enabled) R.string.usage_detail_blocking_on else R.string.usage_detail_blocking_off)
    }

    companion object {
        /**
         * The keys intent() writes and onCreate reads; changing one breaks the other unless both
         * stay the same.
         */
        const val EXTRA_PACKAGE = "extra_package_name"
        const val EXTRA_LABEL = "extra_label"

        @JvmStatic
        fun intent(context: Context, pkg: String, label: String): Intent =
            Intent(context, AppUsageDetailActivity::class.java).putExtra(EXTRA_PACKAGE, pkg).putExtra(EXTRA_LABEL, label)
    }
}
