/*
 * Runs one of several deferred actions, picked by a type code, with a single integer whose meaning
 * depends on the branch: a text colour for the status row fade, an icon size, a value for the side
 * sheet behavior, a target id to release, or the current onboarding page. Each branch casts the
 * stored target to the type it needs.
 */
package app.support

import android.animation.ObjectAnimator
import android.view.View
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity
import at.solmerel.cydevex.lite.nfc.NfcWriterActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.sidesheet.p
import com.google.android.material.sidesheet.z

class ActionRunnable(
    private val target: Any,
    private val value: Int,
    private val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                val activity = target as NfcWriterActivity
                // The status row fades from opaque to transparent over 300 ms; when it ends, the
                // listener hides the row and applies value as the status text colour.
                ObjectAnimator.ofFloat(activity.statusRow, "alpha", 1f, 0f).apply {
                    duration = 300
                    start()
                    addListener(StatusRowHideListener(activity, value))
                }
            }
            1 -> {
                val callback = target as I.b_2
                callback.h(value)
            }
            2 -> {
                val btn = target as MaterialButton
                btn.setIconSize(value)
            }
            3 -> {
                val behavior = target as SideSheetBehavior<*>
                // When behavior.p holds no view, the action returns without doing anything.
                val v = behavior.p?.get() as View? ?: return
                behavior.z(v, value, false)
            }
            4 -> {
                val store = target as j4.f_2
                val targetId = value

                // The data for targetId is read first; each key from store.h.r(targetId) is passed
                // on, then the data is written back with a new sequence number, removed from
                // store.j, and its request removed from store.k.
                val targetData = store.j.get(targetId) as app.runner.TargetData?
                L1.a_2.v(
                    targetData != null,
                    "Tried to release nonexistent target: %s",
                    targetId
                )

                // Release target mapping
                for (key in store.h.r(targetId)) {
                    store.a.f().b(key as model.DocumentKey)
                }
                val delegate = store.a.f()
                val updated = targetData!!.withSequenceNumber(delegate.a())
                delegate.a.c.e(updated)
                store.j.remove(targetId)

                val requestId = targetData.target
                store.k.remove(requestId)
            }
            else -> {
                val activity = target as OnboardingActivity
                // Moves onboarding to the page after the one whose index was passed in.
                activity.goToPage(value + 1, true)
            }
        }
    }
}
