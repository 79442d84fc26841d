package at.solmerel.cydevex.lite.nfc

import android.app.Activity
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import app.support.DialogClickHandler2
import app.support.SetResultRunnable
import app.support.TagDiscoveryCallback
import at.solmerel.cydevex.lite.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText

/**
 * Waits in reader mode for one tag, then writes [uriToWrite] to it (mode `write_uri`) or pairs its
 * UID (modes `pair_uid_readonly` / `pair_uid_writable`); the work runs in NfcWriteCoroutine.
 * The result goes back to the caller: `result` (ok, failed, too_small, not_writable, unsupported),
 * `uid`, `already_paired`.
 */
class NfcWriteWaitingActivity : AppCompatActivity() {
    var mode: String? = null
    var uriToWrite: String? = null
    var nfcAdapter: NfcAdapter? = null
    val ignoreExtras = Handler(Looper.getMainLooper())
    var tagHandled = false
    /** Set once this screen paired a new tag (its details dialog), so the result is not "already paired". */
    var newlyPaired = false
    lateinit var tvTitle: TextView
    lateinit var tvHint: TextView
    lateinit var progress: ProgressBar
    private val readerCallback = TagDiscoveryCallback(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nfc_write_waiting)
        mode = intent.getStringExtra("mode")
        uriToWrite = intent.getStringExtra("uri_to_write")
        tvTitle = findViewById(R.id.waitTitle)
        tvHint = findViewById(R.id.waitHint)
        progress = findViewById(R.id.waitProgress)
        val pairing = mode?.startsWith("pair_uid") == true
        tvTitle.setText(if (pairing) R.string.nfc_wait_pair_title else R.string.nfc_wait_write_title)
        tvHint.setText(if (pairing) R.string.nfc_wait_pair_hint else R.string.nfc_wait_write_hint)
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        if (nfcAdapter == null) finishWithStatus("unsupported")
    }

    override fun onResume() {
        super.onResume()
        nfcAdapter?.enableReaderMode(
            this,
            readerCallback,
            NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_NFC_F or
                NfcAdapter.FLAG_READER_NFC_V or NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
            null,
        )
    }

    override fun onPause() {
        stopWaiting()
        super.onPause()
    }

    fun stopWaiting() {
        runCatching { nfcAdapter?.disableReaderMode(this) }
    }

    fun finishWithStatus(status: String) {
        stopWaiting()
        recordWrite(status)
        setResult(Activity.RESULT_CANCELED, Intent().putExtra("result", status))
        finish()
    }

    fun finishWithResult(pairedUid: String?, uid: String? = pairedUid, paired: Boolean = false) {
        stopWaiting()
        recordWrite("ok")
        runOnUiThread(SetResultRunnable(this, uid, paired && !newlyPaired))
    }

    /** The support report's last NFC write and its result, as the entry screen records a scan. */
    private fun recordWrite(result: String) = getSharedPreferences("cydevex_prefs", MODE_PRIVATE).edit(commit = true) {
        putLong("nfc_diag_last_write_at", System.currentTimeMillis())
        putString("nfc_diag_last_write_result", result)
    }

    /** The tag was lost mid-way: wait for it again. */
    fun showLocked() {
        tagHandled = false
        tvTitle.setText(R.string.nfc_wait_lost_title)
        tvHint.setText(R.string.nfc_wait_lost_hint)
    }

    /** A newly paired tag: asks for its name and note, then runs [onDone]. */
    fun retryPairing(uid: String, onDone: () -> Unit) {
        newlyPaired = true
        val nameEdit = TextInputEditText(this).apply { setHint(R.string.nfc_tag_name_hint) }
        val noteEdit = TextInputEditText(this).apply { setHint(R.string.nfc_tag_note_hint) }
        val fields = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(nameEdit)
            addView(noteEdit)
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.nfc_tag_details_title)
            .setMessage(uid)
            .setView(fields)
            .setCancelable(false)
            .setPositiveButton(R.string.save, DialogClickHandler2(this, uid, nameEdit, noteEdit, onDone, 0))
            .setNegativeButton(R.string.skip) { _, _ -> onDone() }
            .show()
    }

    companion object {
        /** Asks for the details of a tag paired as [uid] again; the defaults finish with it paired. */
        @JvmStatic
        fun startPairing(activity: NfcWriteWaitingActivity, uid: String, writable: Boolean, onDone: (() -> Unit)?, mask: Int) {
            activity.retryPairing(uid, onDone ?: { activity.finishWithResult(uid, paired = true) })
        }
    }
}
