package app.list

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import android.view.View
import kotlin.math.max

class BottomInsetPadder(@JvmField val minPadding: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Bottom padding covers the larger of the two bottom insets, but never drops below minPadding
        val bottomInset = max(insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom, insets.getInsets(WindowInsetsCompat.Type.systemGestures()).bottom)
        // Example: minPadding 24 with bottom insets 0 and 48 gives 48; with both insets 0 it gives
        // 24.
        val padding = max(minPadding, bottomInset)
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, padding)
        return insets
    }
}
