/*
 * Lists the foreground sessions of one day, or of one month when the caller asks for it, each as a
 * card with its start time and length. The intent supplies the toolbar label and the period start.
 * Sessions are read on a plain background thread, and the views are replaced on the UI thread.
 */
package at.solmerel.cydevex.lite.feature.usage

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import app.cydevex.support.CydevexHelpers
import app.cydevex.util.CydevexHelpers as DurationFormat
import app.usage2.UsageStatsHelper
import at.solmerel.cydevex.lite.R
import base.BaseActivity
import ui.applyAccentTheme
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/** One day of active time: each unlocked stretch with its length. */
class ActiveTimeDetailActivity : BaseActivity() {
    lateinit var content: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        val (toolbar, column) = buildUsageScreen(intent.getStringExtra("extra_label") ?: getString(R.string.active_time_info_title))
        content = column
        toolbar.setNavigationOnClickListener { finish() }
        presenter().start()
    }

    fun presenter(): ActiveTimeDetailActivity = this

    fun start() {
        // Any time within the day works, because it is truncated to that day's start; a missing
        // extra means today.
        val dayStart = UsageStatsHelper.startOfDay(intent.getLongExtra("extra_time_millis", System.currentTimeMillis()))
        val isMonth = intent.getBooleanExtra("extra_is_month", false)
        // The end is one calendar day or month after the start, computed with Calendar so that
        // month lengths and daylight-saving shifts are respected.
        val end = Calendar.getInstance().apply { timeInMillis = dayStart; add(if (isMonth) Calendar.MONTH else Calendar.DAY_OF_YEAR, 1) }.timeInMillis
        // The worker thread is given the application context, not the activity.
        val appContext = applicationContext
        Thread {
            val sessions = runCatching { CydevexHelpers.getForegroundSessions(appContext, dayStart, end) }.getOrDefault(emptyList())
            runOnUiThread {
                // The thread is not cancelled, so its result is discarded if the screen is already
                // gone.
                if (isFinishing || isDestroyed) return@runOnUiThread
                content.removeAllViews()
                val time = DateFormat.getTimeInstance(DateFormat.SHORT)
                // With no sessions a single message is shown, and the loop below adds nothing.
                if (sessions.isEmpty()) content.addView(TextView(this).apply { text = getString(R.string.no_data_for_this_period) })
                for (s in sessions) {
                    content.addView(usageCard().apply {
                        addView(TextView(this@ActiveTimeDetailActivity).apply {
                            text = getString(R.string.unlocks_row, time.format(Date(s.startMs)), DurationFormat.formatHoursMinutesSeconds(s.durationMs()))
                            setPadding(usageDp(16), usageDp(12), usageDp(16), usageDp(12))
                        })
                    })
                }
            }
        }.start()
    }
}
