/*
 * Handles several unrelated switches in one class: kind chooses the behaviour, and owner and
 * target are cast to the types that kind expects. Kinds 0 to 4 guard feature access settings, and
 * when ToggleOptionsActivity.canChangeFeatureAccess refuses, the switch is flipped back instead of
 * saving. Kind 5 stores uninstall friction, kind 6 stores notification blocking and may offer
 * listener settings, and any other kind passes the change to an ItemListAdapter callback for one
 * TagMeta.
 */
package app.handlers

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.edit
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity
import app.changelog.RefreshHelper
import app.inbox.ItemListAdapter
import app.cydevex.mode.TagMeta
import app.cydevex.util2.CydevexHelpers
import com.google.android.material.snackbar.Snackbar

/**
 * owner and target are untyped, so objects that don't match the kind throw ClassCastException when
 * the switch changes, not when the listener is built.
 */
class ToggleCheckListener(
    private val kind: Int,
    private val owner: Any,
    private val target: Any,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> {
                val activity = owner as ToggleOptionsActivity
                // This flag is set during a revert below, so the extra callback that the revert
                // causes returns without saving.
                if (activity.isRevertingFeatureAccess) return
                if (!ToggleOptionsActivity.canChangeFeatureAccess(activity)) {
                    activity.isRevertingFeatureAccess = true
                    // Example: the user checks the switch while changes are refused, so isChecked
                    // is true. The switch is set back to false, the nested call returns at the
                    // guard, and nothing is stored.
                    button.isChecked = !isChecked
                    activity.isRevertingFeatureAccess = false
                } else {
                    CydevexHelpers.setPrefBoolean(target as ToggleOptionsActivity, "feature_access_enable_only", isChecked)
                    // Kinds 0 and 1 redraw the feature access views after saving; kinds 2 to 4 do
                    // not.
                    activity.refreshFeatureAccessViews()
                }
            }
            1 -> {
                val activity = owner as ToggleOptionsActivity
                if (activity.isRevertingFeatureAccess) return
                if (!ToggleOptionsActivity.canChangeFeatureAccess(activity)) {
                    activity.isRevertingFeatureAccess = true
                    button.isChecked = !isChecked
                    activity.isRevertingFeatureAccess = false
                } else {
                    CydevexHelpers.setSessionLimit(target as ToggleOptionsActivity, isChecked)
                    activity.refreshFeatureAccessViews()
                }
            }
            2 -> {
                val activity = owner as ToggleOptionsActivity
                if (activity.isRevertingFeatureAccess) return
                if (!ToggleOptionsActivity.canChangeFeatureAccess(activity)) {
                    activity.isRevertingFeatureAccess = true
                    button.isChecked = !isChecked
                    activity.isRevertingFeatureAccess = false
                } else {
                    (target as ToggleOptionsActivity).getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit(commit = true) {
                        putBoolean("feature_access_app_picker_while_enabled", isChecked)
                    }
                }
            }
            3 -> {
                val activity = owner as ToggleOptionsActivity
                if (activity.isRevertingFeatureAccess) return
                if (!ToggleOptionsActivity.canChangeFeatureAccess(activity)) {
                    activity.isRevertingFeatureAccess = true
                    button.isChecked = !isChecked
                    activity.isRevertingFeatureAccess = false
                } else {
                    (target as ToggleOptionsActivity).getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit(commit = true) {
                        putBoolean("feature_access_profile_switching_while_enabled", isChecked)
                    }
                }
            }
            4 -> {
                val activity = owner as ToggleOptionsActivity
                if (activity.isRevertingFeatureAccess) return
                if (!ToggleOptionsActivity.canChangeFeatureAccess(activity)) {
                    activity.isRevertingFeatureAccess = true
                    button.isChecked = !isChecked
                    activity.isRevertingFeatureAccess = false
                } else {
                    (target as ToggleOptionsActivity).getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit(commit = true) {
                        putBoolean("feature_access_nfc_writing_while_enabled", isChecked)
                    }
                }
            }
            5 -> {
                val activity = owner as ToggleOptionsActivity
                // Kind 5 skips changes made while the activity is setting toggles itself, rather
                // than using the feature access guard.
                if (activity.isUpdatingToggles) return
                val host = target as ToggleOptionsActivity
                CydevexHelpers.setPrefBoolean(host, "pref_uninstall_friction", isChecked)
                // The refresh runs only after the preference is written.
                RefreshHelper.refresh(host)
            }
            6 -> {
                val activity = owner as ToggleOptionsActivity
                // This preference is saved without the feature access check and without the
                // isUpdatingToggles guard, so it is written even for changes the activity makes
                // itself.
                activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit {
                    putBoolean("block_notifications_enabled", isChecked)
                }
                if (isChecked) {
                    // Without notification listener access, offer a shortcut to the settings.
                    val enabledListeners = NotificationManagerCompat.getEnabledListenerPackages(activity)
                    // The check runs only when enabling; disabling saves and shows nothing.
                    if (!enabledListeners.contains(activity.packageName)) {
                        val host = target as ToggleOptionsActivity
                        Snackbar
                            .make(
                                host.findViewById<View>(android.R.id.content),
                                host.getString(R.string.snackbar_whitelist_keyboard_autocorrect),
                                Snackbar.LENGTH_SHORT,
                            ).setAction(R.string.action_open_settings) {
                                // The snackbar action opens the notification listener access screen.
                                activity.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
                            }.show()
                    }
                }
            }
            else -> {
                // The adapter's isChecked property is used as a callback that takes the target
                // TagMeta and the new state.
                @Suppress("UNCHECKED_CAST") ((owner as ItemListAdapter).isChecked as (TagMeta, Boolean) -> Unit).invoke(target as TagMeta, isChecked)
            }
        }
    }
}
