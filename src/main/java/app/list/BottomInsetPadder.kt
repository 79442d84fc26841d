package app.list

import androidx.core.view.OnApplyWindowInsetsListener as InsetsListener
import androidx.core.view.WindowInsetsCompat as WindowInsetsState
import android.view.View
import kotlin.math.max

class BottomInsetPadder(@JvmField val minPadding: Int) : InsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsState): WindowInsetsState {
        val impl = insets
        // Bottom padding covers the larger of the two bottom insets, but never drops below minPadding
        val bottomInset = max(impl.getInsets(2).bottom, impl.getInsets(16).bottom)
        // Example: minPadding 24 with bottom insets 0 and 48 gives 48; with both insets 0 it gives
        // 24.
        val padding = max(minPadding, bottomInset)
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, padding)
        return insets
    }
}
