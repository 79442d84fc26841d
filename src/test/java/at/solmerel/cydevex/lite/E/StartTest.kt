package at.solmerel.cydevex.lite.E

import android.content.Context
import android.widget.TextView
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.app.CydevexLiteApp
import at.solmerel.cydevex.lite.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Application starts, and the launcher opens onboarding first, the home screen after it. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun firstRunOpensOnboarding() {
        assertTrue(app is CydevexLiteApp)
        val activity = launch()
        assertTrue(activity.isFinishing)
        assertEquals(
            "at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity",
            shadowOf(activity).nextStartedActivity.component!!.className,
        )
    }

    @Test
    fun afterOnboardingTheHomeScreenShows() {
        app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit().putInt("onboarding_version", 200).commit()
        val activity = launch()
        assertTrue(!activity.isFinishing)
        assertEquals(app.getString(R.string.status_off_title), activity.findViewById<TextView>(R.id.tvStatusTitle).text.toString())
    }
}
