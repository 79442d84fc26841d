package app.cydevex.mode

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The protection ("switch mode") state, kept in `cydevex_prefs`:
 * - `switch_mode_enabled`: the manual (base) state;
 * - `switch_mode_temp_disable_until` / `switch_mode_temp_enable_until`: temporary windows that
 *   override the base state while they run;
 * - `switch_mode_base_before_temp_enable` / `switch_mode_profile_before_temp_enable`: what a
 *   temporary enable restores when it ends;
 * - `feature_access_enable_only`: protection may be switched on by hand, but off only with a tag.
 * [enabledState] holds the effective state for the screens that observe it.
 */
object SwitchModeManager {
    private const val PREFS = "cydevex_prefs"
    private const val KEY_ENABLED = "switch_mode_enabled"
    private const val KEY_TEMP_DISABLE_UNTIL = "switch_mode_temp_disable_until"
    private const val KEY_TEMP_ENABLE_UNTIL = "switch_mode_temp_enable_until"
    private const val KEY_BASE_BEFORE_TEMP_ENABLE = "switch_mode_base_before_temp_enable"
    private const val KEY_PROFILE_BEFORE_TEMP_ENABLE = "switch_mode_profile_before_temp_enable"

    @JvmField
    val enabledState = MutableStateFlow(false)

    val enabledFlow: StateFlow<Boolean> get() = enabledState
    val enabledFlowRef: StateFlow<Boolean> get() = enabledState

    @JvmStatic
    val instance: SwitchModeManager get() = this

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Ends windows that ran out while the app was not running, then publishes the state. */
    @JvmStatic
    fun initialize(context: Context) {
        expireTempEnable(context)
        expireTempDisable(context)
        refresh(context)
    }

    /** Reads the stored state again into [enabledState]; the active-since time and the status notification follow it. */
    @JvmStatic
    fun refresh(context: Context) {
        val effective = computeEffectiveEnabled(context)
        ModeStateNotifier.update(context, effective)
        enabledState.value = effective
    }

