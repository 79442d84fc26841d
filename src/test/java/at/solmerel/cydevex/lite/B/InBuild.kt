package at.solmerel.cydevex.lite.B

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.Robolectric
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The app class [name], which every job test here reaches by name. */
fun built(name: String): Class<*> = Class.forName(name)

@Suppress("UNCHECKED_CAST")
fun start(name: String, intent: Intent? = null): Activity =
    Robolectric.buildActivity(built(name) as Class<Activity>, intent).setup().get()

/** A new instance of the app class [name], through its constructor of as many parameters. */
fun make(name: String, vararg args: Any?): Any =
    built(name).constructors.first { it.parameterCount == args.size }.newInstance(*args)

fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun screenTexts(activity: Activity) = texts(activity.window.decorView)

/** Taps the row titled [title] on an about screen (RowListActivity), as the user does. */
fun clickRow(activity: Activity, title: String) {
    val found = ArrayList<View>()
    activity.window.decorView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
    var row = found.first { (it as TextView).text.toString() == title }
    while (row.id != at.solmerel.cydevex.lite.R.id.infoRowClickable) row = row.parent as View
    row.performClick()
}

/** Support › Share config, confirmed as the user does: the report text handed to the share sheet. */
fun sharedConfigReport(support: Activity): String {
    support.findViewById<View>(at.solmerel.cydevex.lite.R.id.cardShareConfig).performClick()
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    ShadowLooper.idleMainLooper()
    return Shadows.shadowOf(support).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
}

const val NFC = "at.solmerel.cydevex.lite.nfc."
const val ABOUT = "at.solmerel.cydevex.lite.feature.about."
const val SUPPORT = "at.solmerel.cydevex.lite.feature.support."
