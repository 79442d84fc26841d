/*
 * Finishes the status row fade-out: once the animation ends, the row leaves the layout, its alpha
 * is reset to 1 so the next show starts opaque, and the status text takes the given colour.
 */
package app.support

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import at.solmerel.cydevex.lite.nfc.NfcWriterActivity

class StatusRowHideListener(
    private val activity: NfcWriterActivity,
    private val color: Int
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        activity.statusRow.visibility = View.GONE
        activity.statusRow.alpha = 1f
        activity.tvStatus.setTextColor(color)
    }
}
