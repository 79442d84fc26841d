/*
 * Keeps the app's persisted state in SharedPreferences: the set of paired NFC tag UIDs with
 * per-UID metadata keys, daily counters keyed by a yyyymmdd date code, and a rolling text log. Tag
 * and counter data live in the "cydevex_prefs" file and the log in its own file, while per-tag
 * rule settings sit in the default preferences, which removeNfcTag also clears. UIDs pass through
 * normalizeUid before they become part of a key. Counter readers accept Int, Long, other numbers
 * or numeric strings, because some writers store Int and others Long under the same kind of key.
 */
package app.cydevex.mode

import android.app.Service
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import java.util.Calendar

object CydevexPrefs {
    /**
     * Holds the string set of normalized paired UIDs; each member is the suffix of the per-tag
     * keys built from the prefixes below.
     */
    private const val PAIRED_NFC_UIDS_KEY = "nfc_paired_uid_hex_set"
    /**
     * Each NFC_TAG_* prefix is followed directly by a normalized UID to form that tag's metadata
     * key.
     */
    private const val NFC_TAG_NAME_PREFIX = "nfc_tag_name_"
    private const val NFC_TAG_NOTE_PREFIX = "nfc_tag_note_"
    private const val NFC_TAG_PAIRED_AT_PREFIX = "nfc_tag_paired_at_"
    private const val NFC_TAG_KIND_PREFIX = "nfc_tag_kind_"
    private const val NFC_TAG_ENABLED_PREFIX = "nfc_tag_enabled_"
    private const val NFC_TAG_READ_ONLY_ACTION_PREFIX = "nfc_tag_read_only_action_"
    private const val TAG_STORE = "cydevex_prefs"
    private const val APP_LOG_STORE = "cydevex_app_logs"
    private const val APP_LOG_KEY = "lines"
    /**
     * Most log entries kept; appendLog drops the oldest beyond this, and buildLogDump reads up to
     * this many.
     */
    private const val APP_LOG_LIMIT = 1000
    private const val APP_LOG_SUMMARY_LINES = 250
    /**
     * Counter prefixes are followed by a yyyymmdd date code; launch, blocked and attempt keys add
     * "_" and a package name after it.
     */
    private const val TEMP_ENABLE_COUNT_PREFIX = "temp_enable_count_"
    private const val NFC_SCAN_COUNT_PREFIX = "nfc_scan_count_"
    private const val LAUNCH_COUNT_PREFIX = "app_launch_count_"
    private const val BLOCKED_COUNT_PREFIX = "blocked_count_"
    private const val BLOCKED_ATTEMPT_PREFIX = "blocked_attempt_"
    /**
     * These rule keys live in the default preferences, not TAG_STORE, and end in a scope key.
     */
    private const val NFC_TD_CFG_DAILY_PREFIX        = "nfc_td_cfg_daily_"
    private const val NFC_TD_CFG_COOLDOWN_PREFIX     = "nfc_td_cfg_cooldown_"

    @Synchronized
    fun loadPairedUids(context: Context): Set<String> {
        val sp = context.getSharedPreferences(TAG_STORE, Context.MODE_PRIVATE)
        val set = try {
            // getStringSet may return null, which becomes an empty set; toSet takes a copy, so the
            // returned set is not the one held by the preferences.
            sp.getStringSet(PAIRED_NFC_UIDS_KEY, emptySet())?.toSet() ?: emptySet()
        } catch (_: ClassCastException) {
            // A value of another type under this key can't be read as a set; drop it.
            sp.edit(commit = true) { remove(PAIRED_NFC_UIDS_KEY) }
            emptySet()
        }
        // Stored entries are normalized again, so entries that differ only in case or separators
        // collapse into one, and entries with no hex digits are dropped.
        return set.map { normalizeUid(it) }.filter { it.isNotBlank() }.toSet()
    }

