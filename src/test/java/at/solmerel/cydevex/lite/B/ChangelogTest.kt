/*
 * Runs two release-notes paths under Robolectric. The first invokes the changelog action directly.
 * The second hands a fake Play update answer to the home screen's callback. Both build app classes
 * by name through the shared start and make helpers, then read ShadowDialog's newest dialog to
 * check what was shown.
 */
package at.solmerel.cydevex.lite.B

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChangelogTest {
    /** What's new shows the release highlights in a dialog that OK dismisses. */
    @Test
    @Suppress("UNCHECKED_CAST")
    fun whatsNewShowsReleaseNotes() {
        val activity = start(SUPPORT + "SupportActivity")
        (make("app.changelog.ChangelogAction", activity) as () -> Unit).invoke()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // texts walks the dialog's view tree; one non-blank TextView is enough to show the notes
        // have content.
        assertTrue(texts(dialog.window!!.decorView).any { it.isNotBlank() })
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The dismissal goes through the main looper, so it is idled before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    /** The home screen hands Play's answer to what's new: an available update opens the release notes. */
    @Test
    @Suppress("UNCHECKED_CAST")
    fun homeOpensWhatsNewForAnAvailableUpdate() {
        // Written before the home screen starts, so MainActivity reads this stored onboarding
        // version on launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("cydevex_prefs", 0).edit().putInt("onboarding_version", 200).commit()
        val home = start("at.solmerel.cydevex.lite.ui.MainActivity")
        // Captured so the check below can tell a dialog opened by the callback from one the home
        // screen showed at launch.
        val before = ShadowDialog.getLatestDialog()
        // The fake update manager reports an available update with version code 228.
        val play = FakeAppUpdateManager(home).apply { setUpdateAvailable(228) }
        (make("app.list.MainActivityCallback", home, 2) as (Any?) -> Unit).invoke(play.appUpdateInfo.result)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertNotSame(before, dialog)
        assertTrue(dialog.isShowing)
    }
}
