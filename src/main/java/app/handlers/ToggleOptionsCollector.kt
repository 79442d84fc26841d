package app.handlers

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity

import app.support.ActionContinuation
import app.cydevex.mode.SwitchModeManager

/**
 * Collects enabledFlowRef while the activity is at least STARTED. repeatOnLifecycle cancels
 * collection on stop and restarts it on start.
 */
suspend fun toggleOptionsCollector(activity: ToggleOptionsActivity) {
    activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        SwitchModeManager.enabledFlowRef.collect(ActionContinuation(activity, 5))
    }
}
