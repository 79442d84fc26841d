/*
 * Handles the support cards' clicks. The log card starts the log viewer. A report card reads five
 * include flags from cydevex_prefs, lets the user toggle them in a multi-choice dialog, and on
 * Send passes the flags, prefs and support address to SupportReportSender.
 */
package app.support2

import android.content.Context
import android.content.Intent
import android.view.View
import app.support.SupportReportSender
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.support.SupportActivity
import at.solmerel.cydevex.lite.feature.support.SupportLogActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The support screen's cards: kind 0 opens the log viewer; any other kind asks what the report
 * includes (the choices are remembered) and e-mails it through SupportReportSender.
 */
class SupportButtonListener(private val activity: SupportActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind == 0) {
            activity.startActivity(Intent(activity, SupportLogActivity::class.java))
            // Returning here keeps the log card from also opening the report dialog.
            return
        }
        val prefs = activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        val keys = listOf("debug", "profile_apps", "setup_details", "advanced_debug", "logs")
        // Each flag is read as support_include_<key> and defaults to true, so every part starts
        // checked on first use. Index i of keys must line up with item i of the
        // support_report_parts array.
        val checked = BooleanArray(keys.size) { prefs.getBoolean("support_include_${keys[it]}", true) }
        // Toggles change checked in place, and Send hands that same array to the sender.
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.layout_support_share_config)
            .setMultiChoiceItems(activity.resources.getStringArray(R.array.support_report_parts), checked) { _, i, on -> checked[i] = on }
            .setPositiveButton(R.string.support_send_email) { _, _ ->
                SupportReportSender(prefs, activity.getString(R.string.support_email_address), activity, 12).invoke(checked)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
