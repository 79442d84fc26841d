package app.cydevex.mode

import android.content.Context

/** The emergency-bypass PIN, set from Home or Settings (`pref_emergency_pin` in `cydevex_prefs`). */
object EmergencyPinStore {
    @JvmStatic
    fun getPin(context: Context): String? =
        context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getString("pref_emergency_pin", null)
}
