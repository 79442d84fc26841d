/*
 * Handles clicks on the launches screen, with the behaviour chosen by the action code passed in at
 * construction. Code 0 reloads through the activity's loader, code 1 resets the range to today and
 * reloads, and code 2 opens the system usage-access settings. Any other code opens a filter dialog
 * for profile scope, sort field and system apps. The dialog works on local copies of the
 * selections and writes them to the activity only when OK is pressed, then saves state and
 * rebuilds the rows; Cancel discards them.
 */
package app.usage2

import app.list.TextArrayAdapter
import android.content.Intent
import android.content.res.ColorStateList
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import app.cydevex.support.CydevexHelpers
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.usage.AppLaunchesActivity
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import theme.accentColor

class AppLaunchesClickListener(
    private val activity: AppLaunchesActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val activity = activity
        when (action) {
            0 -> activity.loader().reload()
            1 -> {
                // Both custom bounds are cleared together with switching to TODAY, so no earlier
                // custom range stays stored on the activity.
                activity.customFrom = null
                activity.customTo = null
                activity.datePeriod = DatePeriod.TODAY
                activity.reloadData()
            }
            2 -> {
                activity.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            }
            else -> {
                // Filter launches by profile and sort order
                val profiles = listOf(
                    ProfileScope.ALL to activity.getString(R.string.profile_all),
                    ProfileScope.CURRENT_PROFILE to activity.getString(R.string.profile_current)
                )
                val sorts = listOf(
                    SortField.LAUNCHES to activity.getString(R.string.sort_launches),
                    SortField.TIME to activity.getString(R.string.sort_time),
                    SortField.NAME to activity.getString(R.string.sort_name)
                )
                // The throwaway FrameLayout with attachToRoot false lets the root's layout
                // parameters resolve without attaching the view; the dialog attaches it through
                // setView.
                val layout = activity.layoutInflater.inflate(R.layout.dialog_app_filters, FrameLayout(activity), false)
                val profileView = layout.findViewById<MaterialAutoCompleteTextView>(R.id.profile_filter)
                val sortView = layout.findViewById<MaterialAutoCompleteTextView>(R.id.sort_filter)
                val systemCheck = layout.findViewById<CheckBox>(R.id.system_apps_check)
                layout.findViewById<TextView>(R.id.header).text = activity.getString(R.string.filter_launches)
                // Local copies let the dropdowns change the selection freely without touching the
                // activity until OK.
                var selectedProfile = activity.profileScope
                var selectedSort = activity.sortField

                profileView.setAdapter(TextArrayAdapter(activity, ArrayList(profiles.map { it.second })))
                // This shows the label paired with the current scope, and passing false stops the
                // dropdown from filtering its list on this text.
                profileView.setText(profiles.first { it.first == activity.profileScope }.second, false)
                // The position maps back into profiles because the adapter was built from that
                // same list in the same order; the sort dropdown relies on the same pairing.
                profileView.setOnItemClickListener { _, _, position, _ -> selectedProfile = profiles[position].first }
                profileView.setOnClickListener(DropdownClickListener(profileView, 4))

                sortView.setAdapter(TextArrayAdapter(activity, ArrayList(sorts.map { it.second })))
                sortView.setText(sorts.first { it.first == activity.sortField }.second, false)
                sortView.setOnItemClickListener { _, _, position, _ -> selectedSort = sorts[position].first }
                sortView.setOnClickListener(DropdownClickListener(sortView, 5))

                systemCheck.text = activity.getString(R.string.show_system_apps)
                systemCheck.isChecked = activity.showSystemApps
                systemCheck.visibility = View.VISIBLE
                systemCheck.buttonTintList = ColorStateList.valueOf(activity.accentColor())
                CydevexHelpers.showStyledDialog(MaterialAlertDialogBuilder(activity).apply {
                    setTitle(R.string.show_launches_for)
                    setView(layout)
                    setNegativeButton(android.R.string.cancel, null)
                    // The order matters: the fields are set first, so saveState stores the new
                    // choices and buildRows renders with them.
                    setPositiveButton(android.R.string.ok) { _, _ ->
                        activity.profileScope = selectedProfile
                        activity.sortField = selectedSort
                        activity.showSystemApps = systemCheck.isChecked
                        activity.saveState()
                        activity.buildRows()
                    }
                })
            }
        }
    }
}
