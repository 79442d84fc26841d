// Stand-ins for androidx.fragment internals that fragment runnables reach and that are not public:
// the view-transition end of a special effect, DialogFragment's dismiss runnable state, a fragment's
// content view with its animation state, and FragmentManager's pending-action queue.
package fragments

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup

class ViewTransitionEnd(@JvmField val container: ViewGroup, @JvmField val view: View, @JvmField val effect: Effect)

class Effect {
    var completed = false
        private set

    fun complete() {
        completed = true
    }
}

class DialogHost(@JvmField val dismissListener: DialogInterface.OnDismissListener, @JvmField val dialog: DialogInterface)

open class FragmentBase(@JvmField var contentView: View?) {
    var animationChecks = 0
        private set

    fun animationState(): Any? {
        animationChecks++
        return contentView?.animation
    }
}

class PendingActionQueue {
    private val pending = ArrayList<Runnable>()

    fun enqueue(action: Runnable) {
        pending.add(action)
    }

    fun executePending(allowStateLoss: Boolean): Boolean {
        if (pending.isEmpty()) return false
        val actions = ArrayList(pending)
        pending.clear()
        actions.forEach { it.run() }
        return true
    }
}
