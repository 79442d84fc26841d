// Stand-ins for Play Billing internals (package-private in BillingClientImpl): the call-with-timeout
// helper and the timeout task of queryPurchasesAsync, reached by app.process.InitTask's branch 1.
package core

import android.os.Handler
import android.util.Log
import app.process.logResult
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesResponseListener
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

object BillingClientCore {
    /** Runs [call] on [executor]; past 95% of [timeoutMs] it is cancelled and [onTimeout] runs. Null if it can't start. */
    @JvmStatic
    fun executeWithTimeout(call: Callable<*>, timeoutMs: Long, onTimeout: Runnable?, handler: Handler, executor: ExecutorService): Future<*>? =
        try {
            val future = executor.submit(call)
            handler.postDelayed({
                if (!future.isDone && !future.isCancelled) {
                    future.cancel(true)
                    Log.w("BillingClient", "Async task is taking too long, cancel it!")
                    onTimeout?.run()
                }
            }, (timeoutMs * 0.95).toLong())
            future
        } catch (e: Exception) {
            Log.w("BillingClient", "Async task throws exception!", e)
            null
        }
}

/** Kind 0: the purchases query timed out; the listener gets the timeout result and no purchases. */
class TimeoutTask(private val client: BillingClient, private val listener: PurchasesResponseListener, private val kind: Int) : Runnable {
    override fun run() {
        val result = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
            .setDebugMessage("Timeout communicating with service.")
            .build()
        client.logResult(24, 9, result)
        listener.onQueryPurchasesResponse(result, emptyList())
    }
}
