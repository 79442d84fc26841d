package navigation

import android.app.Activity
import androidx.activity.OnBackPressedCallback

/** Back on the lock screen (kind 2) leaves the app instead of revealing the screen below. */
class BackPressCallback(private val activity: Activity, private val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.moveTaskToBack(true)
    }
}
