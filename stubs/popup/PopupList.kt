// Stand-in for AppCompat's ListPopupWindow internals (its popup window, handler and resize
// runnable are not public), reached by app.tint.ScrollListener's library branch.
package popup

import android.os.Handler
import android.os.Looper
import android.widget.PopupWindow

class PopupList(@JvmField val popup: PopupWindow) {
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val resizeRunnable = PopupResizer(this)
}

/** Re-measures the popup while its list scrolls. */
class PopupResizer(private val list: PopupList) : Runnable {
    override fun run() {
        if (list.popup.isShowing) list.popup.update()
    }
}
