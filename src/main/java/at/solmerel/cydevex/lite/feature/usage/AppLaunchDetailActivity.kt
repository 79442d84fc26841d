/*
 * Shows one app's usage sessions within a range passed in the intent. onCreate reads the package,
 * label, range and launch count from the extras and collects all usage sessions on a background
 * thread. It keeps this package's sessions, sorted by start, and hands them with the count to an
 * updater run on the UI thread. The helper methods supply the cards, empty views and dp sizes that
 * the updater builds with. The companion builds the matching intent, so callers and this screen
 * agree on the extra keys.
 */
package at.solmerel.cydevex.lite.feature.usage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import app.cydevex.support.CydevexHelpers
import app.statistics.AppSession
import app.usage2.AppLaunchDetailClickListener
import app.usage2.AppLaunchDetailUpdater
import at.solmerel.cydevex.lite.R
import base.BaseActivity
import com.google.android.material.card.MaterialCardView
import ui.applyAccentTheme
import java.text.DateFormat
import java.util.Date

/** One app's launches in a range, grouped by day on a timeline. */
class AppLaunchDetailActivity : BaseActivity() {
    lateinit var content: LinearLayout
    var appPackage = ""
    var appLabel = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        appPackage = intent.getStringExtra(EXTRA_PACKAGE).orEmpty()
        // The label falls back to the package name, which itself falls back to an empty string.
        appLabel = intent.getStringExtra(EXTRA_LABEL) ?: appPackage
        val (toolbar, column) = buildUsageScreen(appLabel)
        content = column
        toolbar.setNavigationOnClickListener(AppLaunchDetailClickListener(this, 0))
        // A missing start means epoch 0, and a missing end means now.
        val start = intent.getLongExtra(EXTRA_START, 0L)
        val end = intent.getLongExtra(EXTRA_END, System.currentTimeMillis())
        val count = intent.getIntExtra(EXTRA_COUNT, 0)
        val appContext = applicationContext
        Thread {
            val sessions: List<AppSession> = runCatching {
                // Any failure while collecting sessions leaves an empty list, which the updater
                // receives like a period without data.
                CydevexHelpers.collectUsageSessions(appContext, start, end).filter { it.packageName == appPackage }
            }.getOrDefault(emptyList())
            runOnUiThread(AppLaunchDetailUpdater(this, sessions.sortedBy { it.startMs }, count, 0L, false))
        }.start()
    }

    fun createEmptyView(text: String): TextView = TextView(this).apply {
        this.text = text
        setPadding(dp(16), dp(24), dp(16), dp(24))
    }

    fun createGroupContainer(): MaterialCardView = usageCard()

    fun dp(value: Int): Int = usageDp(value)

    /** Without usage data the system's usage-access screen is where it is granted. */
    fun openUsageOverview() = AppLaunchDetailClickListener(this, 1).onClick(content)

    companion object {
        const val EXTRA_PACKAGE = "extra_package_name"
        const val EXTRA_LABEL = "extra_label"
        const val EXTRA_START = "extra_range_start"
        const val EXTRA_END = "extra_range_end"
        const val EXTRA_COUNT = "extra_launch_count"

        @JvmStatic
        fun formatTime(ms: Long): String = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(ms))

        // Sets every extra that onCreate reads, under the same constant keys.
        @JvmStatic
        fun intent(context: Context, pkg: String, label: String, start: Long, end: Long, count: Int): Intent =
            Intent(context, AppLaunchDetailActivity::class.java).putExtra(EXTRA_PACKAGE, pkg).putExtra(EXTRA_LABEL, label)
                .putExtra(EXTRA_START, start).putExtra(EXTRA_END, end).putExtra(EXTRA_COUNT, count)
    }
}
