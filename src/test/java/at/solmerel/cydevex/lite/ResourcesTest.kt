package at.solmerel.cydevex.lite

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.usage2.AppUsageViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    /** The usage row's holder finds its views by the numeric ids the code carries, in the app's theme. */
    @Test
    fun usageRowBindsByNumericIds() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_CydevexLite)
        val row = LayoutInflater.from(context).inflate(R.layout.item_app_usage, FrameLayout(context), false)
        val holder = AppUsageViewHolder(row)
        assertNotNull(holder.iconView)
        assertNotNull(holder.titleView)
        assertNotNull(holder.attemptsChip)
        assertEquals(0x7f0a0236, holder.titleView.id)
        // The attr pinned at 0x7f040123 is the theme colour the dialogs read for titles.
        val value = android.util.TypedValue()
        assertEquals(true, context.theme.resolveAttribute(0x7f040123, value, true))
    }
}
