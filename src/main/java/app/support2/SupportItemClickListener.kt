/*
 * Reacts to a support link tap by copying the url with a confirmation toast or by opening it in a
 * viewing app, depending on code.
 */
package app.support2

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.support.SupportActivity

/** A support link: codes 2, 4 and 6 copy [url], the others open it. */
class SupportItemClickListener(
    private val activity: SupportActivity,
    private val url: String,
    private val code: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (code == 2 || code == 4 || code == 6) {
            activity.copyToClipboard(activity.getString(R.string.copy), url)
            Toast.makeText(activity, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()
        } else {
            // When no app can open the url, runCatching swallows the failure and the tap does
            // nothing.
            runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        }
    }
}
