// Stand-ins for BillingClientImpl's private helpers (Play Billing internals) that app.process.InitTask's
// branch 1 calls on the client: its callback handler, its worker pool, its not-connected result and its log.
package app.process

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private val billingExecutor: ExecutorService by lazy { Executors.newCachedThreadPool() }

fun BillingClient.handler(): Handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

fun BillingClient.executor(): ExecutorService = billingExecutor

fun BillingClient.timeoutResult(): BillingResult =
    if (connectionState == BillingClient.ConnectionState.DISCONNECTED || connectionState == BillingClient.ConnectionState.CLOSED) {
        BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).setDebugMessage("Service connection is disconnected.").build()
    } else {
        BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("An internal error occurred.").build()
    }

fun BillingClient.logResult(reason: Int, type: Int, result: BillingResult) {
    Log.d("BillingClient", "reason=$reason type=$type code=${result.responseCode} ${result.debugMessage}")
}
