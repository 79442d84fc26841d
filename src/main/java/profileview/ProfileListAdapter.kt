/*
 * Shows each profile name in a two-line list row, with the second line marking the active profile.
 */
package profileview

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.cydevex.util.CydevexHelpers
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.profiles.ManageProfilesActivity

/** The profile list: one row a profile, the active one marked. */
class ProfileListAdapter(
    private val activity: ManageProfilesActivity,
    private val names: List<String>,
) : ArrayAdapter<String>(activity, android.R.layout.simple_list_item_2, android.R.id.text1, names) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The parent inflates or reuses the row; only its two texts are set here.
        val view = super.getView(position, convertView, parent)
        val name = names[position]
        view.findViewById<TextView>(android.R.id.text1).text = name
        // The current profile is read for every row, so the mark follows a change once the list
        // redraws; other rows get an empty line.
        view.findViewById<TextView>(android.R.id.text2).text =
            if (name == CydevexHelpers.getCurrentProfile(activity)) activity.getString(R.string.title_currently_active_profile) else ""
        return view
    }
}
