/*
 * Checks the cydevex URI round trip: what buildUri writes, parseUri reads back as the same
 * GlobalCommand or ProfileCommand. Short aliases, path forms and query forms map to the same
 * commands, and durations are clamped. Foreign schemes, fragments, unreadable durations and
 * unknown actions parse to null.
 */
package at.solmerel.cydevex.lite.B

import android.net.Uri
import app.support.CydevexUriParser
import app.support.GlobalCommand
import app.support.ProfileCommand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CydevexUriParserTest {
    /**
     * Every case goes through android.net.Uri first, as an NFC record or an intent would deliver
     * it.
     */
    private fun parse(s: String) = CydevexUriParser.parseUri(Uri.parse(s))

    /** What the writer builds reads back as the same command. */
    @Test
    fun builtUrisParseBack() {
        assertEquals(GlobalCommand("toggle"), parse(CydevexUriParser.buildUri("toggle", null)))
        // A profile of one space is written like no profile, so it reads back as a global command.
        assertEquals(GlobalCommand("temp_disable15"), parse(CydevexUriParser.buildUri("temp_disable15", " ")))
        assertEquals(ProfileCommand("Work", "reentry30"), parse(CydevexUriParser.buildUri("reentry30", "Work")))
        // A bare temp action is written with duration=ask and stays bare, so the scan asks.
        assertEquals("cydevex://temp_enable?duration=ask", CydevexUriParser.buildUri("temp_enable", null))
        assertEquals(GlobalCommand("temp_enable"), parse("cydevex://temp_enable?duration=ask"))
    }

    @Test
    fun aliasesFormsAndClamping() {
        // t=te reads as temp_enable and d as the duration; 90000 minutes clamps down to 1440.
        assertEquals(GlobalCommand("temp_enable1440"), parse("cydevex://action?t=te&d=90000"))
        // Zero minutes clamps up to 1, giving temp_disable1.
        assertEquals(GlobalCommand("temp_disable1"), parse("cydevex://temp_disable?minutes=0"))
        // Host "a" with the short type alias di and p for the profile gives a profile command.
        assertEquals(ProfileCommand("Home", "disable"), parse("cydevex://a?type=di&p=Home"))
        assertEquals(GlobalCommand("enable"), parse("cydevex://switch/enable"))
        assertEquals(ProfileCommand("Kids", "toggle"), parse("cydevex://profile/Kids/toggle"))
    }

    @Test
    fun rejectsForeignOrMalformedUris() {
        assertNull(parse("https://toggle"))
        // A fragment makes an otherwise valid command unreadable.
        assertNull(parse("cydevex://toggle#x"))
        assertNull(parse("cydevex://temp_enable?duration=soon"))
        // The action host with both a path segment and a type parameter is refused rather than
        // picking one.
        assertNull(parse("cydevex://action/toggle?type=toggle"))
        // An unknown host yields no command.
        assertNull(parse("cydevex://launch"))
    }
}
