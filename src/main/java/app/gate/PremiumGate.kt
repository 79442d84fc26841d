package app.gate

import android.app.Activity
import android.content.Intent
import at.solmerel.cydevex.lite.feature.premium.PremiumInfoActivity

/** A premium-only choice was picked without premium: shows what premium offers. */
object PremiumGate {
    fun onLockedAction(activity: Activity) {
        activity.startActivity(Intent(activity, PremiumInfoActivity::class.java))
    }
}
