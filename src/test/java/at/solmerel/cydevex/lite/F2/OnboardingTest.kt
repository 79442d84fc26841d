/*
 * Drives OnboardingActivity through its pages using the Next button, back presses, direct goToPage
 * jumps and lifecycle pauses. Each test checks the protection switch, the stored
 * onboarding_version and where the activity goes next. A plain launch is a first run; the
 * extra_force_onboarding extra makes it a re-run from Settings, which turns protection off while
 * open and decides on leaving whether to turn it back on. Idling the main looper after each step
 * runs the posted page changes before the assertions.
 */
package at.solmerel.cydevex.lite.F2

import android.content.Context
import android.os.Looper
import app.cydevex.mode.SwitchModeManager
import app.cydevex.util.CydevexHelpers
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity
import at.solmerel.cydevex.lite.ui.MainActivity
import com.google.android.material.button.MaterialButton
import model.PageType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Next walks every page; finishing without apps asks for them, with apps it turns protection
     * on, stores onboarding_version 200 and opens the home screen.
     */
    @Test
    fun walkToTheEnd() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val next = activity.findViewById<MaterialButton>(R.id.btnNext)
        assertEquals(PageType.START, activity.pages[activity.currentPageIndex()].type)
        // Each click moves one page, so lastIndex clicks go from the first page to the last; with
        // five pages, four clicks reach index 4.
        repeat(activity.pages.lastIndex) { next.performClick(); idle() }
        assertEquals(PageType.REVIEW, activity.pages[activity.currentPageIndex()].type)
        // Reaching the review page alone must not turn protection on; only finishing does.
        assertFalse(SwitchModeManager.isSwitchEnabled(activity))

        next.performClick()
        idle()
        // With no blocked apps yet, finishing shows a dialog and keeps the activity open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.isFinishing)

        // Saving one blocked app to the current profile is enough for the next click to finish.
        val profile = CydevexHelpers.getCurrentProfile(activity)!!
        CydevexHelpers.saveBlockedApps(activity, profile, setOf("com.example.game"))
        next.performClick()
        idle()
        val prefs = activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        assertTrue(prefs.getInt("onboarding_version", 0) >= 200)
        assertTrue(SwitchModeManager.isSwitchEnabled(activity))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    /** A re-run from Settings puts back the earlier off state and keeps the stored flags. */
    @Test
    fun rerunRestoresState() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val prefs = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        // A stored version plus a blocked app would let a finish turn protection on, so the off
        // result below comes from restoring the state the re-run started from.
        prefs.edit().putInt("onboarding_version", 200).commit()
        CydevexHelpers.saveBlockedApps(context, CydevexHelpers.getCurrentProfile(context)!!, setOf("com.example.game"))
        val intent = android.content.Intent(context, OnboardingActivity::class.java).putExtra("extra_force_onboarding", true)
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        // Jumping straight to the last page puts the next click on the finishing step.
        activity.goToPage(activity.pages.lastIndex, animate = false)
        activity.findViewById<MaterialButton>(R.id.btnNext).performClick()
        idle()
        assertFalse(SwitchModeManager.isSwitchEnabled(activity))
        assertTrue(activity.isFinishing)
    }

    /** Back on the first page leaves a re-run from Settings with protection back on; a first run stays. */
    @Test
    fun backLeavesOnlyARerun() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val firstRun = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        firstRun.onBackPressedDispatcher.onBackPressed()
        assertFalse(firstRun.isFinishing)

        SwitchModeManager.setEnabled(context, true, true)
        val intent = android.content.Intent(context, OnboardingActivity::class.java).putExtra("extra_force_onboarding", true)
        val rerun = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        // Opening the re-run already turns protection off, so the back press must turn it on
        // again.
        assertFalse(SwitchModeManager.isSwitchEnabled(rerun))
        rerun.onBackPressedDispatcher.onBackPressed()
        assertTrue(rerun.isFinishing)
        assertTrue(SwitchModeManager.isSwitchEnabled(rerun))
    }

    /** A required permission page moves on by itself once its access is granted in system settings. */
    @Test
    fun grantedPermissionPageSkipsForward() {
        val appOps = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.app.AppOpsManager::class.java))
        fun usageAccess(mode: Int) = appOps.setMode(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), "at.solmerel.cydevex.lite", mode)
        usageAccess(android.app.AppOpsManager.MODE_IGNORED)
        val controller = Robolectric.buildActivity(OnboardingActivity::class.java).setup()
        val activity = controller.get()
        activity.goToPage(1, animate = false)
        // The pause and resume give the activity a fresh resume in which to check access again;
        // with access still ignored, the page stays at 1.
        controller.pause().resume(); idle()
        assertEquals(1, activity.currentPageIndex())
        usageAccess(android.app.AppOpsManager.MODE_ALLOWED)
        controller.pause().resume(); idle()
        // Once usage access is allowed, the same resume moves on to page 2.
        assertEquals(2, activity.currentPageIndex())
    }
}
