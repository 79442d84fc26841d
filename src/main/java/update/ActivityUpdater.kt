/*
 * Walks the activity's whole view tree from the window's decor view at the time of the call,
 * giving every MaterialToolbar the primary colour as background and every MaterialButton without a
 * stroke the primary tint list. Views added afterwards are not coloured.
 */
package update

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import theming.ThemeColors

/** Colours the toolbars and filled buttons of an activity with the custom accent colour. */
object ActivityUpdater {
    @JvmStatic
    fun update(activity: Activity) {
        val color = ThemeColors.primaryColor(activity)
        fun walk(view: View) {
            when (view) {
                is MaterialToolbar -> view.setBackgroundColor(color)
                is MaterialButton -> if (view.strokeWidth == 0) view.backgroundTintList = ThemeColors.getPrimaryTintList(activity)
            }
            // A toolbar is itself a ViewGroup, so its children are walked as well.
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
    }
}
