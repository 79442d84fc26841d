package at.solmerel.cydevex.lite.F1

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import app.handlers.PreferencesFragment
import app.billing.BillingManager
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.premium.PremiumInfoActivity
import at.solmerel.cydevex.lite.feature.settings.SettingsActivity
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun premium() =
        context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getBoolean("premium_from_play", false)

    /** Restore with no billing service on this machine: premium stays off. */
    @Test
    fun restoreWithoutPlayStaysUnpaid() {
        val activity = Robolectric.buildActivity(PremiumInfoActivity::class.java).setup().get()
        activity.restoreButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(premium())
        assertEquals(activity.getString(R.string.premium_info_status_pending), activity.statusTextView.text.toString())
        assertTrue(activity.purchaseButton.isEnabled)
        assertEquals(activity.getString(R.string.premium_billing_unavailable), ShadowToast.getTextOfLatestToast())
    }

    /** Buy from Settings › Premium with no billing service: still unpaid, and the accents stay the first five. */
    @Test
    fun buyFromSettingsStaysUnpaidAndGated() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.row_premium).performClick()
        val activity = Robolectric.buildActivity(PremiumInfoActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        activity.purchaseButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(premium())
        assertEquals(activity.getString(R.string.premium_info_status_pending), activity.statusTextView.text.toString())
        assertEquals(activity.getString(R.string.premium_billing_unavailable), ShadowToast.getTextOfLatestToast())

        settings.findViewById<View>(R.id.row_quick_settings).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val page = settings.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferencesFragment
        page.findPreference<Preference>("pref_accent")!!.performClick()
        assertEquals(5, (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.count)
    }

    /** A purchase that only this test makes appear turns premium on and shows it. */
    @Test
    fun purchaseShowsPremium() {
        val controller = Robolectric.buildActivity(PremiumInfoActivity::class.java).setup()
        controller.get().restoreButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val purchase = Purchase(
            """{"orderId":"GPA.test","packageName":"${context.packageName}","productId":"cydevex_lite_premium",""" +
                """"purchaseTime":1,"purchaseState":0,"purchaseToken":"token","acknowledged":true}""",
            "signature",
        )
        BillingManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), mutableListOf(purchase))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(premium())
        val activity = controller.pause().resume().get()
        assertEquals(activity.getString(R.string.premium_info_status_granted), activity.statusTextView.text.toString())
        assertFalse(activity.purchaseButton.isEnabled)
    }
}
