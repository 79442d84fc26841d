package at.solmerel.cydevex.lite.feature.usage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import app.cydevex.support.CydevexHelpers
import app.runner.TaskRunner
import app.usage2.UsageAccessClickListener
import at.solmerel.cydevex.lite.R
import base.BaseActivity
import com.google.android.material.card.MaterialCardView
import model.UnlockAppSession
import ui.applyAccentTheme

/** One screen unlock: its time and length, and the apps used while it lasted. */
class ScreenUnlockDetailActivity : BaseActivity() {
    lateinit var content: LinearLayout
    var startTime = 0L
    var endTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        startTime = intent.getLongExtra(EXTRA_START, 0L)
        endTime = intent.getLongExtra(EXTRA_END, startTime)
        val (toolbar, column) = buildUsageScreen(getString(R.string.screen_unlock_detail_title))
        content = column
        toolbar.setNavigationOnClickListener(UsageAccessClickListener(this, 0))
        val appContext = applicationContext
        Thread {
            val sessions = runCatching {
                CydevexHelpers.collectUsageSessions(appContext, startTime, endTime)
                    .filter { it.endMs > startTime && it.startMs < endTime }
                    .sortedBy { it.startMs }
                    .map { UnlockAppSession(it.packageName, maxOf(it.startMs, startTime), minOf(it.endMs, endTime)) }
            }.getOrDefault(emptyList())
            runOnUiThread(TaskRunner(12, this, sessions))
        }.start()
    }

    fun createCard(): MaterialCardView = usageCard()

    fun createMessageView(text: String): TextView = TextView(this).apply {
        this.text = text
        setPadding(dp(16), dp(16), dp(16), dp(16))
    }

    fun dp(value: Int): Int = usageDp(value)

    companion object {
        const val EXTRA_START = "extra_start_time"
        const val EXTRA_END = "extra_end_time"

        @JvmStatic
        fun intent(context: Context, start: Long, end: Long): Intent =
            Intent(context, ScreenUnlockDetailActivity::class.java).putExtra(EXTRA_START, start).putExtra(EXTRA_END, end)
    }
}
