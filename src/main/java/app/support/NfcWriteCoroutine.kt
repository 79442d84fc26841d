/*
 * Handles a tag scanned on the waiting screen in one of two ways chosen by mode. The two pairing
 * modes read the tag's UID, check writability on the IO dispatcher when the writable mode asks for
 * it, store the pairing and finish. Any other mode writes uriToWrite to the tag on the IO
 * dispatcher, maps the result to a status, and may auto-pair the tag. Failures end with a status
 * string, except transient ones, which call showLocked instead of finishing.
 */
package app.support

import android.content.Context
import android.nfc.Tag
import android.preference.PreferenceManager
import app.cydevex.mode.AccessLevel
import app.cydevex.mode.CydevexPrefs
import at.solmerel.cydevex.lite.nfc.NfcWriteWaitingActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun NfcWriteWaitingActivity.NfcWriteCoroutine(tag: Tag?) {
    if (mode == "pair_uid_readonly" || mode == "pair_uid_writable") {
        // Each UID byte becomes two uppercase hex digits before normalizeUid, e.g. bytes 0x04,
        // 0xA1 give "04A1". An empty or missing id gives null.
        val uid = tag?.id?.takeIf { it.isNotEmpty() }?.joinToString("") { "%02X".format(it) }?.let(CydevexPrefs::normalizeUid)
        if (uid == null || uid.isBlank()) {
            finishWithStatus("failed")
            return
        }

        // The read-only mode skips the writability check below.
        val accessLevel = if (mode == "pair_uid_writable") AccessLevel.WRITABLE else AccessLevel.READ_ONLY
        if (mode == "pair_uid_writable") {
            when (withContext(Dispatchers.IO, TagWritableCheck(this, tag, null) as suspend CoroutineScope.() -> Any?)) {
                TagWriteCheck.WRITABLE -> Unit
                TagWriteCheck.NOT_WRITABLE -> {
                    finishWithStatus("not_writable")
                    return
                }
                TagWriteCheck.TRANSIENT_FAILURE -> {
                    showLocked()
                    return
                }
            }
        }

        // When pairNfcTag returns true the finish goes through retryPairing; either way the result
        // reports paired.
        if (CydevexPrefs.pairNfcTag(this, uid, accessLevel)) {
            retryPairing(uid) { finishWithResult(uid, paired = true) }
        } else {
            finishWithResult(uid, paired = true)
        }
        return
    }

    val uriToWrite = uriToWrite
    // A null or blank URI fails before the tag is touched.
    if (uriToWrite.isNullOrBlank()) {
        finishWithStatus("failed")
        return
    }

    when (withContext(Dispatchers.IO, WriteUriTagTask(this, uriToWrite, tag, null) as suspend CoroutineScope.() -> Any?)) {
        TagWriteResult.OK -> Unit
        TagWriteResult.TOO_SMALL -> {
            finishWithStatus("too_small")
            return
        }
        TagWriteResult.NOT_WRITABLE -> {
            finishWithStatus("not_writable")
            return
        }
        TagWriteResult.UNSUPPORTED -> {
            finishWithStatus("unsupported")
            return
        }
        TagWriteResult.TRANSIENT_FAILURE -> {
            showLocked()
            return
        }
        TagWriteResult.FAILED -> {
            finishWithStatus("failed")
            return
        }
    }

    // Read after a successful write, with the same hex rule as the pairing branch.
    val uid = tag?.id?.takeIf { it.isNotEmpty() }?.joinToString("") { "%02X".format(it) }?.let(CydevexPrefs::normalizeUid)

    // Keep the freshly written tag from being dispatched again right away.
    runCatching {
        nfcAdapter?.ignore(tag, 1200, null, ignoreExtras)
    }

    val autoPair =
        getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE)
            .getBoolean("auto_pair_on_write", false)
    // Off unless the default preferences set auto_pair_on_write; a tag with no id is never paired.
    val shouldPair = autoPair && !uid.isNullOrBlank()

    if (shouldPair) {
        // shouldPair guarantees uid is non-null and non-blank here.
        if (CydevexPrefs.pairNfcTag(this, uid!!, AccessLevel.WRITABLE)) {
            retryPairing(uid) { finishWithResult(uid, paired = true) }
        } else {
            finishWithResult(uid, paired = true)
        }
    } else {
        // The unpaired result still reports the uid, which may be null.
        finishWithResult(null, uid = uid)
    }
}
