package at.solmerel.cydevex.lite.feature.usage

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup.LayoutParams
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.applist.FilterListener
import app.usage2.MostUsedAppsClickListener
import app.usage2.RangePreset
import app.usage2.UsageInfoMenuListener
import app.usage2.UsageRefreshCoroutine
import app.usage2.UsageStatsHelper
import at.solmerel.cydevex.lite.R
import base.BaseActivity
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.launch
import ui.applyAccentTheme
import kotlin.math.roundToInt

/** The apps used most in a range: a donut of the top six and a ranked list. */
class MostUsedAppsActivity : BaseActivity() {
    lateinit var content: LinearLayout

    @JvmField
    var rangePreset: RangePreset = RangePreset.TODAY
    @JvmField
    var customStartMs: Long? = null
    @JvmField
    var customEndMs: Long? = null

    /** Increased by each load, so an older load's result is dropped. */
    var loadId = 0

    /** Set while the date-range picker is open. */
    var rangeChanged = false

    // The range buttons' listener and the picker's dismiss handler use these names.
    var timeRange: RangePreset by this::rangePreset
    var customStartMillis: Long? by this::customStartMs
    var customEndMillis: Long? by this::customEndMs
    var rangeDialogShowing: Boolean by this::rangeChanged

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        val (toolbar, column) = buildUsageScreen(getString(R.string.most_used_apps_title))
        content = column
        toolbar.setNavigationOnClickListener(MostUsedAppsClickListener(this, 0))
        toolbar.menu.add(R.string.most_used_apps_info_title).apply {
            setIcon(R.drawable.ic_info)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener(UsageInfoMenuListener(this@MostUsedAppsActivity, 1))
        }
        loadUsage()
    }

    fun loadUsage() {
        val requestId = ++loadId
        content.removeAllViews()
        buildRangeButtons()
        content.addView(createSectionCard(getString(R.string.usage_loading)), createCardParams())
        lifecycleScope.launch { UsageRefreshCoroutine(requestId, this@MostUsedAppsActivity).run() }
    }

    fun refreshData() = loadUsage()

    fun reloadData() = loadUsage()

    fun buildRangeButtons() {
        val start = customStartMs
        val end = customEndMs
        addRangeButtons(content, RangePreset.entries, { it.labelRes }, rangePreset, { FilterListener(it, this, 3) },
            if (rangePreset == RangePreset.CUSTOM && start != null && end != null) start to end else null,
            MostUsedAppsClickListener(this, 2))
    }


    fun createCard(): MaterialCardView = usageCard()

    fun createCardParams(): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(10) }

    fun createSectionCard(text: String): MaterialCardView = usageTextCard(text)

    fun dp(value: Int): Int = usageDp(value)

    companion object {
        @JvmStatic
        fun startOfDay(ms: Long): Long = UsageStatsHelper.startOfDay(ms)

        /** Whole percent of a 0..1 share, e.g. 0.254 gives "25%". */
        @JvmStatic
        fun formatPercent(fraction: Float): String = "${(fraction * 100f).roundToInt()}%"

        /** Midnight UTC of the local calendar day of [ms], the day the date picker shows. */
        @JvmStatic
        fun utcDayStart(ms: Long): Long = ScreenUnlocksActivity.utcDayStart(ms)
    }
}
