/*
 * Checks three states of the FAQ screen's single adapter list. At rest it shows section summaries
 * (StatsLambda). While the search field has text it shows question rows (FaqQuestion) led by a
 * header (ChartSegment). After a summary is tapped it shows one section. rows() lays out the
 * recycler and reads the adapter's items, so each assertion sees the list as it stands after the
 * last input.
 */
package at.solmerel.cydevex.lite.F2

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.faq.FaqActivity
import faqlist.AppViewHolder
import faqlist.ChartSegment
import faqlist.FaqQuestion
import faqlist.StatsLambda
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaqTest {
    private fun rows(activity: FaqActivity): List<Any> {
        val recycler = activity.findViewById<RecyclerView>(R.id.faqRecycler)
        // A fixed layout box lets the recycler bind rows without a real window.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        return (recycler.adapter as AppViewHolder).items
    }

    /** Overview of sections; a search shows matching questions under their headers; a section opens alone. */
    @Test
    fun searchAndOpenSection() {
        val activity = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        val overview = rows(activity)
        assertTrue(overview.isNotEmpty() && overview.all { it is StatsLambda })
        val first = overview.first() as StatsLambda
        assertEquals(activity.getString(R.string.faq_section_getting_started), first.title)

        activity.searchInput.setText("widget")
        val hits = rows(activity)
        assertTrue(hits.first() is ChartSegment)
        val questions = hits.filterIsInstance<FaqQuestion>()
        assertTrue(questions.isNotEmpty())
        // A match ignores case and may come from either the question or the answer.
        assertTrue(questions.all { (it.question + it.answer).lowercase().contains("widget") })

        activity.searchInput.setText("no such words here")
        assertTrue(activity.findViewById<android.view.View>(R.id.faqEmptyState).isShown)

        // Tapping a section summary shows only that section.
        activity.searchInput.setText("")
        // Laying out again creates a view holder for position 0, the first summary; without one,
        // the !! fails.
        val recycler = activity.findViewById<RecyclerView>(R.id.faqRecycler)
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val section = rows(activity)
        assertEquals(first.title, (section.first() as ChartSegment).title)
        // The summary's count must equal the number of question rows shown for its section.
        assertEquals(first.count, section.count { it is FaqQuestion })
        assertEquals(first.title, activity.toolbar.title)

        // Up goes back to the overview rather than leaving.
        (0 until activity.toolbar.childCount).map { activity.toolbar.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()
        assertFalse(activity.isFinishing)
        assertTrue(rows(activity).all { it is StatsLambda })
    }
}
