/*
 * Handles a pick in a detail-mode choice dialog. It stores the chosen mode in default preferences,
 * refreshes the status notification and the activity's status views, then closes the dialog.
 */
package app.handlers

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager

import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity

import com.google.android.material.switchmaterial.SwitchMaterial

import app.cydevex.support.CydevexHelpers

class ModeSelectListener(
    private val activity: ToggleOptionsActivity,
    private val modeValues: Array<String>,
    private val switchView: SwitchMaterial,
    private val statusText: TextView,
    private val disabledDetailView: View,
    private val enabledDetailView: View
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // which is the tapped item's index, so modeValues must list the modes in the same order as
        // the dialog's items.
        val selectedMode = modeValues[which]
        // Unknown values fall back to the full detail mode
        val mode = when {
            selectedMode == "app_count" -> "app_count"
            selectedMode == "full" -> "full"
            selectedMode == "active_time" -> "active_time"
            selectedMode == "status_only" -> "status_only"
            else -> "full"
        }

        // apply() updates the in-memory preferences at once, so later reads of this key through
        // the default preferences already see the new mode.
        PreferenceManager.getDefaultSharedPreferences(activity)
            .edit()
            .putString(
                "pref_persistent_status_notification_detail_mode",
                mode
            )
            .apply()

        CydevexHelpers.updateStatusNotification(activity)
        ToggleOptionsActivity.updateStatusViews(
            switchView,
            statusText,
            activity,
            disabledDetailView,
            enabledDetailView
        )
        dialog.dismiss()
    }
}
