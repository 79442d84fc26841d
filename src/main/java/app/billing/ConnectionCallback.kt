package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryPurchasesParams

/** Billing steps run once the client is connected; kind 1 queries the owned one-time products. */
class ConnectionCallback(private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            else -> {
                val client = BillingManager.billingClient ?: return
                val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
                client.queryPurchasesAsync(params) { result, purchases -> BillingManager.onQueryPurchases(result, purchases) }
            }
        }
    }
}
