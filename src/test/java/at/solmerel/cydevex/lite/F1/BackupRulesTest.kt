package at.solmerel.cydevex.lite.F1

import android.content.Context
import android.os.Looper
import app.backup.BackupManager
import app.backup.CloudBackupMeta
import app.backup.CloudSyncRuntime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackupRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val cydevex get() = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun awaitStartup() = awaitStartupWork()

    @After
    fun tearDown() = resetUsageRepository(context)

    /** Per-profile usage limits come back under the "pr" (profile) and "p" (package) names. */
    @Test
    fun restoresUsageLimitsByProfileAndPackage() {
        BackupManager.restore(
            context,
            mapOf(
                "cydevex_prefs" to emptyMap<String, Any?>(),
                "stats" to mapOf("usage_limit_min" to listOf(mapOf("pr" to "work", "p" to "com.example.game", "v" to 45L))),
                "partial_backup" to true,
            ),
        )
        assertEquals(45, cydevex.getInt("usage_limit_min__work__com.example.game", 0))
    }

    /** A backup never carries or grants premium: the entitlement is left as Play reported it. */
    @Test
    fun restoreNeverGrantsPremium() {
        BackupManager.restore(context, mapOf("cydevex_prefs" to mapOf("premium_from_play" to true, "pref_x" to "y")))
        assertFalse(cydevex.getBoolean("premium_from_play", false))
        assertEquals("y", cydevex.getString("pref_x", null))
    }

    /** The list holds the backup kept on the user document too, newest first, cut to the limit. */
    @Test
    fun listIncludesRootBackupNewestFirst() {
        signInWithDeviceAccount(context)
        val user = CloudSyncRuntime.userDocument()!!
        user.set(mapOf("prefs" to emptyMap<String, Any?>(), "created_at" to 20L))
        user.collection("backups").document("a").set(mapOf("prefs" to emptyMap<String, Any?>(), "created_at" to 10L))
        user.collection("backups").document("b").set(mapOf("prefs" to emptyMap<String, Any?>(), "created_at" to 30L))
        var listed: List<CloudBackupMeta>? = null
        BackupManager.fetchBackups(context, 2L) { _, _, list -> listed = list }
        idle()
        assertEquals(listOf("b", "__root_document__"), listed!!.map { it.id })
    }

    /** A backup whose statistics chunks are incomplete is not restored. */
    @Test
    fun missingStatisticsChunkFailsTheRestore() {
        signInWithDeviceAccount(context)
        val backup = CloudSyncRuntime.userDocument()!!.collection("backups").document("x")
        backup.set(mapOf("prefs" to mapOf("pref_language" to "de"), "created_at" to 1L, "stats_chunk_count" to 2L))
        backup.collection("stats_chunks").document("000000").set(mapOf("index" to 0L, "data" to "{}"))
        var result: Boolean? = null
        BackupManager.restoreBackup(context, "x") { ok, _ -> result = ok }
        idle()
        assertEquals(false, result)
    }
}
