/*
 * Handles a chosen index for emergency mode, where paused decides what each index does. Index 0
 * calls the pause helper when paused is true and the resume helper otherwise, and acts only if
 * that helper returns true. Index 1 ends emergency mode in both cases by resetting its three
 * stored values. Every call, whatever the index or outcome, ends by reconciling state through
 * ParcelUtils and refreshing the host screen.
 */
package app.handlers

import at.solmerel.cydevex.lite.R
import android.content.Context
import android.widget.Toast
import androidx.core.content.edit
import app.cydevex.mode.SwitchModeManager
import app.cydevex.mode.CydevexPrefs
import app.cydevex.util.CydevexHelpers as EmergencyBypassHelpers
import app.util.ParcelUtils

class EmergencyModeToggle(
    val paused: Boolean,
    val context: Context,
    val host: PreferencesFragment,
) : Function1<Int, Unit> {

    override fun invoke(which: Int) {
        if (paused) {
            when (which) {
                0 -> {
                    // Only a true result from the pause helper resets the temporary state, writes
                    // the log entry and shows the toast. A false result skips straight to the
                    // shared steps at the end.
                    if (EmergencyBypassHelpers.pauseEmergencyBypass(context)) {
                        SwitchModeManager.resetTemporaryState(context)
                        CydevexPrefs.appendLog(
                            context,
                            "Emergency",
                            "Emergency mode paused from Settings",
                        )
                        Toast.makeText(
                            context,
                            R.string.emergency_mode_paused,
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }

                1 -> {
                    // The core-ktx edit block applies asynchronously by default. The three keys go
                    // in one batch, so this write never leaves the end time, paused flag and
                    // remaining time out of step with each other.
                    context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit {
                        putLong("emergency_bypass_until", 0L)
                        putBoolean("emergency_bypass_paused", false)
                        putLong("emergency_bypass_paused_remaining_ms", 0L)
                    }
                    SwitchModeManager.resetTemporaryState(context)
                    CydevexPrefs.appendLog(
                        context,
                        "Emergency",
                        "Emergency mode ended from Settings",
                    )
                    Toast.makeText(
                        context,
                        R.string.emergency_mode_ended,
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        } else {
            when (which) {
                0 -> {
                    if (EmergencyBypassHelpers.resumeEmergencyBypass(context)) {
                        // The value is floored at 1, so a resume always starts a disable period;
                        // for example, 0 remaining minutes becomes 1 and then 60000 ms.
                        val remainingMinutes =
                            (EmergencyBypassHelpers.getEmergencyBypassRemainingMinutes(context))
                                .coerceAtLeast(1)
                        // Multiplying by Long literals keeps the product a Long; for example, 90
                        // minutes gives 5400000 ms.
                        SwitchModeManager.startTempDisable(
                            context,
                            remainingMinutes * 60L * 1000L,
                        )
                        CydevexPrefs.appendLog(
                            context,
                            "Emergency",
                            "Emergency mode resumed from Settings with ${remainingMinutes}m remaining",
                        )
                        Toast.makeText(
                            context,
                            R.string.emergency_mode_resumed,
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }

                1 -> {
                    context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit {
                        putLong("emergency_bypass_until", 0L)
                        putBoolean("emergency_bypass_paused", false)
                        putLong("emergency_bypass_paused_remaining_ms", 0L)
                    }
                    SwitchModeManager.resetTemporaryState(context)
                    CydevexPrefs.appendLog(
                        context,
                        "Emergency",
                        "Emergency mode ended from Settings",
                    )
                    Toast.makeText(
                        context,
                        R.string.emergency_mode_ended,
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }

        // These steps run for every index, including indices neither branch matches and pause or
        // resume calls that failed.
        ParcelUtils.reconcileOnStartup(context)
        host.refreshUi()
    }
}
