/*
 * Turns the status notification on or off from a switch, after checking that the app may post
 * notifications. If it may not, the switch is put back off and the user either gets the permission
 * prompt or sees a toast. When the change is allowed, the stored setting is updated and the
 * related views are redrawn through updateNotificationViews.
 */
package app.handlers

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.cydevex.support.CydevexHelpers as StatusNotifications
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity
import com.google.android.material.switchmaterial.SwitchMaterial

class NotificationToggleListener(
    private val activity: ToggleOptionsActivity,
    private val permissionLauncher: ActivityResultLauncher<String>,
    private val toggle: SwitchMaterial,
    private val statusText: TextView,
    private val detailsView: View,
    private val footerView: View,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (activity.isUpdatingToggles) return
        if (isChecked &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // The flag makes the re-entrant call caused by unchecking the switch return at the top
            // instead of being handled again.
            activity.isUpdatingToggles = true
            button.isChecked = false
            activity.isUpdatingToggles = false
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS, null)
            return
        }
        // Covers versions before TIRAMISU, and also a granted permission while notifications are
        // still blocked for the app.
        if (isChecked && !NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            activity.isUpdatingToggles = true
            button.isChecked = false
            activity.isUpdatingToggles = false
            Toast.makeText(activity, R.string.toast_notifications_not_allowed, Toast.LENGTH_LONG).show()
            return
        }
        // Reached when unchecking, or when checking with notifications allowed.
        StatusNotifications.setStatusNotificationEnabled(activity, isChecked)
        ToggleOptionsActivity.updateNotificationViews(
            toggle,
            statusText,
            activity,
            detailsView,
            footerView,
        )
    }
}
