package at.solmerel.cydevex.lite.feature.entry

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.pm.ShortcutManagerCompat
import at.solmerel.cydevex.lite.nfc.NfcWriterActivity
import at.solmerel.cydevex.lite.ui.MainActivity
import at.solmerel.cydevex.lite.widget.LiteActionReceiver
import cydevex.util.ActivityTransitions

/**
 * Routes Cydevex entry points (shortcut links and launcher actions) to the matching screen.
 */
class ActionLauncherActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the latest delivery, so later reads see this
        // intent rather than the launching one.
        setIntent(intent)
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        // Report shortcut usage for cydevex://shortcut/<id> links
        intent?.data?.let { uri ->
            if (uri.scheme == "cydevex" && uri.host == "shortcut") {
                uri.lastPathSegment
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { shortcutId ->
                        ShortcutManagerCompat.reportShortcutUsed(this, shortcutId)
                    }
            }
        }

        when (intent?.action) {
            "at.solmerel.cydevex.lite.action.ENABLE_CYDEVEX" -> {
                LiteActionReceiver.enableManually(this)
                finish()
                ActivityTransitions.overrideExitTransition(this)
                return
            }
        }

        // Any action other than OPEN_NFC_WRITE, including no action, lands on MainActivity;
        // CLEAR_TOP with SINGLE_TOP hands the intent to an existing top instance instead of
        // stacking a new one.
        val next = when (intent?.action) {
            "at.solmerel.cydevex.lite.action.OPEN_NFC_WRITE" -> Intent(this, NfcWriterActivity::class.java)
            else -> Intent(this, MainActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
        }

        next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(next)
        finish()
        ActivityTransitions.overrideExitTransition(this)
    }
}
