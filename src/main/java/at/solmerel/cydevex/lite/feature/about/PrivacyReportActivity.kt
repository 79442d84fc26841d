/*
 * Builds a privacy report screen listing a backup selection and a summary of counters, and exports
 * a JSON configuration to a document the user picks. On each resume the rows are rebuilt: getRows
 * loads the selection and a ReportSummary and passes both to SupportReportSender (kind 6) for
 * CydevexUtils.buildList to turn into tiles. The summary counts are read from the "cydevex_prefs"
 * shared preferences, with each count wrapped so that one failing read gives 0 instead of failing
 * the whole report. The export runs through a CreateDocument launcher, writes RangeUtils JSON
 * built from exportSelection and reports the outcome in a Material dialog.
 */
package at.solmerel.cydevex.lite.feature.about

import androidx.activity.result.contract.ActivityResultContracts
import app.about.tiles.InfoTile
import app.about.tiles.ReportSummary
import app.about.tiles.RowListActivity
import app.backup.BackupSelection
import app.backup.Category
import app.export.RangeUtils
import app.support.SupportReportSender
import app.cydevex.mode.CydevexPrefs
import app.cydevex.util.CydevexHelpers
import at.solmerel.cydevex.lite.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import cydevex.util.CydevexUtils
import java.util.LinkedHashSet

