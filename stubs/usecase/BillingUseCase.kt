// Stand-in for Play Billing's queryPurchasesAsync call task (package-private in the library),
// reached by app.process.InitTask's branch 1; it asks the client through its public API.
package usecase

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryPurchasesParams
import java.util.concurrent.Callable

class BillingUseCase(private val client: BillingClient, private val listener: PurchasesResponseListener) : Callable<Any?> {
    override fun call(): Any? {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        client.queryPurchasesAsync(params, listener)
        return null
    }
}
