/*
 * Drives the account rows of the Account & data page the way a user would. account() opens the
 * account dialog and picks a list position. type() fills that dialog's text fields in view order
 * and presses the positive button. toast() and user() then read back the result. Each helper works
 * on the latest dialog and idles the main looper after clicking, so every step sees the dialog and
 * toast that the previous step left behind.
 */
package at.solmerel.cydevex.lite.F1

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import app.account.AuthHelper
import app.ui.InfoViewHolder
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.ui.MainActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The account rows of Settings › Account & data: e-mail sign-up and sign-in, sign-out, reset, delete. */
@RunWith(RobolectricTestRunner::class)
class SettingsAccountTest : AccountPageTest() {
    /**
     * Idling after the click runs the work the button posted, so the toast or the next dialog is
     * in place before an assertion reads it.
     */
    private fun ok() = dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick().also { idle() }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun user() = AuthHelper.currentUser(activity)?.email

    /** Opens the account dialog and picks [item]. */
    private fun account(item: Int) {
        page.findPreference<Preference>("pref_account")!!.performClick()
        dialog().listView.performItemClick(null, item, 0)
        idle()
    }

    /**
     * Texts are matched to fields by their order in the dialog's view tree, so callers pass the
     * e-mail first and the password second. Fields beyond the given texts keep their text, and one
     * text too many throws.
     */
    private fun type(vararg texts: String) {
        val fields = views().filterIsInstance<EditText>()
        texts.forEachIndexed { i, text -> fields[i].setText(text) }
        ok()
    }

    @Test
    fun emailSignUpSignOutAndSignIn() {
        account(4)
        type("ann@example.com", "short")
        // "short" has 5 characters, fewer than the 8 the message names, so sign-up is refused and
        // the dialog stays open for the second try.
        assertEquals(activity.resources.getQuantityString(R.plurals.password_min_chars, 8, 8), toast())
        assertTrue(dialog().isShowing)
        type("ann@example.com", "secret123")
        assertEquals(activity.getString(R.string.auth_account_created), toast())
        assertEquals("ann@example.com", user())

        // Position 0 is expected to sign out while signed in, yet to attempt the Google connection
        // while signed out, as googleSignInWithoutDeviceAccount checks.
        account(0)
        assertNull(user())

        account(3)
        type("ann@example.com", "wrong-one")
        assertNull(user())
        type("ann@example.com", "secret123")
        assertEquals(activity.getString(R.string.auth_signed_in), toast())
        assertEquals("ann@example.com", user())
    }

    @Test
    fun passwordResetEmail() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret123")
        idle()
        FirebaseAuth.getInstance().signOut()
        account(5)
        // "ann@example" lacks a dot in its domain part and is refused; the next type() call fills
        // the first field of the latest dialog again.
        type("ann@example")
        assertEquals(activity.getString(R.string.premium_prompt_invalid_email), toast())
        type("ann@example.com")
        assertEquals(activity.getString(R.string.reset_email_sent), toast())
    }

    /** With no Google account on the device, connecting signs nobody in and says so. */
    @Test
    fun googleSignInWithoutDeviceAccount() {
        account(0)
        assertEquals(activity.getString(R.string.account_not_connected), toast())
        assertNull(user())
    }

    @Test
    fun deleteAccountWipesItsData() {
        val prefs = signInWithLanguageSet()
        activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit().putBoolean("switch_mode_enabled", true).commit()

        account(2)
        // The delete screen is built from the intent the settings activity started, so it runs as
        // its own activity.
        val screen = Robolectric.buildActivity(InfoViewHolder::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        screen.deleteButton.performClick()
        ok()
        assertNull(user())
        assertEquals(activity.getString(R.string.account_deleted), toast())
        assertNull(prefs.getString("pref_language", null))
        assertTrue(activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).all.isEmpty())
        // Once the account is deleted, the screen goes on to MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
