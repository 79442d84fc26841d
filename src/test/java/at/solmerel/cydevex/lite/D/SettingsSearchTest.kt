/*
 * One Robolectric test feeds SuggestionAdapter two settings rows and runs its filter. The filter
 * must keep only rows whose text holds every typed word, ignoring case. A helper waits for the
 * asynchronous filter and then reads the titles the adapter holds.
 */
package at.solmerel.cydevex.lite.D

import app.handlers.SettingsRowItem
import app.search.SuggestionAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SettingsSearchTest {
    @Test
    fun suggestionsHoldEveryTypedWordInAnyCase() {
        val rows = listOf(
            SettingsRowItem("Appearance", "Appearance theme accent color language") {},
            SettingsRowItem("Keys & codes", "Keys & codes NFC tags keys codes") {},
        )
        val adapter = SuggestionAdapter(rows, RuntimeEnvironment.getApplication())
        // Both words, "nfc" and "tags", appear in the second row's text in another case, so only
        // that row matches.
        assertEquals(listOf("Keys & codes"), filter(adapter, "nfc TAGS"))
        // "theme" is only in the first row and "nfc" only in the second, so no row holds both and
        // the result is empty.
        assertEquals(emptyList<String>(), filter(adapter, "theme nfc"))
    }

    /** The filter works on its own thread and publishes on the main looper. */
    private fun filter(adapter: SuggestionAdapter, text: String): List<String> {
        // The listener sets this once results are published, which ends the waiting below.
        var done = false
        adapter.filter.filter(text) { done = true }
        // Waits at most 400 × 5 ms, about two seconds, idling the main looper so published results
        // are delivered; once done, the remaining rounds do nothing.
        repeat(400) {
            if (!done) {
                Thread.sleep(5)
                ShadowLooper.idleMainLooper()
            }
        }
        return (0 until adapter.count).map { adapter.getItem(it)!!.title }
    }
}
