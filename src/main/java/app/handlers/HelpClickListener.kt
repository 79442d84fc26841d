/*
 * Builds a help dialog's text from three string resources on each click and hands it to the
 * activity's showHelp in title, message, summary order; summaryRes must be non-null by then.
 */
package app.handlers

import android.view.View

import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity

class HelpClickListener(
    private val activity: ToggleOptionsActivity,
    private val titleRes: Int,
    private val messageRes: Int,
    private val summaryRes: Int?
) : View.OnClickListener {

    override fun onClick(view: View) {
        val helpTitle = activity.getString(titleRes)
        val helpMessage = activity.getString(messageRes)
        val helpSummary = activity.getString(summaryRes!!)

        activity.showHelp(helpTitle, helpMessage, helpSummary)
    }
}
