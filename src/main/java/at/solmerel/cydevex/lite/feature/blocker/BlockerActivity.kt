package at.solmerel.cydevex.lite.feature.blocker

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Button
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import app.credential.PackageFlags
import app.dispatch.DelayedAction
import app.support.ActionClickListener
import at.solmerel.cydevex.lite.R

/**
 * Full-screen block screen, started by the accessibility service (extras pkg, label, and for the
 * uninstall protection title, message and post_ack_back_count). Acknowledging it goes to the home
 * screen, so the blocked app is not shown again behind it.
 */
class BlockerActivity : AppCompatActivity() {
    @Volatile var timerRunning = false
    val timerHandler = Handler(Looper.getMainLooper())
    private val timerTask = DelayedAction(this, 4)
    var postAckBackCount = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocker)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PackageFlags.disableRecentsScreenshot(this)
        }
        findViewById<Button>(R.id.blockerAck).setOnClickListener(ActionClickListener(this, 7))
        // Back does what the acknowledge button does, so it can't return to the blocked app.
        onBackPressedDispatcher.addCallback(this) { acknowledge() }
        isActive = true
        bind(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        bind(intent)
    }

    private fun bind(intent: Intent) {
        val pkg = intent.getStringExtra("pkg")
        val label = intent.getStringExtra("label")?.takeIf { it.isNotBlank() } ?: pkg.orEmpty()
        blockedPackage = pkg
        shownAtElapsed = SystemClock.elapsedRealtime()
        postAckBackCount = intent.getIntExtra("post_ack_back_count", 0)
        findViewById<TextView>(R.id.blockerTitle).text =
            intent.getStringExtra("title") ?: getString(R.string.blocker_default_title)
        findViewById<TextView>(R.id.blockerLabel).text = label
        findViewById<TextView>(R.id.blockerMessage).text =
            intent.getStringExtra("message") ?: getString(R.string.blocker_default_message, label)
    }

    override fun onResume() {
        super.onResume()
        isForeground = true
        timerRunning = true
        timerHandler.removeCallbacks(timerTask)
        timerHandler.post(timerTask)
    }

    override fun onPause() {
        isForeground = false
        timerRunning = false
        timerHandler.removeCallbacks(timerTask)
        super.onPause()
    }

    override fun onDestroy() {
        isActive = false
        super.onDestroy()
    }

    /** Acknowledge: leave to the home screen and close the blocker. */
    fun acknowledge() {
        timerRunning = false
        val home = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_HOME)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { startActivity(home) }
        finish()
    }

    companion object {
        @Volatile @JvmStatic var isActive = false
        @Volatile @JvmStatic var isForeground = false
        @Volatile @JvmStatic var blockedPackage: String? = null
        @Volatile @JvmStatic var shownAtElapsed = 0L

        /** The blocker is on screen: created and in front. */
        @JvmStatic val isBlockerVisible: Boolean
            get() = isActive && isForeground
    }
}
