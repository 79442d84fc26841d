/*
 * Serves as a two-argument callback for the paired-tags screen, with kind choosing the behavior.
 * Kind 0 handles a choice in the pairing dialog and starts the NFC waiting screen. Any other kind
 * saves a tag's enabled flag and reloads the tag list.
 */
package app.handlers

import android.content.Context
import android.content.Intent

import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity
import at.solmerel.cydevex.lite.nfc.NfcWriteWaitingActivity

import app.cydevex.mode.CydevexPrefs
import app.cydevex.mode.TagMeta

class PairedTagDialogHandler(
    private val activity: ManagePairedTagsActivity,
    private val kind: Int
) : Function2<Any, Any, Any> {

    override fun invoke(first: Any, second: Any): Any {
        // Arguments are cast to the types each kind expects, so a caller passing other types for
        // its kind fails with a ClassCastException.
        when (kind) {
            0 -> return invoke0(first as Int, second as androidx.appcompat.app.AlertDialog)
            else -> return invoke1(first as TagMeta, second as Boolean)
        }
    }

    private fun invoke0(which: Int, dialog: androidx.appcompat.app.AlertDialog): Unit {
        val starter = activity

        // Index 0 pairs a writable tag and index 1 a read-only one, each through its own launcher.
        // Any other index only closes the dialog.
        when (which) {
            0 -> {
                val intent = Intent(starter, NfcWriteWaitingActivity::class.java)
                intent.putExtra("mode", "pair_uid_writable")
                starter.writableLauncher.launch(intent, null)
            }

            1 -> {
                val intent = Intent(starter, NfcWriteWaitingActivity::class.java)
                intent.putExtra("mode", "pair_uid_readonly")
                starter.readOnlyLauncher.launch(intent, null)
            }
        }
        dialog.dismiss()
        return Unit
    }

    private fun invoke1(tag: TagMeta, enabled: Boolean): Unit {
        // The lock serializes this write with the synchronized members of CydevexPrefs. commit() finishes
        // the write before reloadTags runs.
        synchronized(CydevexPrefs) {
            val normalized = CydevexPrefs.normalizeUid(tag.uid)
            // A UID that normalizes to blank writes nothing, but the list is still reloaded.
            if (!normalized.isBlank()) {
                activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("nfc_tag_enabled_$normalized", enabled)
                    .commit()
            }
        }
        activity.reloadTags()
        return Unit
    }
}
