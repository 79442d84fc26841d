package app.billing

import android.content.Context

/** The premium entitlement as Play Billing last reported it; the premium gates read this key. */
object PremiumState {
    @JvmStatic
    fun setPremium(context: Context, premium: Boolean) {
        context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("premium_from_play", premium)
            .apply()
    }
}