class PrivacyReportActivity : RowListActivity() {

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity is started; a null uri means no document was chosen, so nothing is written and
     * no dialog appears.
     */
    val resultLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri ->
        if (uri == null) return@registerForActivityResult
        // Building the JSON and writing it share one runCatching, so an exception from either step
        // leads to the error dialog.
        runCatching {
            val json = RangeUtils.exportSafeConfigJson(this@PrivacyReportActivity, exportSelection)
            // use closes the stream even when write throws.
            contentResolver.openOutputStream(uri)?.use { it.write(json.toByteArray()) }
        }
            .onSuccess { showMessageDialog(R.string.export_success_title, getString(R.string.export_success_message)) }
            .onFailure { showMessageDialog(R.string.export_error_title, getString(R.string.export_error_message)) }
    }

    // ── State ─────────────────────────────────────────────────────────────────────
    var exportSelection: BackupSelection? = null

    // The report export's CreateDocument result (CallbackDispatcher.f): the selection chosen for
    // it, else the saved one.
    var pendingSelection: BackupSelection? = null
    /**
     * Unlike loadSelection, this has no fallback, so a failing read is passed on to the caller.
     */
    fun createSelection(): BackupSelection = RangeUtils.loadBackupSelection(this)

    // ── Abstract overrides ────────────────────────────────────────────────────────

    override fun getScreenTitle(): String = getString(R.string.privacy_report_title)

    /**
     * Compares against resolved string resources, so sectionTitle must be the same localized text;
     * any other title gets no subtitle.
     */
    override fun getSectionSubtitle(sectionTitle: String): String? = when (sectionTitle) {
        getString(R.string.report_section_summary)     -> getString(R.string.report_section_summary_desc)
        getString(R.string.report_section_configured)  -> getString(R.string.report_section_configured_desc)
        getString(R.string.report_section_share)       -> getString(R.string.report_export_button_subtitle)
        else                                           -> null
    }

    override fun getRows(): List<InfoTile> {
        // The selection and summary are reloaded on every call, so the rows reflect the
        // preferences as they are now.
        val selection = loadSelection()
        val summary = loadSummary()
        return CydevexUtils.buildList(
            SupportReportSender(receiver = this, argument = summary, payload = selection, kind = 6)
        )
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding on resume updates the counts after the user comes back from screens that
        // change them.
        buildRows()
    }

    // ── Data loading ──────────────────────────────────────────────────────────────

    fun loadSelection(): BackupSelection {
        // Falls back to every category when the stored selection cannot be read
        return runCatching { RangeUtils.loadBackupSelection(this) }.getOrElse {
            // The fallback selection contains every Category value.
            BackupSelection(Category.values().toSet())
        }
    }

    fun loadSummary(): ReportSummary {
        // Reads the profile names, seeding "Default" when none are stored yet
        val profileNames: List<String> = runCatching {
            val prefs = getSharedPreferences("cydevex_prefs", MODE_PRIVATE)
            val stored: Set<String>
            // If the key is missing, "Default" is written as the first profile.
            if (!prefs.contains("profiles")) {
                stored = setOf("Default")
                prefs.edit().putStringSet("profiles", stored).apply()
            } else {
                // A ClassCastException here means the key holds a value that is not a string set,
                // and it is treated as empty.
                var existing: Set<String> = try {
                    prefs.getStringSet("profiles", emptySet()) ?: emptySet()
                } catch (e: ClassCastException) {
                    emptySet()
                }
                if (existing.isEmpty()) {
                    existing = setOf("Default")
                    // The editor applies the remove before the put, so the key ends up holding the
                    // set with "Default".
                    prefs.edit().remove("profiles").putStringSet("profiles", existing).apply()
                }
                stored = existing
            }
            stored.toList()
        }.getOrElse { emptyList() }

        // The total adds up each profile's app count, so an app listed under two profiles counts
        // twice; for example, Default with 3 apps and Work with 2 gives 5.
        val appsConfigured = profileNames.sumOf { profile ->
            runCatching { CydevexHelpers.getProfileApps(this, profile).size }.getOrElse { 0 }
        }

        // Only Boolean true values whose key contains "lock" are counted; "lock_enabled"=true
        // counts, while "lock_delay"=5 does not.
        val locksConfigured = runCatching {
            // Lock settings that are switched on.
            getSharedPreferences("cydevex_prefs", MODE_PRIVATE).all.count { (key, value) -> "lock" in key && value == true }
        }.getOrElse { 0 }

        val focusModesConfigured = runCatching {
            // Equals the number of distinct days that have app launch counts.
            launchCountDays().size
        }.getOrElse { 0 }

        val usageProfiles = profileNames.size

        // Group 1 captures the eight-digit day; patterns ending in "_" expect a suffix after the
        // day, and patterns ending in "$" need the key to end with the day.
        val dayPatterns = listOf(
            Regex("^usage_day_(\\d{8})_"),
            Regex("^profile_usage_day_(\\d{8})_"),
            Regex("^app_launch_count_(\\d{8})_"),
            Regex("^screen_unlock_sessions_(\\d{8})$"),
            Regex("^switchly_active_day_ms_(\\d{8})$"),
            Regex("^switchly_active_day_sessions_(\\d{8})$"),
            Regex("^blocked_attempt_(\\d{8})_"),
            Regex("^limit_hit_count_(\\d{8})$"),
            Regex("^limit_reached_(\\d{8})_"),
            Regex("^temp_enable_count_(\\d{8})$"),
            Regex("^nfc_scan_count_(\\d{8})$"),
            Regex("^emergency_unlock_count_(\\d{8})$"),
        )

        // Collects the distinct days (yyyyMMdd) that have any stored daily metric
        val metricPrefixes = LinkedHashSet<String>()
        for (key in getSharedPreferences("cydevex_prefs", MODE_PRIVATE).all.keys) {
            // The first matching pattern wins; "usage_day_12345678_x" gives "12345678".
            val day = dayPatterns.firstNotNullOfOrNull { it.find(key)?.groupValues?.getOrNull(1) }
            if (day != null) {
                metricPrefixes.add(day)
            }
        }

        // Launch-count days are also matched by the third pattern, and the set keeps each day only
        // once.
        metricPrefixes += runCatching { launchCountDays() }.getOrElse { emptySet() }
        val dailyMetricDays = metricPrefixes.size

        val usageRecentRows = runCatching {
            val raw = getSharedPreferences("cydevex_prefs", MODE_PRIVATE)
                .getString("blocked_inbox_events", "")
                .orEmpty()
            var rows: List<String> = emptyList()
            if (!raw.isBlank()) {
                // For "usage-check|a\nusage-check|a\nother", one distinct row remains, so the
                // count is 1.
                rows = raw.split("\n")
                    .asSequence()
                    .filter { line -> line.startsWith("usage-check|") }
                    .distinct()
                    .toList()
            }
            rows.size
        }.getOrElse { 0 }

        // This is the size of the list returned by readAppLogs with argument 1000, or 0 if the
        // call throws.
        val usageDebugRows = runCatching { CydevexPrefs.readAppLogs(this, 1000).size }.getOrElse { 0 }

        // The arguments are positional, so their order must match ReportSummary's parameter order.
        return ReportSummary(
            usageProfiles,
            appsConfigured,
            locksConfigured,
            dailyMetricDays,
            focusModesConfigured,
            usageRecentRows,
            usageDebugRows,
        )
    }

    /** The days (yyyyMMdd) that have app launch counts. */
    private fun launchCountDays(): Set<String> = getSharedPreferences("cydevex_prefs", MODE_PRIVATE).all.keys
        .mapNotNull { Regex("^app_launch_count_(\\d{8})_").find(it)?.groupValues?.get(1) }
        .toSet()

    // ── Dialog helper ─────────────────────────────────────────────────────────────

    fun showMetricHelp(messageRes: Int, counterName: String) {
        // counterName is passed as the format argument of messageRes.
        showMessageDialog(R.string.privacy_report_title, getString(messageRes, counterName))
    }

    fun showMessageDialog(titleResId: Int, message: String) {
        // Uses the CydevexHelpers in app.cydevex.support, which is not the imported
        // app.cydevex.util one; a null button listener only dismisses the dialog.
        app.cydevex.support.CydevexHelpers.showStyledDialog(
            MaterialAlertDialogBuilder(this)
            .setTitle(titleResId)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
        )
    }


    companion object {
        /** What a cancelled report export (no document chosen) yields. */
        @JvmField val EXPORT_CANCELLED: Unit = Unit
    }
}
