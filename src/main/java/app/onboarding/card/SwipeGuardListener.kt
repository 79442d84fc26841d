package app.onboarding.card

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity
import model.BadgeType

/**
 * Keeps the pager from being swiped forward past a required page whose step is not done yet;
 * swiping back and the buttons stay free.
 */
class SwipeGuardListener(private val touchSlop: Int, private val activity: OnboardingActivity) : RecyclerView.OnItemTouchListener {
    private var downX = 0f

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = e.x
            MotionEvent.ACTION_MOVE -> {
                val forward = downX - e.x > touchSlop
                val page = activity.pages.getOrNull(activity.currentPageIndex()) ?: return false
                if (forward && page.badge == BadgeType.REQUIRED && page.check?.invoke(activity) == false) {
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
