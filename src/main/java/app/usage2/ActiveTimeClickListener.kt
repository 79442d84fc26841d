/*
 * Maps a click to one of three actions on the activity, picked by the kind code fixed at
 * construction.
 */
package app.usage2

import android.view.View
import at.solmerel.cydevex.lite.feature.usage.ActiveTimeActivity

class ActiveTimeClickListener(
    private val activity: ActiveTimeActivity,
    private val kind: Int
) : View.OnClickListener {

    /**
     * Kind 2, like any value other than 0 or 1, takes the refresh branch.
     */
    constructor(activity: ActiveTimeActivity) : this(activity, 2)

    override fun onClick(v: View) {
        when (kind) {
            0 -> activity.getController().reload()
            1 -> {
                // The custom range is cleared before today is selected.
                activity.customStart = null
                activity.customEnd = null
                activity.selectPeriod(activity.chipToday.id, ActiveTimePeriod.TODAY)
            }

            else -> activity.refresh()
        }
    }
}
