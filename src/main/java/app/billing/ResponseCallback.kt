/*
 * Purchase-acknowledgement listener that only logs failures: any response code other than OK is
 * logged with its debug message, and success stays silent.
 */
package app.billing

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

/** Billing responses; kind 8 logs the result of acknowledging a purchase. */
class ResponseCallback(private val kind: Int) : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(result: BillingResult) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w("PremiumRuntime", "acknowledgePurchase failed: ${result.responseCode} ${result.debugMessage}")
        }
    }
}
