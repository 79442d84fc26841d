/*
 * Exercises the support screen's cards. The log card opens a viewer that shows new log lines as
 * they arrive. Share config, once its confirmation is accepted, sends a chooser wrapping a SENDTO
 * e-mail with the report as its text. The website and link-tree cards open or copy their links.
 * State written to preferences before the share shows up in the report, because the report is
 * built when Share config is confirmed.
 */
package at.solmerel.cydevex.lite.B

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.cydevex.mode.CydevexPrefs
import app.cydevex.util.CydevexHelpers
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
        // The click only requests the viewer; nextStartedActivity pops that request so the viewer
        // can be started by hand.
        support.findViewById<View>(R.id.cardShowLogs).performClick()
        val next = shadowOf(support).nextStartedActivity
        assertEquals(SUPPORT + "SupportLogActivity", next.component?.className)

        // The viewer is started with the intent the card sent.
        val viewer = start(SUPPORT + "SupportLogActivity", next)
        // The line is appended after the viewer is already showing, so it must be picked up
        // without reopening.
        CydevexPrefs.appendLog(viewer, "Test", "tag scanned")
        // idleFor advances the main looper's clock by two seconds, running any delayed work queued
        // in that time.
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

        // The share goes out as a chooser, with the e-mail intent inside EXTRA_INTENT.
        val chooser = shadowOf(support).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // SENDTO addresses the mail directly rather than offering every app that can share text.
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The recipient list holds exactly one address, taken from the app's string resource.
        assertArrayEquals(arrayOf(support.getString(R.string.support_email_address)), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body.contains("Debug info"))
        assertTrue(body.contains("Package: " + support.packageName))
    }

    /** The report shows the active profile, its blocked apps and the app log as the app stored them. */
    @Test
    fun reportCarriesTheAppState() {
        val support = start(SUPPORT + "SupportActivity")
        // Profile, blocked apps and log are written before sharing, because the report reads them
        // when Share config is confirmed.
        CydevexHelpers.addProfile(support, "Work")
        CydevexHelpers.setCurrentProfile(support, "Work")
        CydevexHelpers.saveBlockedApps(support, "Work", setOf("com.example.game"))
        CydevexPrefs.appendLog(support, "Test", "tag scanned")
        val body = sharedConfigReport(support)
        // Each expected line ends in a newline, so the whole value must match; for example, the
        // one blocked package gives a count of 1.
        assertTrue(body, body.contains("Active profile: Work\n"))
        assertTrue(body, body.contains("Blocked apps (active profile): 1\n"))
        assertTrue(body, body.contains("App: com.example.game\n"))
        assertTrue(body, body.contains("[Test] tag scanned"))
    }

    /** A card opens its link; its copy button puts the link on the clipboard. */
    @Test
    fun linkCardsOpenAndCopy() {
        val support = start(SUPPORT + "SupportActivity")
        support.findViewById<View>(R.id.cardWebsite).performClick()
        assertEquals(Uri.parse(support.getString(R.string.info_help_web_link)), shadowOf(support).nextStartedActivity.data)
        // The copy button is separate from the card, which opens the link instead.
        support.findViewById<View>(R.id.btnCopyLinkTree).performClick()
        val clip = support.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertEquals(support.getString(R.string.support_linkTree), clip)
    }
}
