package at.solmerel.cydevex.lite.F1

import android.content.Context
import app.account.AuthHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** Google sign-in through Credential Manager signs the device's account in to Firebase. */
    @Test
    fun signInWithGoogle() {
        signInWithDeviceAccount(context)
        assertEquals("ann@example.com", AuthHelper.currentUser(context)?.email)
    }
}