    @Synchronized
    fun removeNfcTag(context: Context, uidHex: String) {
        val uid = normalizeUid(uidHex)
        val sp = context.getSharedPreferences(TAG_STORE, Context.MODE_PRIVATE)

        // The nested loadPairedUids call takes the same object monitor, which this thread already
        // holds.
        val set = loadPairedUids(context).toMutableSet()
        set.remove(uid)

        // commit = true writes synchronously, so the removal is on disk before the method moves on
        // to the rule store.
        sp.edit(commit = true) {
            putStringSet(PAIRED_NFC_UIDS_KEY, set)
            remove("$NFC_TAG_NAME_PREFIX$uid")
            remove("$NFC_TAG_NOTE_PREFIX$uid")
            remove("$NFC_TAG_PAIRED_AT_PREFIX$uid")
            remove("$NFC_TAG_KIND_PREFIX$uid")
            remove("$NFC_TAG_ENABLED_PREFIX$uid")
            remove("$NFC_TAG_READ_ONLY_ACTION_PREFIX$uid")
        }

        // Cascade: remove the per-tag rule config stored under this tag's scope key.
        // The scope key of a normalized UID is the UID itself; a blank one is "global".
        val autoScopeKey = uid.ifBlank { "global" }
        val ruleStore = PreferenceManager.getDefaultSharedPreferences(context)
        // This edit applies asynchronously, unlike the commit above.
        ruleStore.edit {
            remove("$NFC_TD_CFG_DAILY_PREFIX$autoScopeKey")
            remove("$NFC_TD_CFG_COOLDOWN_PREFIX$autoScopeKey")
        }
    }

    @JvmStatic
    @Synchronized
    fun appendLog(context: Context, tag: String, message: String, error: Throwable? = null) {
        val entry = buildString {
            // Timestamp uses a fixed US locale so entries keep the same digits and layout whatever
            // the device locale.
            append(java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date()))
            append(" [")
            append(tag)
            append("] ")
            append(message.trim())
            if (error != null) {
                val name = error.javaClass.simpleName
                // The error is rendered as its simple class name plus ": message" only when the
                // message is non-blank, e.g. " | IllegalStateException: bad state"; no stack trace
                // is kept.
                val msg = error.message?.takeIf { it.isNotBlank() }?.let { ": $it" } ?: ""
                append(" | ")
                append(name)
                append(msg)
            }
        }
        // AppViewHolder.record gets the formatted entry plus the raw tag and message before the
        // entry is persisted.
        AppViewHolder.record(context, entry, tag, message)

