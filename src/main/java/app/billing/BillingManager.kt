/*
 * Keeps a single Play Billing client for the premium product, drives its connection, and turns
 * purchase results into the stored premium flag through PremiumState. connect builds the client
 * with this object as the purchase listener and CredentialProviderFinder as the state listener;
 * that listener clears connecting and runs the waiting callback when setup ends. onProductDetails
 * re-enables the billing proxy activity before opening the purchase flow, and onPurchasesUpdated
 * disables it again on every result. Writes of the premium flag and the app log are skipped until
 * connect has set appContext.
 */
package app.billing

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import app.cydevex.mode.CydevexPrefs

/**
 * Google Play Billing manager for the premium entitlement.
 *
 * Manages entitlement state via a single binary entitlement:
 * - premium (cydevex_lite_premium) — owned or not
 */
object BillingManager : PurchasesUpdatedListener {

    private const val CYDEVEX_LITE_PREMIUM = "cydevex_lite_premium"

    @Volatile
    var billingClient: BillingClient? = null

    /**
     * Set while a startConnection is in flight, so a second connect does not build another client;
     * cleared in CredentialProviderFinder.onBillingSetupFinished.
     */
    @Volatile
    var connecting = false

    @Volatile
    var appContext: Context? = null
    /**
     * Holds one callback at a time. A connect during setup overwrites it, so of several calls made
     * while connecting, only the last one's callback runs.
     */
    var pendingCallback: (() -> Unit)? = null

    @JvmStatic
    fun postFailureToast(activity: Activity) {
        Handler(Looper.getMainLooper()).post(ActivityTask(activity, 0))
    }

    @JvmStatic
    fun onQueryPurchases(
        result: BillingResult,
        purchasesList: List<Purchase>,
    ) {
        // A failed query returns without touching the stored flag, so premium keeps its previous
        // value.
        if (result.responseCode != 0) {
            Log.e("PremiumRuntime", "queryPurchasesAsync failed: ${result.debugMessage}")
            return
        }
        // Premium is true only if some purchase lists the product and is PURCHASED. A PENDING
        // purchase or an empty list gives false, which is then stored as the premium value.
        val hasLiteEntitlement = purchasesList.any { purchase ->
            val isLiteProduct = purchase.products.contains(CYDEVEX_LITE_PREMIUM)
            if (!isLiteProduct) {
                return@any false
            }
            purchase.purchaseState == Purchase.PurchaseState.PURCHASED
        }
        appContext?.let { ctx ->
            PremiumState.setPremium(ctx, hasLiteEntitlement)
        }
    }

    /**
     * Initialize and connect the BillingClient.
     * If the client is already ready, [onConnected] runs right away; otherwise the latest
     * [onConnected] is kept and run once setup finishes.
     */
    fun connect(context: Context, onConnected: () -> Unit) {
        appContext = context.applicationContext
        val client = billingClient
        if (client != null && client.isReady) {
            onConnected.invoke()
            return
        }

        if (connecting) {
            pendingCallback = onConnected
            return
        }
        connecting = true
        pendingCallback = onConnected

        val newClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingClient = newClient
        newClient.startConnection(CredentialProviderFinder(context))
    }

    /** The premium product's details (DeferredAction 1 through CallbackAdapter 3): opens Play's purchase flow. */
    internal fun onProductDetails(activity: Activity, result: BillingResult, details: List<ProductDetails>) {
        val productDetails = details.firstOrNull { it.productId == CYDEVEX_LITE_PREMIUM }
        // A non-OK result and a list without the premium product are handled alike: logged, then
        // the failure toast is posted to the main looper.
        if (result.responseCode != 0 || productDetails == null) {
            Log.e("PremiumRuntime", "queryProductDetailsAsync failed: ${result.responseCode} ${result.debugMessage}")
            postFailureToast(activity)
            return
        }
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build())
            )
            .build()
        activity.runOnUiThread {
            // onPurchasesUpdated disables the proxy activity; the flow needs it again.
            runCatching {
                activity.packageManager.setComponentEnabledSetting(
                    ComponentName(activity.packageName, "com.android.billingclient.api.ProxyBillingActivity"),
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    PackageManager.DONT_KILL_APP
                )
            }
            billingClient?.launchBillingFlow(activity, flowParams)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Disabling the proxy activity comes first and runs for every result, whether success,
        // cancel or error, as long as connect has set appContext. A failure of that call is only
        // logged.
        val context = appContext
        if (context != null) {
            val proxyComponent = ComponentName(
                context.packageName,
                "com.android.billingclient.api.ProxyBillingActivity"
            )
            kotlin.runCatching {
                context.packageManager.setComponentEnabledSetting(
                    proxyComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            }.onFailure { Log.w("BillingProxyGate", "Failed to set ProxyBillingActivity enabled=false", it) }
        }
        val responseCode = billingResult.responseCode
        // OK with a null list is not treated as success. It falls to the else branch and, since 0
        // is not 1, is logged as an error.
        if (responseCode == 0 && purchases != null) {
            val client = billingClient
            if (client != null) {
                val ctx = appContext
                for (purchase in purchases) {
                    if (!purchase.products.contains(CYDEVEX_LITE_PREMIUM)) continue
                    // Only PURCHASED purchases of the premium product grant premium; PENDING ones
                    // are skipped and leave the flag unchanged.
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        ctx?.let { CydevexPrefs.appendLog(it, "Billing", "Purchase success product=${CYDEVEX_LITE_PREMIUM}") }
                        ctx?.let { PremiumState.setPremium(it, true) }
                        // Premium is stored before acknowledging. A purchase already reported as
                        // acknowledged sends no second acknowledgement.
                        if (!purchase.isAcknowledged) {
                            val ackParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                            client.acknowledgePurchase(ackParams, ResponseCallback(8))
                        }
                    }
                }
            }
        } else {
            // Code 1 is Play Billing's USER_CANCELED, so it is written to the app log instead of
            // being logged as an error.
            if (responseCode != 1) {
                Log.e("PremiumRuntime", "onPurchasesUpdated error: $responseCode ${billingResult.debugMessage}")
                return
            }
            appContext?.let { CydevexPrefs.appendLog(it, "Billing", "Restore failed reason=user_canceled") }
        }
    }
}
