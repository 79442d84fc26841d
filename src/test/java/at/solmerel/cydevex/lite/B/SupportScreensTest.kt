package at.solmerel.cydevex.lite.B

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.cydevex.mode.CydevexPrefs
import at.solmerel.cydevex.lite.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SupportScreensTest {
    /** The log card opens the log viewer, which shows the app log and picks up new lines. */
    @Test
    fun logCardOpensRefreshingLogViewer() {
        val support = start(SUPPORT + "SupportActivity")
        support.findViewById<View>(R.id.cardShowLogs).performClick()
        val next = shadowOf(support).nextStartedActivity
        assertEquals(SUPPORT + "SupportLogActivity", next.component?.className)

        val viewer = start(SUPPORT + "SupportLogActivity", next)
        CydevexPrefs.appendLog(viewer, "Test", "tag scanned")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue(viewer.findViewById<TextView>(R.id.logText).text.contains("tag scanned"))
    }

    /** Sharing the configuration e-mails a report of the app's state to support. */
    @Test
    fun shareConfigEmailsTheReport() {
        val support = start(SUPPORT + "SupportActivity")
        support.findViewById<View>(R.id.cardShareConfig).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val chooser = shadowOf(support).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertArrayEquals(arrayOf(support.getString(R.string.support_email_address)), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body.contains("Debug info"))
        assertTrue(body.contains("Package: " + support.packageName))
    }
}
