/*
 * Shrinks a view slightly on touch down and restores it on up or cancel. It records the down
 * position in shared Ref holders so it can tell a tap from a drag. Every event returns false, so
 * the view's own touch handling still runs.
 */
package app.list

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class TouchScaleListener(
    @JvmField val downX: Ref.FloatRef,
    @JvmField val downY: Ref.FloatRef,
    @JvmField val touchSlop: Int,
) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX.element = event.x
                downY.element = event.y
                // A scale of 0.985 shrinks, for example, a 400 px wide view by 6 px.
                v.animate().scaleX(0.985f).scaleY(0.985f).setDuration(80L).start()
            }
            MotionEvent.ACTION_UP -> {
                v.animate().scaleX(1f).scaleY(1f).setDuration(120L).start()
                val dx = abs(event.x - downX.element)
                val dy = abs(event.y - downY.element)
                // Movement beyond the slop is not treated as a tap
                if (dx > touchSlop || dy > touchSlop) return false
                if (!v.hasOnClickListeners()) {
                    v.performClick()
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                v.animate().scaleX(1f).scaleY(1f).setDuration(120L).start()
            }
        }
        return false
    }

}
