/*
 * Builds the log dump on each click and either offers it through a share chooser or puts it on the
 * clipboard, labelled with the logs title and confirmed by a toast.
 */
package app.support2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import app.cydevex.mode.CydevexPrefs
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.support.SupportLogActivity

/** The log viewer's buttons: kind 0 shares the log, kind 1 copies it. */
class SupportLogClickListener(private val activity: SupportLogActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val text = CydevexPrefs.buildLogDump(activity)
        if (kind == 0) {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            // The chooser lets the user pick the target app. runCatching keeps a failed start from
            // crashing the viewer.
            runCatching { activity.startActivity(Intent.createChooser(send, activity.getString(R.string.layout_share))) }
        } else {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.layout_logs_title), text))
            Toast.makeText(activity, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()
        }
    }
}
