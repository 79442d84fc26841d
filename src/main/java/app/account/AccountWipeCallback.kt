/*
 * Dispatches on kind to one of five two-argument callbacks that share a single captured value.
 * Kind 0 finishes account deletion by wiping local preferences and the statistics database, then
 * restarting MainActivity. Kind 1 tests set membership. Kinds 2 and 3 find the next delimiter in a
 * CharSequence and return its (index, length). Any other kind checks one flow emission context
 * element against the captured SafeCollector's context. Each branch casts its arguments and the
 * captured value to fixed types, so the captured value must match the kind. SignInCallback reaches
 * kind 0 once the Firebase user deletion task completes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.account

import android.content.Intent
import android.widget.Toast
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import app.statistics.UsageRepository
import app.ui.InfoViewHolder
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.ui.MainActivity
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine

/**
 * Two-argument callback holding one captured value; [kind] selects the behaviour.
 * Kind 0 wipes all local data after the account was deleted and restarts the app.
 */
@OptIn(InternalCoroutinesApi::class)
class AccountWipeCallback(
    private val captured: Any?,
    private val kind: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> {
                // p1 is the task outcome and p2 its exception, matching SignInCallback's (true,
                // null) and (false, it) calls.
                val success = p1 as Boolean
                val error = p2 as Exception?
                val appCtx = captured as InfoViewHolder
                // On failure nothing is cleared, and the user sees a toast while staying on the
                // current screen.
                if (!success) {
                    // A recent-login requirement gets its own fixed message instead of the
                    // exception text. Any other error, including a null one, is formatted into
                    // failed_to_delete_account, with unknown_error as the fallback text.
                    val msg = when (error) {
                        is FirebaseAuthRecentLoginRequiredException -> {
                            appCtx.getString(R.string.cloud_account_delete_failed)
                        }

                        else -> {
                            appCtx.getString(
                                R.string.failed_to_delete_account,
                                error?.localizedMessage ?: appCtx.getString(R.string.unknown_error)
                            )
                        }
                    }
                    Toast.makeText(appCtx, msg, Toast.LENGTH_LONG).show()
                } else {
                    // beginWipe and endWipe bracket the clearing, and the finally block keeps them
                    // paired even when a clear or the database delete throws.
                    UsageRepository.beginWipe(appCtx)
                    try {
                        val defaultsPrefs = PreferenceManager.getDefaultSharedPreferences(appCtx)
                        // edit without commit = true uses apply, so memory is cleared at once and
                        // the disk write is queued.
                        defaultsPrefs.edit { clear() }

                        // SignInCallback stores the paired-tag sort mode in cydevex_prefs, so that
                        // setting is reset here as well.
                        val prefs = appCtx.getSharedPreferences(
                            "cydevex_prefs",
                            android.content.Context.MODE_PRIVATE
                        )
                        prefs.edit { clear() }
                        val logsPrefs = appCtx.getSharedPreferences(
                            "cydevex_activity_history_logs",
                            android.content.Context.MODE_PRIVATE
                        )
                        logsPrefs.edit { clear() }
                        // Deletes the statistics database file. deleteDatabase returns false,
                        // rather than throwing, when the file cannot be deleted.
                        appCtx.deleteDatabase("cydevex_lite_statistics.db")
                    } finally {
                        UsageRepository.endWipe(appCtx)
                    }

                    Toast.makeText(appCtx, appCtx.getString(R.string.account_deleted), Toast.LENGTH_SHORT).show()

                    // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and removes
                    // every activity already in it, so back navigation cannot return to screens
                    // holding the deleted account's state. finish then closes the captured screen.
                    val intent = Intent(appCtx, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    appCtx.startActivity(intent)
                    appCtx.finish()
                }
            }

            1 -> {
                // Returns, as a Boolean, whether the given id is in the captured set.
                val id = p1 as Int
                val selected = captured as HashSet<Int>
                selected.contains(id)
            }

            2 -> {
                val receiver = p1 as CharSequence
                val startIndex = p2 as Int
                // Delimiters are single characters, so the match length is always 1. Example:
                // receiver "a;b", delimiters [';'] and startIndex 0 find index 1, giving (1, 1).
                // No match gives null.
                val index = receiver.indexOfAny(
                    captured as CharArray,
                    startIndex,
                    false,
                )
                if (index < 0) {
                    null
                } else {
                    index to 1
                }
            }

            3 -> {
                val receiver = p1 as CharSequence
                val startIndex = p2 as Int
                val delimiters = captured as List<String>

                // First delimiter occurrence at or after startIndex, as (index, delimiter length).
                val match: Pair<Int, String>? = if (delimiters.size == 1) {
                    // With a single delimiter, a plain indexOf finds the first match.
                    val string = delimiters.single()
                    val first = receiver.indexOf(string, startIndex, false)
                    if (first < 0) null else first to string
                } else {
                    var found: Pair<Int, String>? = null
                    // Tries every position from startIndex (clamped to 0) through receiver.length,
                    // and at each position the first delimiter in list order wins. Example:
                    // receiver "x,y;z", delimiters [";", ","] and startIndex 2 find ";" at 3 and
                    // return (3, 1). With ["a", "ab"], a match at "ab" reports length 1.
                    for (index in startIndex.coerceAtLeast(0)..receiver.length) {
                        // Strings are compared with regionMatches directly, while other
                        // CharSequences go through startsWith at the index.
                        val matching = if (receiver is String) {
                            delimiters.firstOrNull { it.regionMatches(0, receiver, index, it.length, false) }
                        } else {
                            delimiters.firstOrNull { receiver.startsWith(it, index) }
                        }
                        if (matching != null) {
                            found = index to matching
                            break
                        }
                    }
                    found
                }
                // Replaces the matched delimiter with its length, or stays null when nothing
                // matched.
                match?.let { it.first to it.second.length }
            }

            else -> {
                // Flow context check: counts matching elements; Int.MIN_VALUE marks a mismatch.
                var count = p1 as Int
                val element = p2 as CoroutineContext.Element
                val key = element.key
                val collectElement = (captured as SafeCollector<*>).collectContext[key]
                // For the Job element, walks up from the emitting Job through ScopeCoroutine
                // parents. The walk stops at the collector's Job, at the first Job that is not a
                // ScopeCoroutine, or at null.
                if (key === Job) {
                    val expectedParent = collectElement as Job?
                    var cur = element as Job?
                    while (true) {
                        if (cur == null) break
                        if (cur === expectedParent || cur !is ScopeCoroutine<*>) break
                        cur = cur.parentHandle?.parent
                    }

                    // Any result other than the collector's own Job (null when it has none) means
                    // the emission came from a different coroutine, which is rejected.
                    if (cur !== expectedParent) {
                        throw IllegalStateException(
                            ("Flow invariant is violated:\n" + "\t\tEmission from another coroutine is detected.\n" + "\t\tChild of $cur, expected child of $expectedParent.\n" + "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" + "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString()
                        )
                    }

                    // A Job counts as a matching element only when the collector's context has
                    // one.
                    if (expectedParent != null) {
                        count++
                    }
                } else if (element !== collectElement) {
                    // Later increments keep the count far below zero, so a single mismatch stays
                    // visible in the final count.
                    count = Int.MIN_VALUE
                } else {
                    count++
                }
                count
            }
        }
    }

}
