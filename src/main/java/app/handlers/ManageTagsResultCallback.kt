/*
 * Reports the result of the tag pairing screen with toasts and reloads the tag list of
 * ManagePairedTagsActivity on success. Kind 0 and every other kind differ only in two cases: an
 * already paired tag, and a not_writable result.
 */
package app.handlers

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity
import at.solmerel.cydevex.lite.nfc.NfcWriterActivity

class ManageTagsResultCallback(
    private val activity: ManagePairedTagsActivity,
    private val kind: Int,
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            0 -> {
                val r = result
                val resultKey = r.data?.getStringExtra("result")
                val uid = r.data?.getStringExtra("uid")
                // Comparing with true turns a missing data intent into false.
                val alreadyPaired = r.data?.getBooleanExtra("already_paired", false) == true
                // Success needs both RESULT_OK and the result "ok". For example, RESULT_CANCELED
                // with "ok" falls through to the unknown-result toast below.
                if (r.resultCode == Activity.RESULT_OK && resultKey == "ok") {
                    activity.reloadTags()
                    if (alreadyPaired) {
                        Toast.makeText(activity, R.string.toast_tag_already_paired, Toast.LENGTH_SHORT).show()
                        // For an already paired tag, the NFC writer screen opens straight after
                        // the toast.
                        activity.startActivity(Intent(activity, NfcWriterActivity::class.java))
                    } else {
                        val msg = if (uid.isNullOrBlank()) {
                            activity.getString(R.string.toast_tag_added)
                        } else {
                            activity.getString(R.string.toast_tag_uid_added, uid)
                        }
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                    }
                } else if (resultKey == "not_writable") {
                    Toast.makeText(activity, R.string.toast_tag_not_writable, Toast.LENGTH_SHORT).show()
                } else if (resultKey != null) {
                    Toast.makeText(activity, R.string.toast_tag_result_unknown, Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                val r = result
                val resultKey = r.data?.getStringExtra("result")
                val uid = r.data?.getStringExtra("uid")
                val alreadyPaired = r.data?.getBooleanExtra("already_paired", false) == true
                if (r.resultCode == Activity.RESULT_OK && resultKey == "ok") {
                    activity.reloadTags()
                    val msg = if (alreadyPaired) {
                        activity.getString(R.string.toast_tag_already_known)
                    } else if (uid.isNullOrBlank()) {
                        activity.getString(R.string.toast_tag_added)
                    } else {
                        activity.getString(R.string.toast_tag_uid_added, uid)
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                } else if (resultKey != null) {
                    Toast.makeText(activity, R.string.toast_tag_result_unknown, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
