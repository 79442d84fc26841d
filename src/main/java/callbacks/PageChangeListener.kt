package callbacks

import androidx.viewpager2.widget.ViewPager2
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity

/** Keeps the onboarding's page index, button label and page dots in step with the pager. */
class PageChangeListener(private val activity: OnboardingActivity) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        activity.currentPage = position
        activity.updateNavigation(position)
    }
}
