package app.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener

/** Billing answers for an activity; kind 3 opens the purchase of the queried premium product. */
class CallbackAdapter(
    private val kind: Int,
    private val activity: Activity,
    private val client: BillingClient,
) : ProductDetailsResponseListener {
    override fun onProductDetailsResponse(result: BillingResult, details: List<ProductDetails>) {
        when (kind) {
            else -> BillingManager.onProductDetails(activity, result, details)
        }
    }
}
