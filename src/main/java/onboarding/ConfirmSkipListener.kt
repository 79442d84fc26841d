package onboarding

import android.content.DialogInterface
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity

/** The "choose apps" button of the finish dialog: goes back to the given page. */
class ConfirmSkipListener(private val pageIndex: Int, private val activity: OnboardingActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.goToPage(pageIndex, animate = true)
    }
}
