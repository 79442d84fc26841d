/*
 * Dialog click listener that ignores the dialog and the button pressed, and runs one action on the
 * stored target, chosen by kind. Kinds 0 to 4 each expect a specific receiver type, and any other
 * kind treats the target as AppUsageDetailActivity. Each action is a private extension function,
 * so the cast target becomes its receiver.
 */
package app.support

import android.app.ActivityManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import app.changelog.ChangelogAction
import app.list.SwitchableAction
import app.cydevex.mode.CydevexPrefs
import at.solmerel.cydevex.lite.feature.about.PrivacyReportActivity
import at.solmerel.cydevex.lite.feature.premium.PremiumInfoActivity
import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity
import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity
import at.solmerel.cydevex.lite.nfc.NfcEntryActivity

/**
 * target holds the receiver and kind picks the handler; its runtime type must match the cast
 * for that value of kind.
 */
class StatsLambda(val target: Any, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = when (this.kind) {
        0 -> (this.target as NfcEntryActivity).invokeReal()
        1 -> (this.target as ChangelogAction).invokeReal()
        2 -> (this.target as PrivacyReportActivity).invokeReal()
        3 -> (this.target as SwitchableAction).invokeReal()
        4 -> (this.target as ManagePairedTagsActivity).invokeReal()
        else -> (this.target as AppUsageDetailActivity).invokeReal()
    }

    // Falls back to the app details screen when the system refuses to clear the data.
    private fun PrivacyReportActivity.invokeReal() {
        if (!(getSystemService("activity") as ActivityManager).clearApplicationUserData()) {
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            // The package: URI points the settings screen at this app.
            intent.data = Uri.parse("package:" + packageName)
            startActivity(intent)
        }
    }

    private fun NfcEntryActivity.invokeReal() {
        finish()
    }

    private fun AppUsageDetailActivity.invokeReal() {
        startActivity(Intent(this, PremiumInfoActivity::class.java))
    }

    private fun ChangelogAction.invokeReal() {
        invoke()
    }

    private fun ManagePairedTagsActivity.invokeReal() {
        // The loop runs over a copy of pairedIds, so it is unaffected if removing a tag changes
        // that collection.
        for (id in ArrayList(pairedIds)) {
            CydevexPrefs.removeNfcTag(this, id)
        }
        // Tags are reloaded once, after all removals, and then the view is updated.
        refreshTags()
        updateView()
    }

    private fun SwitchableAction.invokeReal() {
        invoke()
    }
}
