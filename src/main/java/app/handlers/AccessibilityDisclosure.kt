package app.handlers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import at.solmerel.cydevex.lite.R
import ui.dialog2.ActionClickListener

/** The accessibility disclosure, shown once before the accessibility settings open. */
object AccessibilityDisclosure {
    private fun accepted(context: Context): Boolean =
        context.getSharedPreferences("accessibility_disclosure", Context.MODE_PRIVATE).getInt("accepted_version", 0) >= 1

    /** Opens the accessibility settings, after the disclosure unless it was accepted ([force] shows it again). */
    @JvmStatic
    fun openAccessibilitySettings(activity: Activity, force: Boolean) {
        if (accepted(activity) && !force) {
            runCatching { activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)) }
        } else {
            showAccessibilityDisclosure(activity, force)
        }
    }

    /** The disclosure dialog; accepting (ActionClickListener 2) stores it and opens the settings. */
    @JvmStatic
    fun showAccessibilityDisclosure(context: Context, force: Boolean) {
        val activity = context as? Activity ?: return
        if (accepted(activity) && !force) {
            openAccessibilitySettings(activity, false)
            return
        }
        val check = CheckBox(activity).apply { setText(R.string.a11y_disclosure_accept) }
        val box = LinearLayout(activity).apply {
            val pad = (24 * resources.displayMetrics.density).toInt()
            setPadding(pad, 0, pad, 0)
            addView(check)
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.a11y_disclosure_title)
            .setMessage(R.string.a11y_disclosure_message)
            .setView(box)
            .setPositiveButton(R.string.btn_ok, null)
            .setNegativeButton(R.string.btn_cancel, null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ActionClickListener(check, activity, dialog, 2))
        }
        dialog.show()
    }
}
