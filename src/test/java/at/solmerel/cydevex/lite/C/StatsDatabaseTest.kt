/*
 * Checks the round trip of usage statistics through UsageRepository's archive: sessions are saved
 * directly, and statistics keys are read from the cydevex_prefs file. The test then queries and
 * exports them, and restores a gzipped, Base64 backup archive over them. Each test first waits for
 * startup work and afterwards pairs beginWipe with endWipe. The restore needs a set order of
 * calls: prepareSync, a manual pendingOps increment, pauseSync, then finishSync with the chunks
 * and a second pauseSync. Only after that are the counters and the snapshot read.
 */
package at.solmerel.cydevex.lite.C

import android.content.Context
import app.statistics.ArchivedSession
import app.statistics.UsageQueryTask
import app.statistics.UsageRepository
import app.usage2.StatsArchiveSync
import org.json.JSONArray
import org.json.JSONObject
import at.solmerel.cydevex.lite.F1.awaitStartupWork
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class StatsDatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The same file name heads each backup row below, both in its "file/key" id and in its second
     * column.
     */
    private val prefs = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)

    @Before
    fun awaitStartup() = awaitStartupWork()

    @After
    fun close() = UsageRepository.beginWipe(context).also { UsageRepository.endWipe(context) }

    /** Counters and sessions go into the Room archive, come out of it, and survive a restore. */
    @Test
    fun archivesAndRestores() {
        UsageRepository.initialize(context)
        UsageRepository.saveSessions(context, listOf(ArchivedSession("com.example.mail", 1_000L, 5_000L), ArchivedSession("com.example.maps", 6_000L, 9_000L)))
        // One statistics counter beside one setting; the export at 116 is expected to carry the
        // counter but not pref_theme.
        prefs.edit().putLong("usage_day_20261216_com.example.mail", 4_000L).putString("pref_theme", "dark").commit()
        // Session keys end in their start time and hold "start:end"; the query over 0 to 1,000 ms
        // is expected to return starts 100 and 300.
        prefs.edit().putString("screen_unlock_sessions_100", "100:200").putString("screen_unlock_sessions_300", "300:400").commit()
        StatsArchiveSync.archiveNow(context)
        UsageRepository.runSync { }

        @Suppress("UNCHECKED_CAST")
        val mail = UsageRepository.runQuery(UsageQueryTask("com.example.mail", 0L, 10_000L)) as List<ArchivedSession>
        assertEquals(listOf(ArchivedSession("com.example.mail", 1_000L, 5_000L)), mail)
        assertEquals(listOf(100L, 300L), UsageRepository.querySessions(0L, 1_000L).map { it.startMs })

        val snapshot = UsageRepository.query { it.exportSnapshot() }
        // Only statistics keys are mirrored, not settings.
        assertEquals(listOf("screen_unlock_sessions_100", "screen_unlock_sessions_300", "usage_day_20261216_com.example.mail"), snapshot.values.map { it.prefKey })
        // Four sessions: the two saved at 103 plus the two unlock sessions mirrored from 105.
        assertEquals(4, snapshot.sessions.size)
        // Stored metadata rows go into the export, beside its schema and time.
        assertEquals(listOf("shared_preferences_migration_version", "schema", "exported_at_ms"), snapshot.metadata.map { it.key })

        // A backup's archive, as the backup writes it, replaces the database and its counters.
        val archive = JSONObject()
            .put("v", JSONArray().put(JSONArray(listOf("cydevex_prefs/usage_day_20261201_com.example.mail", "cydevex_prefs", "usage_day_20261201_com.example.mail", "long", 7_000L, JSONObject.NULL, JSONObject.NULL, 1L))))
            .put("s", JSONArray()).put("e", JSONArray()).put("m", JSONArray())
        // use closes the GZIPOutputStream, which writes the gzip trailer before the bytes are
        // taken at 130.
        val zipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(archive.toString().toByteArray()) } }
        UsageRepository.prepareSync(context)
        UsageRepository.pendingOps.incrementAndGet()
        UsageRepository.pauseSync(context)
        // Prefs are emptied first, so the 7,000 read at 133 can only come from the restored
        // archive.
        prefs.edit().clear().commit()
        // The archive goes in as a list of Base64 chunks, here a single one.
        UsageRepository.finishSync(context, mapOf("chunks" to listOf(Base64.getEncoder().encodeToString(zipped.toByteArray()))), true)
        UsageRepository.pauseSync(context)

        assertEquals(7_000L, prefs.getLong("usage_day_20261201_com.example.mail", 0L))
        val restored = UsageRepository.query { it.exportSnapshot() }
        // The restore replaces rather than merges: the keys from 104 and 105 are gone, and the
        // archive's empty "s" array leaves no sessions.
        assertEquals(listOf("usage_day_20261201_com.example.mail"), restored.values.map { it.prefKey })
        assertEquals(0, restored.sessions.size)
    }
}
