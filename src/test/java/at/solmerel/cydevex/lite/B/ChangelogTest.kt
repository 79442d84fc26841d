package at.solmerel.cydevex.lite.B

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        assertTrue(texts(dialog.window!!.decorView).any { it.isNotBlank() })
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }
}
