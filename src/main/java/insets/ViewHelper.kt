package insets

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/** Keeps a top bar clear of the status bar and a bottom view clear of the navigation bar. */
object ViewHelper {
    @JvmStatic
    fun applyInsets(topView: View, bottomView: View?) {
        val top = topView.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(topView) { v, insets ->
            v.updatePadding(top = top + insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
            insets
        }
        if (bottomView != null) {
            val bottom = bottomView.paddingBottom
            ViewCompat.setOnApplyWindowInsetsListener(bottomView) { v, insets ->
                v.updatePadding(bottom = bottom + insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom)
                insets
            }
        }
    }
}
