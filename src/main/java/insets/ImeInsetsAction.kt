package insets

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Kind 0 pads [root] by the part of the keyboard that rises above the system bars, so no content sits under it. */
class ImeInsetsAction(private val kind: Int, private val root: View, private val activity: Activity) : () -> Unit {
    override fun invoke() {
        val insets = ViewCompat.getRootWindowInsets(root) ?: return
        val keyboard = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom - insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        root.setPadding(root.paddingLeft, root.paddingTop, root.paddingRight, keyboard.coerceAtLeast(0))
    }
}
