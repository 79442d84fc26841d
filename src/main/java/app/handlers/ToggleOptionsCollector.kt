package app.handlers

import androidx.lifecycle.V_2

import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity

import app.support.ActionContinuation
import app.cydevex.mode.SwitchModeManager

suspend fun toggleOptionsCollector(activity: ToggleOptionsActivity) {
    // Each value of SwitchModeManager.enabledFlowRef is handed to ActionContinuation for this
    // activity.
    V_2.h(activity) {
        SwitchModeManager.enabledFlowRef.collect(ActionContinuation(activity, 5))
    }
}
