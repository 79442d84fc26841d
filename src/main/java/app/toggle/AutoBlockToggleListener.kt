package app.toggle

import android.widget.CompoundButton
import app.cydevex.util.CydevexHelpers
import at.solmerel.cydevex.lite.feature.picker.AppPickerActivity

/** The picker's "auto-block new apps" box: stores the choice for the picker's profile. */
class AutoBlockToggleListener(private val activity: AppPickerActivity, private val kind: Int) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val profile = activity.profileKey ?: return
        CydevexHelpers.setAutoBlockNewApps(activity, profile, isChecked)
    }
}
