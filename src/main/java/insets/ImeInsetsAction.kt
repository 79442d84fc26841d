package insets

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Kind 0 pads [root] by the keyboard and system-bar insets so no content sits under them. */
class ImeInsetsAction(private val kind: Int, private val root: View, private val activity: Activity) : () -> Unit {
    override fun invoke() {
        val insets = ViewCompat.getRootWindowInsets(root) ?: return
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
        root.setPadding(root.paddingLeft, root.paddingTop, root.paddingRight, bars.bottom)
    }
}
