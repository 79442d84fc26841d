/*
 * Shows the log summary from CydevexPrefs in a text view, with share and copy buttons handed to
 * SupportLogClickListener under codes 0 and 1. refreshLog fills the text once in onCreate. The
 * DelayedAction in refreshRunnable is posted to the main-looper handler on each resume and removed
 * on pause, so it is only queued while the activity is resumed.
 */
package at.solmerel.cydevex.lite.feature.support

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import at.solmerel.cydevex.lite.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import app.dispatch.DelayedAction
import app.cydevex.mode.CydevexPrefs
import app.support2.SupportLogClickListener
import theme.themeColor
import ui.applyAccentTheme
import ui.setLightStatusBar

class SupportLogActivity : AppCompatActivity() {
    /**
     * Bound to the main looper, so anything it runs executes on the UI thread and may touch views.
     */
    val refreshHandler = Handler(Looper.getMainLooper())
    private lateinit var logText: TextView
    private lateinit var copyButton: MaterialButton
    private val refreshRunnable = DelayedAction(this, 14)

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_logs)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbarLogs)
        window.setLightStatusBar(true)
        toolbar?.let { ViewCompat.setOnApplyWindowInsetsListener(it, null) }
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        toolbar.setBackgroundColor(themeColor())
        // Dark foreground on light accent colors, light foreground otherwise
        val themeLuminance = ColorUtils.calculateLuminance(themeColor())
        // A white accent (luminance 1.0) gets a black title and icon, while pure blue (about 0.07)
        // gets white.
        val foregroundColor = if (themeLuminance > 0.5) Color.BLACK else Color.WHITE
        // mutate gives the toolbar its own drawable state, so the tint does not spread to other
        // users of the same icon.
        toolbar.navigationIcon?.mutate()?.setTint(foregroundColor)
        toolbar.setTitleTextColor(foregroundColor)
        logText = findViewById(R.id.logText)
        copyButton = findViewById(R.id.btnCopyLogs)
        findViewById<MaterialButton>(R.id.btnShareLogs)
            .setOnClickListener(SupportLogClickListener(this@SupportLogActivity, 0))
        copyButton.setOnClickListener(SupportLogClickListener(this@SupportLogActivity, 1))
        // Both lateinit views are assigned above, and refreshLog needs them, so this call has
        // to stay after them.
        refreshLog()
    }

    override fun onPause() {
        refreshHandler.removeCallbacks(refreshRunnable)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Removing first keeps one pending copy of the runnable even if onResume runs again before
        // it fires.
        refreshHandler.removeCallbacks(refreshRunnable)
        refreshHandler.post(refreshRunnable)
    }

    fun refreshLog() {
        val logs = CydevexPrefs.buildLogSummary(this).trim()
        // Blankness is checked on the trimmed summary, so whitespace-only output shows the empty
        // placeholder and disables the copy button.
        val text = if (logs.isBlank()) getString(R.string.log_empty) else logs
        logText.text = text
        copyButton.isEnabled = !logs.isBlank()
    }
}