    /** The manual state, without the temporary windows. */
    @JvmStatic
    fun isSwitchEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_ENABLED, false)

    /** Is blocking on now: a running temporary disable wins, then a temporary enable, then the manual state. */
    @JvmStatic
    fun computeEffectiveEnabled(context: Context): Boolean {
        val sp = prefs(context)
        val now = System.currentTimeMillis()
        if (sp.getLong(KEY_TEMP_DISABLE_UNTIL, 0L) > now) return false
        if (sp.getLong(KEY_TEMP_ENABLE_UNTIL, 0L) > now) return true
        return sp.getBoolean(KEY_ENABLED, false)
    }

    @JvmStatic
    fun isEffectivelyEnabled(context: Context): Boolean = computeEffectiveEnabled(context)

    @JvmStatic
    fun isEnabled(context: Context): Boolean = computeEffectiveEnabled(context)

    @JvmStatic
    fun isBlockingEnabled(context: Context): Boolean = computeEffectiveEnabled(context)

    /** Switching off needs an NFC tag ("enable only" feature access). */
    @JvmStatic
    fun isNfcRequired(context: Context): Boolean = prefs(context).getBoolean("feature_access_enable_only", false)

    /** Settings that loosen protection are locked while it is on and only a tag may end it. */
    @JvmStatic
    fun isLocked(context: Context): Boolean = computeEffectiveEnabled(context) && isNfcRequired(context)

    /**
     * Stores the manual state. With [force] the temporary windows are ended too, so the state set
     * here holds at once.
     */
    @JvmStatic
    @JvmOverloads
    fun setEnabled(context: Context, enabled: Boolean, force: Boolean = false) {
        prefs(context).edit {
            putBoolean(KEY_ENABLED, enabled)
            if (force) {
                putLong(KEY_TEMP_DISABLE_UNTIL, 0L)
                putLong(KEY_TEMP_ENABLE_UNTIL, 0L)
                remove(KEY_BASE_BEFORE_TEMP_ENABLE)
                remove(KEY_PROFILE_BEFORE_TEMP_ENABLE)
            }
        }
        syncRuntime(context, enabled, force)
    }

    /** Puts back the state a flow (onboarding) saved before it changed it. */
    @JvmStatic
    @JvmOverloads
    fun restoreMode(context: Context, enabled: Boolean, fromOnboarding: Boolean = false) {
        setEnabled(context, enabled, fromOnboarding)
    }

    /** Publishes a state written straight to the prefs (restore, end of a window). */
    @JvmStatic
    fun syncRuntime(context: Context, enabled: Boolean, force: Boolean) {
        refresh(context)
    }

    @JvmStatic
    fun getTempDisableRemainingMs(context: Context): Long =
        (prefs(context).getLong(KEY_TEMP_DISABLE_UNTIL, 0L) - System.currentTimeMillis()).coerceAtLeast(0L)

    @JvmStatic
    fun getTempEnableRemainingMs(context: Context): Long =
        (prefs(context).getLong(KEY_TEMP_ENABLE_UNTIL, 0L) - System.currentTimeMillis()).coerceAtLeast(0L)

    @JvmStatic
    fun tempDisableRemainingMs(context: Context): Long = getTempDisableRemainingMs(context)

    @JvmStatic
    fun tempEnableRemainingMs(context: Context): Long = getTempEnableRemainingMs(context)

    /** Blocking pauses for [durationMs]; a running temporary enable ends first. */
    @JvmStatic
    fun startTempDisable(context: Context, durationMs: Long) {
        endTempEnable(context)
        prefs(context).edit { putLong(KEY_TEMP_DISABLE_UNTIL, System.currentTimeMillis() + durationMs) }
        refresh(context)
    }

    /**
     * Blocking holds for [durationMillis], with profile [profileId] when one is given. The manual
     * state and profile from before are kept, and come back when the window ends.
     */
    @JvmStatic
    fun startTempEnable(context: Context, durationMillis: Long, modeName: String?, profileId: String?) {
        val sp = prefs(context)
        val now = System.currentTimeMillis()
        sp.edit {
            // A window that is already running keeps the state saved when it began.
            if (sp.getLong(KEY_TEMP_ENABLE_UNTIL, 0L) <= now) {
                putBoolean(KEY_BASE_BEFORE_TEMP_ENABLE, sp.getBoolean(KEY_ENABLED, false))
                putString(KEY_PROFILE_BEFORE_TEMP_ENABLE, sp.getString("current_profile", null))
            }
            putLong(KEY_TEMP_DISABLE_UNTIL, 0L)
            putLong(KEY_TEMP_ENABLE_UNTIL, now + durationMillis)
            putBoolean(KEY_ENABLED, true)
            if (!profileId.isNullOrBlank()) putString("current_profile", profileId)
        }
        refresh(context)
    }

    /** Ends a temporary enable whose time is up. */
    @JvmStatic
    fun expireTempEnable(context: Context) {
        val until = prefs(context).getLong(KEY_TEMP_ENABLE_UNTIL, 0L)
        if (until > 0L && until <= System.currentTimeMillis()) {
            endTempEnable(context)
            refresh(context)
        }
    }

    /** Ends a temporary disable whose time is up. */
    @JvmStatic
    fun expireTempDisable(context: Context) {
        val until = prefs(context).getLong(KEY_TEMP_DISABLE_UNTIL, 0L)
        if (until > 0L && until <= System.currentTimeMillis()) {
            prefs(context).edit { putLong(KEY_TEMP_DISABLE_UNTIL, 0L) }
            refresh(context)
        }
    }

    /** Ends both temporary windows now. */
    @JvmStatic
    fun resetTemporaryState(context: Context) {
        endTempEnable(context)
        prefs(context).edit { putLong(KEY_TEMP_DISABLE_UNTIL, 0L) }
        refresh(context)
    }

    private fun endTempEnable(context: Context) {
        val sp = prefs(context)
        if (sp.getLong(KEY_TEMP_ENABLE_UNTIL, 0L) <= 0L) return
        val enabledBefore = sp.getBoolean(KEY_BASE_BEFORE_TEMP_ENABLE, true)
        val profileBefore = sp.getString(KEY_PROFILE_BEFORE_TEMP_ENABLE, null)
        sp.edit {
            putLong(KEY_TEMP_ENABLE_UNTIL, 0L)
            remove(KEY_BASE_BEFORE_TEMP_ENABLE)
            remove(KEY_PROFILE_BEFORE_TEMP_ENABLE)
            putBoolean(KEY_ENABLED, enabledBefore)
            // A null or blank saved profile leaves the current profile unchanged.
            if (!profileBefore.isNullOrBlank()) putString("current_profile", profileBefore)
        }
    }
}
