package profileview

import android.view.View
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.profiles.ManageProfilesActivity

/** kind 0: the toolbar's Up button closes the screen; 1: the add button asks for a new profile's name. */
class ActivityClickListener(private val activity: ManageProfilesActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> activity.finish()
            else -> activity.showProfileDialog(
                activity.getString(R.string.layout_add_profile),
                activity.getString(R.string.add),
                "",
            ) { name -> activity.createProfile(name) }
        }
    }
}