        val sp = context.applicationContext.getSharedPreferences(APP_LOG_STORE, Context.MODE_PRIVATE)
        // The log is one string whose entries are separated by U+001E; blank pieces are skipped
        // when it is split.
        val existing = sp.getString(APP_LOG_KEY, null)
            ?.split('\u001E')
            ?.mapNotNull { line -> line.takeIf { it.isNotBlank() } }
            ?.toMutableList()
            ?: mutableListOf()
        existing.add(entry)
        // Trims from the front, so with 1001 entries the oldest one is removed and the newest 1000
        // remain.
        if (existing.size > APP_LOG_LIMIT) {
            existing.subList(0, existing.size - APP_LOG_LIMIT).clear()
        }
        sp.edit { putString(APP_LOG_KEY, existing.joinToString("\u001E")) }
    }

    /**
     * Replaces a whole day's launch counts: every key for that date is removed, then only entries
     * with a non-blank package and a positive count are written back.
     */
    @Synchronized
    fun replaceLaunchCounts(context: Context, dateCode: Int, counts: Map<String, Int>) {
        val sp = context.applicationContext.getSharedPreferences(TAG_STORE, Context.MODE_PRIVATE)
        val prefix = "$LAUNCH_COUNT_PREFIX${dateCode}_"
        sp.edit {
            // Removes and puts go into one editor, and a put after a remove of the same key wins,
            // so re-written packages keep their new count.
            sp.all.keys.filter { it.startsWith(prefix) }.forEach { remove(it) }
            counts.forEach { (packageName, count) ->
                if (packageName.isNotBlank() && count > 0) {
                    putInt(launchCountKey(dateCode, packageName), count)
                }
            }
        }
    }

    /**
     * Counts a blocked attempt under its own "blocked_attempt_" prefix, separate from
     * incrementBlockedCount's keys, stored as a Long.
     */
    fun recordBlockedAttempt(service: Service, packageName: String) {
        if (packageName.isBlank()) return
        val todayCode = dateCodeForBlockCount(java.util.Calendar.getInstance())
        val prefs = service.getSharedPreferences(TAG_STORE, Context.MODE_PRIVATE)
        val key = "$BLOCKED_ATTEMPT_PREFIX${todayCode}_$packageName"
        val current = prefs.readAttemptCount(key)
        prefs.edit { putLong(key, (current + 1).toLong()) }
    }

    /**
     * One counter per day with no package part; the stored value is written as a Long.
     */
    fun incrementTempEnableCount(context: Context) {
        val sp = context.getSharedPreferences(TAG_STORE, Context.MODE_PRIVATE)
        val now = Calendar.getInstance()

        val tempEnableDateCode = dateCodeForTempEnable(now)
        val countKey = tempEnableCountKey(tempEnableDateCode)
        val currentCount = sp.readTempEnableCount(countKey)
        sp.edit { putLong(countKey, (currentCount + 1).toLong()) }
    }

    /**
     * A blank UID skips the lookup, and any missing or unrecognized stored value also falls back
     * to TOGGLE via parseReadOnlyAction.
     */
    fun readOnlyActionFor(activity: Context, uidHex: String): TagAction {
        val uid = normalizeUid(uidHex)
        if (uid.isBlank()) return TagAction.TOGGLE
        return parseReadOnlyAction(
            activity.getSharedPreferences(TAG_STORE, Context.MODE_PRIVATE)
                .getString("$NFC_TAG_READ_ONLY_ACTION_PREFIX$uid", null),
        )
    }

    /**
     * Same pattern as incrementTempEnableCount: one Long counter per day under the scan prefix.
     */
    fun incrementNfcScanCount(activity: Context) {
        val sp = activity.getSharedPreferences(TAG_STORE, Context.MODE_PRIVATE)
        val now = Calendar.getInstance()

        val scanDateCode = dateCodeForScan(now)
        val countKey = nfcScanCountKey(scanDateCode)
        val currentCount = sp.readScanCount(countKey)
        sp.edit { putLong(countKey, (currentCount + 1).toLong()) }
    }

    /**
     * Launch counts are written as Int; the read goes through readClampedCount, so a Long or
     * string left under the key is accepted.
     */
    @Synchronized
    fun incrementLaunchCount(service: Context, packageName: String) {
        if (packageName.isBlank()) return
        val sp = service.applicationContext.getSharedPreferences(TAG_STORE, Context.MODE_PRIVATE)
        val cal = Calendar.getInstance()
        // Same yyyymmdd formula as the dateCodeFor* helpers: Calendar months are zero-based, hence
        // the + 1.
        val dateCode = cal.get(Calendar.YEAR) * 10_000 +
            (cal.get(Calendar.MONTH) + 1) * 100 +
            cal.get(Calendar.DAY_OF_MONTH)
        val key = launchCountKey(dateCode, packageName)
        val current = sp.readClampedCount(key)
        sp.edit { putInt(key, current + 1) }
    }

    fun incrementBlockedCount(service: Service, packageName: String) {
        if (packageName.isBlank()) return
        val sp = service.getSharedPreferences(TAG_STORE, Context.MODE_PRIVATE)
        val cal = Calendar.getInstance()

        val dateCode = dateCodeForBlockCount(cal)
        val key = "$BLOCKED_COUNT_PREFIX${dateCode}_$packageName"
        // Accepts whatever type is stored under the key; strings are parsed as Long first and
        // truncated to Int, and unparsable or missing values count as 0.
        val current = when (val existing = sp.all[key]) {
            is Int -> existing
            is Long -> existing.toInt()
            is Float -> existing.toInt()
            is Double -> existing.toInt()
            is Number -> existing.toInt()
            is String -> existing.toLongOrNull()?.toInt() ?: existing.toIntOrNull() ?: 0
            else -> 0
        }

        sp.edit { putLong(key, (current + 1).toLong()) }
    }

    // Sums the blocked counts of all packages on the given date codes.
    fun blockedCountForDays(activity: Context, dateCodes: Set<Int>): Int {
        if (dateCodes.isEmpty()) return 0
        val all = activity.getSharedPreferences(TAG_STORE, Context.MODE_PRIVATE).all
        var total = 0L
        for ((key, value) in all) {
            var dateCode: Int? = null
            if (key.startsWith(BLOCKED_COUNT_PREFIX)) {
                // The date code is the text between the prefix and the next underscore, as in
                // "blocked_count_<date>_<package>"; "blocked_attempt_" keys don't match the prefix
                // and are not counted.
                val end = key.indexOf('_', BLOCKED_COUNT_PREFIX.length)
                if (end > BLOCKED_COUNT_PREFIX.length) {
                    dateCode = key.substring(BLOCKED_COUNT_PREFIX.length, end).toIntOrNull()
                }
            }
            if (dateCode != null && dateCodes.contains(dateCode)) {
                var count = when (value) {
                    is Int -> value.toLong()
                    is Long -> value
                    is Number -> value.toLong()
                    is String -> value.toLongOrNull() ?: 0L
                    else -> 0L
                }
                // Negative stored values contribute nothing rather than lowering the total.
                if (count < 0L) count = 0L
                total += count
            }
        }
        // The sum is kept as a Long and clamped, so a total above Int.MAX_VALUE returns
        // Int.MAX_VALUE.
        return total.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
    }

    // Sums launch counts per package over every day between the two timestamps.
    fun launchCountsBetween(context: Context, fromMs: Long, toMs: Long): Map<String, Int> {
        // An empty or reversed range returns no counts.
        if (toMs <= fromMs) return emptyMap()
        val dateCodes = LinkedHashSet<Int>()
        val cal = Calendar.getInstance()
        cal.timeInMillis = fromMs
        // Days are anchored at their start, so the last day counts whenever toMs falls in it.
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        // Example: fromMs at 22:00 on day D and toMs at 01:00 on D+1 add midnight D and midnight
        // D+1 (still ≤ toMs), then midnight D+2 exceeds toMs and the loop stops.
        while (cal.timeInMillis <= toMs) {
            dateCodes.add(
                cal.get(Calendar.YEAR) * 10_000 +
                    (cal.get(Calendar.MONTH) + 1) * 100 +
                    cal.get(Calendar.DAY_OF_MONTH)
            )
            cal.add(Calendar.DAY_OF_YEAR, 1)
        }
        val sp = context.applicationContext.getSharedPreferences(TAG_STORE, Context.MODE_PRIVATE)
        val totals = LinkedHashMap<String, Int>()
        for (key in sp.all.keys) {
            if (!key.startsWith(LAUNCH_COUNT_PREFIX)) continue
            val rest = key.removePrefix(LAUNCH_COUNT_PREFIX)
            // At least 8 date digits, an underscore and one package character are needed, hence
            // 10.
            if (rest.length < 10) continue
            val dateCode = rest.take(8).toIntOrNull()
            if (dateCode == null || !dateCodes.contains(dateCode)) continue
            // Only keys with "_" right after the eight date digits are counted; the package name
            // is everything after it.
            if (rest.getOrNull(8) != '_') continue
            val packageName = rest.substring(9)
            if (packageName.isBlank()) continue
            val count = sp.readClampedCount(key)
            if (count > 0) {
                // Counts for the same package on different days are summed into one total.
                totals[packageName] = (totals[packageName] ?: 0) + count
            }
        }
        return totals
    }

    /**
     * Returns true only when the UID was not already paired; re-pairing still rewrites the kind
     * but keeps the original paired-at time.
     */
    @Synchronized
    fun pairNfcTag(context: Context, uidHex: String, kind: AccessLevel): Boolean {
        val uid = normalizeUid(uidHex)
        if (uid.isBlank()) return false

        val sp = context.getSharedPreferences(TAG_STORE, Context.MODE_PRIVATE)
        val set = loadPairedUids(context).toMutableSet()
        val wasNew = set.add(uid)

        sp.edit(commit = true) {
            putStringSet(PAIRED_NFC_UIDS_KEY, set)
            // The paired-at time is written only when it is absent, so an existing timestamp is
            // kept.
            if (wasNew && !sp.contains("$NFC_TAG_PAIRED_AT_PREFIX$uid")) {
                putLong("$NFC_TAG_PAIRED_AT_PREFIX$uid", System.currentTimeMillis())
            }
            putString("$NFC_TAG_KIND_PREFIX$uid", kind.value)
        }
        return wasNew
    }

    @Synchronized
    fun saveNfcTagDetails(
        context: Context,
        uidHex: String,
        name: String?,
        note: String?,
        readOnlyAction: TagAction? = null,
    ) {
        val uid = normalizeUid(uidHex)
        if (uid.isBlank()) return

        // Line breaks become spaces, the text is trimmed, empty becomes null and the rest is cut
        // to 80 characters; the note gets the same treatment with a 240 limit.
        val cleanName = name?.replace('\n', ' ')?.replace('\r', ' ')?.trim()?.takeIf { it.isNotEmpty() }?.take(80)
        val cleanNote = note?.replace('\n', ' ')?.replace('\r', ' ')?.trim()?.takeIf { it.isNotEmpty() }?.take(240)

        val sp = context.getSharedPreferences(TAG_STORE, Context.MODE_PRIVATE)
        sp.edit(commit = true) {
            // A null or empty name or note removes its key rather than storing an empty string.
            if (cleanName == null) remove("$NFC_TAG_NAME_PREFIX$uid")
            else putString("$NFC_TAG_NAME_PREFIX$uid", cleanName)

            if (cleanNote == null) remove("$NFC_TAG_NOTE_PREFIX$uid")
            else putString("$NFC_TAG_NOTE_PREFIX$uid", cleanNote)

            // A null action leaves any stored action unchanged, unlike name and note, which are
            // always written or removed.
            if (readOnlyAction != null) {
                putString("$NFC_TAG_READ_ONLY_ACTION_PREFIX$uid", readOnlyAction.value)
            }
        }
    }

    /**
     * Doesn't check that the UID is paired; missing keys yield defaults: paired-at 0, kind
     * UNKNOWN, action TOGGLE and enabled true.
     */
    fun loadNfcTag(context: Context, uidHex: String): TagMeta {
        val uid = normalizeUid(uidHex)
        val sp = context.getSharedPreferences(TAG_STORE, Context.MODE_PRIVATE)
        val name = sp.getString("$NFC_TAG_NAME_PREFIX$uid", null)?.trim()?.takeIf { it.isNotEmpty() }
        val note = sp.getString("$NFC_TAG_NOTE_PREFIX$uid", null)?.trim()?.takeIf { it.isNotEmpty() }
        val pairedAtMs = sp.getLong("$NFC_TAG_PAIRED_AT_PREFIX$uid", 0L)

        val kindRaw = sp.getString("$NFC_TAG_KIND_PREFIX$uid", null)
        // Stored kind strings match case-insensitively against each AccessLevel value.
        val kind = AccessLevel.entries.firstOrNull { it.value.equals(kindRaw, ignoreCase = true) } ?: AccessLevel.UNKNOWN

        val actionRaw = sp.getString("$NFC_TAG_READ_ONLY_ACTION_PREFIX$uid", null)
        val readOnlyAction = parseReadOnlyAction(actionRaw)

        val enabled = sp.getBoolean("$NFC_TAG_ENABLED_PREFIX$uid", true)

        return TagMeta(uid, name, note, pairedAtMs, kind, readOnlyAction, enabled)
    }

    /**
     * Sorts newest pairing first by negating the timestamp, so tags with paired-at 0 come last;
     * ties sort by lowercased name, or by UID when there is no name.
     */
    fun listNfcTags(context: Context): List<TagMeta> = loadPairedUids(context)
        .map { loadNfcTag(context, it) }
        .sortedWith(compareBy({ -it.pairedAtMillis }, { (it.name ?: it.uid).lowercase() }))

    /**
     * Shows at most the last 250 entries, or a fixed message when there are none.
     */
    fun buildLogSummary(context: Context): String {
        val lines = readAppLogs(context, lines = APP_LOG_SUMMARY_LINES)
        return if (lines.isEmpty()) "No recent app logs." else lines.joinToString("\n")
    }

    /**
     * Same source as buildLogSummary but up to the full 1000 entries, under a header, each line
     * newline-terminated.
     */
    fun buildLogDump(context: Context): String {
        val lines = readAppLogs(context, lines = APP_LOG_LIMIT)
        if (lines.isEmpty()) return "No recent app logs."
        return buildString {
            append("-----\nLatest app logs\n-----\n")
            lines.forEach { line ->
                append(line)
                append('\n')
            }
        }
    }

    fun launchCountKey(dateCode: Int, packageName: String): String =
        "$LAUNCH_COUNT_PREFIX${dateCode}_$packageName"

    /**
     * Only raises a stored count: the key is written when count exceeds the current clamped value,
     * and blank packages or counts ≤ 0 are ignored.
     */
    @Synchronized
    fun setLaunchCountIfHigher(context: Context, dateCode: Int, packageName: String, count: Int) {
        if (packageName.isBlank() || count <= 0) return
        val sp = context.applicationContext.getSharedPreferences(TAG_STORE, Context.MODE_PRIVATE)
        val key = launchCountKey(dateCode, packageName)
        if (count > sp.readClampedCount(key)) sp.edit { putInt(key, count) }
    }

    fun tempEnableCountKey(dateCode: Int): String =
        "$TEMP_ENABLE_COUNT_PREFIX${dateCode}"

    fun nfcScanCountKey(dateCode: Int): String =
        "$NFC_SCAN_COUNT_PREFIX${dateCode}"

    /**
     * Encodes a day as year * 10000 + month * 100 + day; zero-based month 0 and day 5 add 105 to
     * year * 10000.
     */
    fun dateCodeForTempEnable(cal: java.util.Calendar): Int =
        cal.get(java.util.Calendar.YEAR) * 10_000 +
                (cal.get(java.util.Calendar.MONTH) + 1) * 100 +
                cal.get(java.util.Calendar.DAY_OF_MONTH)

    /**
     * Same formula as dateCodeForTempEnable, so scan keys share its date codes.
     */
    fun dateCodeForScan(cal: java.util.Calendar): Int =
        cal.get(java.util.Calendar.YEAR) * 10_000 +
                (cal.get(java.util.Calendar.MONTH) + 1) * 100 +
                cal.get(java.util.Calendar.DAY_OF_MONTH)

    /**
     * Same formula as the other date-code helpers; blockedCountForDays parses these codes back out
     * of keys.
     */
    fun dateCodeForBlockCount(cal: java.util.Calendar): Int =
        cal.get(java.util.Calendar.YEAR) * 10_000 +
                (cal.get(java.util.Calendar.MONTH) + 1) * 100 +
                cal.get(java.util.Calendar.DAY_OF_MONTH)

    /**
     * An Int is returned as stored; Longs, other numbers and numeric strings are clamped to
     * 0..Int.MAX_VALUE, and anything else or a missing key gives 0.
     */
    fun SharedPreferences.readClampedCount(key: String): Int {
        val raw = all[key]
        return when (raw) {
            is Int -> raw
            is Long -> raw.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
            is Number -> raw.toLong().coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
            is String -> raw.toLongOrNull()?.coerceIn(0L, Int.MAX_VALUE.toLong())?.toInt() ?: 0
            else -> 0
        }
    }

    /**
     * Strings are parsed as Long first and truncated to Int; anything unreadable or missing counts
     * as 0.
     */
    fun SharedPreferences.readTempEnableCount(key: String): Int {
        return when (val raw = all[key]) {
            is Int -> raw
            is Long -> raw.toInt()
            is Number -> raw.toInt()
            is String -> raw.toLongOrNull()?.toInt() ?: raw.toIntOrNull() ?: 0
            else -> 0
        }
    }

    /**
     * Float and Double are truncated toward zero; strings and missing keys are handled as in
     * readTempEnableCount.
     */
    fun SharedPreferences.readAttemptCount(key: String): Int {
        return when (val raw = all[key]) {
            is Int -> raw
            is Long -> raw.toInt()
            is Float -> raw.toInt()
            is Double -> raw.toInt()
            is Number -> raw.toInt()
            is String -> raw.toLongOrNull()?.toInt() ?: raw.toIntOrNull() ?: 0
            else -> 0
        }
    }

    /**
     * Same conversions as readTempEnableCount, used for the daily scan counter.
     */
    fun SharedPreferences.readScanCount(key: String): Int {
        return when (val raw = all[key]) {
            is Int -> raw
            is Long -> raw.toInt()
            is Number -> raw.toInt()
            is String -> raw.toLongOrNull()?.toInt() ?: raw.toIntOrNull() ?: 0
            else -> 0
        }
    }

    /**
     * Trims, uppercases and keeps only hex digits, so "04:a1 b2" becomes "04A1B2"; null gives an
     * empty string, which callers treat as no UID.
     */
    fun normalizeUid(uidHex: String?): String =
        uidHex?.trim()?.uppercase(java.util.Locale.ROOT)?.replace(Regex("[^0-9A-F]"), "") ?: ""

    /**
     * Matches case-insensitively against each TagAction value; null or unknown input yields
     * TOGGLE.
     */
    fun parseReadOnlyAction(raw: String?): TagAction =
        TagAction.entries.firstOrNull { it.value.equals(raw, ignoreCase = true) } ?: TagAction.TOGGLE

    /**
     * Returns the newest entries, oldest first; a requested count of 0 or less is raised to 1, so
     * at least the latest entry comes back when any exist.
     */
    fun readAppLogs(context: Context, lines: Int): List<String> {
        val raw = context.applicationContext
            .getSharedPreferences(APP_LOG_STORE, Context.MODE_PRIVATE)
            .getString(APP_LOG_KEY, null)
            ?: return emptyList()
        return raw.split('\u001E')
            .mapNotNull { line -> line.takeIf { it.isNotBlank() } }
            .takeLast(lines.coerceAtLeast(1))
    }
}
