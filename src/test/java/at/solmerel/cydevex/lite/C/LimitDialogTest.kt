/*
 * Opens UsageStatsHelper's limit dialog for one app under the Work profile. It fills the three
 * TextInputEditText fields in layout order: daily minutes, opens a day and session length. A
 * rejected save is tried first, then a valid one, and the checks are the stored limits and whether
 * the completion callback ran.
 */
package at.solmerel.cydevex.lite.C

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import apps.getUsageLimitMinutes
import at.solmerel.cydevex.lite.C.UsageFixture.app
import androidx.appcompat.app.AppCompatActivity
import app.usage2.UsageStatsHelper
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class LimitDialogTest {
    /**
     * Collects the text fields depth-first, so the list follows the dialog's layout order.
     */
    private fun fields(view: View): List<TextInputEditText> = when (view) {
        is TextInputEditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { fields(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The limits dialog stores the current profile's limits; out-of-range input is refused. */
    @Test
    fun setsLimitsFromTheDetail() {
        UsageFixture.setUp()
        // The dialog writes limits for the profile named in current_profile.
        app.getSharedPreferences("cydevex_prefs", 0).edit().putString("current_profile", "Work").commit()
        // A bare AppCompatActivity is enough to host the dialog, with no app screen behind it.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var done = false
        // The callback flags when a save went through.
        UsageStatsHelper.openLimitDialog(host, "com.example.mail", "Mail", null) { done = true }
        // The dialog is shown through the main looper, so it is idled before ShadowDialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Destructuring takes the first three fields found.
        val (daily, opens, session) = fields(dialog.window!!.decorView)
        daily.setText("30"); opens.setText("500"); session.setText("10")
        // With opens at 500, this click is the refused case checked below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // 500 opens a day is over the cap of 200: nothing is stored and the dialog stays.
        assertEquals(0, getUsageLimitMinutes(app, "Work", "com.example.mail"))
        // With opens at 5, inside the limit, the same dialog's next positive click stores all
        // three values.
        opens.setText("5")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(30, getUsageLimitMinutes(app, "Work", "com.example.mail"))
        // The opens limit is stored under a key of the form attempt_limit__profile__package.
        assertEquals(5, app.getSharedPreferences("cydevex_prefs", 0).getInt("attempt_limit__Work__com.example.mail", 0))
        // The callback ran only after the valid save.
        assertEquals(true, done)
    }
}
