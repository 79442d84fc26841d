package at.solmerel.cydevex.lite.F1

import android.content.Context
import android.os.Looper
import app.account.AuthHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Google sign-in through Credential Manager signs the device's account in to Firebase. */
    @Test
    fun signInWithGoogle() {
        var result: Boolean? = null
        AuthHelper.signInWithGoogle(context) { ok, _ -> result = ok }
        idle()
        assertEquals(true, result)
        assertEquals("user@localhost", AuthHelper.currentUser(context)?.email)
    }
}
