/*
 * A tile callback whose behaviour is chosen by mode. Mode 0 opens the system app-details page for
 * this package and ignores launch errors. Mode 1 asks Play Core for app update info and hands
 * success and failure to WrapperFunction listeners. Both of these modes return Unit. Any other
 * mode turns on the advanced-mode preference on first use, then opens AdvancedModeActivity and
 * returns true.
 */
package app.about.tiles

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.edit
import androidx.core.net.toUri
import app.support.ReceiverLambda
import app.support.WrapperFunction
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.about.AdvancedModeActivity
import at.solmerel.cydevex.lite.feature.about.AppInfoActivity

class AppInfoAction(
    private val activity: AppInfoActivity,
    private val mode : Int
) :  () -> Any {
    /**
     * This overload always builds mode 0, the app-details action.
     */
    constructor(activity : AppInfoActivity, state: StatsLambda) : this(activity, 0)
    override fun invoke(): Any {
        return when (mode) {
            0 -> {
                runCatching {
                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent.data = "package:at.solmerel.cydevex.lite".toUri()
                    activity.startActivity(intent)
                }
                Unit
            }
            1 -> {
                // Only errors thrown while creating the request or attaching listeners are caught
                // and toasted here. A failure of the task itself goes to the failure listener.
                runCatching {
                    val task = AppUpdateManagerFactory.create(activity).appUpdateInfo

                    task.addOnSuccessListener(WrapperFunction(ReceiverLambda(activity, 2), 5))
                        .addOnFailureListener(WrapperFunction(activity, 6))
                }.onFailure {
                    Toast.makeText(activity, activity.getString(R.string.debug_recheck_failed), Toast.LENGTH_SHORT).show()
                }
                Unit
            }

            else -> {
                // The first-entry toast shows only while the flag is unset.
                if (!activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                        .getBoolean("pref_advanced_mode_enabled", false)
                ) {
                    val prefs = activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                    // commit = true writes synchronously, so the flag is saved before the next
                    // screen starts. It also means the toast shows only on the first entry.
                    prefs.edit(commit = true) { putBoolean("pref_advanced_mode_enabled", true) }
                    Toast.makeText(activity, R.string.advanced_mode_first_entry_message, Toast.LENGTH_SHORT).show()
                }
                activity.startActivity(Intent(activity, AdvancedModeActivity::class.java))
              // This branch returns true, while the other two return Unit.
              true
            }
        }
    }
}
