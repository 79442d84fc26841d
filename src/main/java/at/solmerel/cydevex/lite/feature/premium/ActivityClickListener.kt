package at.solmerel.cydevex.lite.feature.premium

import android.view.View
import app.billing.BillingManager
import app.process.DeferredAction
import app.process.InitTask

/** Clicks on the premium screen: 0 buys premium, 1 restores the purchase, 2 closes the screen. */
class ActivityClickListener(private val activity: PremiumInfoActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> BillingManager.connect(activity) { DeferredAction(activity, 1)() }
            1 -> BillingManager.connect(activity) { InitTask(1)() }
            else -> activity.finish()
        }
    }
}
