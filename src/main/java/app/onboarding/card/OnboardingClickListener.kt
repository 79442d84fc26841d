package app.onboarding.card

import android.view.View
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity

/**
 * kind 0: the skip button jumps to the last (review) page. kind 1: the next button goes one page
 * on, and on the last page finishes onboarding.
 */
class OnboardingClickListener(private val kind: Int, private val activity: OnboardingActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val index = activity.currentPageIndex()
        when (kind) {
            0 -> activity.goToPage(activity.pages.lastIndex, animate = true)
            else -> if (index >= activity.pages.lastIndex) {
                activity.completeOnboarding()
            } else {
                activity.goToPage(index + 1, animate = true)
            }
        }
    }
}
