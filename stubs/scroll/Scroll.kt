// Stand-ins for androidx.core's AutoScrollHelper internals (package-private in the library) that
// DispatchTask id 22 (its scroll runnable, merged in by R8) drives.
package scroll

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ListView

class ScrollAnimator(@JvmField val delay: Int, @JvmField val scale: Float) {
    @JvmField var startTime = 0L
    @JvmField var endTime = -1L
    @JvmField var lastTime = 0L
    @JvmField var velocity = 0f

    /** Ramp-up from 0 to 1 over the first 500 ms after start. */
    fun interpolate(now: Long): Float =
        AccelerateInterpolator().getInterpolation(((now - startTime) / 500f).coerceIn(0f, 1f))
}

class ScrollHolder(@JvmField val view: View, @JvmField val recycler: ListView, @JvmField val scroller: ScrollAnimator) {
    @JvmField var running = false
    @JvmField var needsStart = true
    @JvmField var needsCancel = false

    fun canContinue(): Boolean = recycler.canScrollList(1) || recycler.canScrollList(-1)
}
