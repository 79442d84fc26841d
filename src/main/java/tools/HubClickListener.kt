package tools

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.Settings
import android.view.View
import at.solmerel.cydevex.lite.feature.tools.ActivityHubActivity

/**
 * The tools hub's cards, by their order on the screen: 0 app wrap (the app picker), 1 battery
 * saver, 2 status, 3 auto-launch, 4 firewall (the keys screen), 5 NFC tags (the writer),
 * 6 network, 7 quick actions (display and shortcuts). The app's screens are named by class so
 * that the hub does not hold their code; system screens fall back to the Settings app.
 */
class HubClickListener(private val activity: ActivityHubActivity, private val card: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = when (card) {
            0 -> screen("feature.picker.AppPickerActivity")
            1 -> Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
            2 -> screen("feature.settings.PermissionsActivity")
            3 -> Intent(Settings.ACTION_APPLICATION_SETTINGS)
            4 -> screen("feature.tools.ManageKeysActivity")
            5 -> screen("nfc.NfcWriterActivity")
            6 -> Intent(Settings.ACTION_WIRELESS_SETTINGS)
            else -> screen("feature.settings.DisplayShortcutsActivity")
        }
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    private fun screen(name: String): Intent =
        Intent().setClassName(activity, "at.solmerel.cydevex.lite.$name")
}
