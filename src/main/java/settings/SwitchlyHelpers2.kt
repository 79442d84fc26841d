package settings

import android.content.Context
import androidx.core.content.edit
import app.cydevex.mode.SwitchModeManager

/**
 * The onboarding's view of the blocking feature: whether it is chosen (`feature_enabled` in
 * `cydevex_prefs`) and the feature-access flags stored beside it.
 */
object SwitchlyHelpers2 {
    private const val PREFS = "cydevex_prefs"
    private const val KEY_FEATURE_ENABLED = "feature_enabled"

    fun initialize(context: Context) = SwitchModeManager.initialize(context)

    fun isSetupModeSelected(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_FEATURE_ENABLED, false)

    fun setFeatureEnabled(context: Context, enabled: Boolean) = putBoolean(context, KEY_FEATURE_ENABLED, enabled)

    fun putBoolean(context: Context, key: String, value: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit { putBoolean(key, value) }
    }
}
