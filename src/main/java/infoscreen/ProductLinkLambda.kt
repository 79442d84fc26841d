package infoscreen

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import at.solmerel.cydevex.lite.R

/** Opens [url] from an about-screen row; [kind] tells the rows apart. */
class ProductLinkLambda(private val activity: Activity, private val url: String, private val kind: Int) : () -> Any {
    override fun invoke(): Any =
        runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            .onFailure { Toast.makeText(activity, R.string.about_link_failed, Toast.LENGTH_SHORT).show() }
}
