/*
 * Handles taps on the permissions and settings screen, where action picks the behaviour: opening a
 * system settings screen, showing an info dialog, closing the activity, or asking for notification
 * permission. Each branch calls helpers on PermissionsActivity. tryStartActivity returns whether a
 * screen opened, and branches 0 and 4 use that result to fall back to other screens. Apart from
 * the two constructor values, the listener holds no state.
 */
package app.handlers

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.PermissionsActivity
import util.DeviceUtils

class PermissionsClickListener(
    val activity: PermissionsActivity,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // If the notification listener settings screen cannot be started, the activity's
                // own fallback runs instead.
                if (!activity.tryStartActivity(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))) {
                    activity.openNotificationListenerFallback()
                }
            }
            1 -> {
                AccessibilityDisclosure.openAccessibilitySettings(activity, false)
            }
            2 -> {
                // The result is ignored here, so if usage access settings cannot be opened, the
                // tap does nothing.
                activity.tryStartActivity(Intent("android.settings.USAGE_ACCESS_SETTINGS"))
            }
            3 -> {
                activity.openSystemSettings()
            }
            4 -> {
                val list = buildList {
                    // The tag intent preference screen is added only on API 36 and newer, so on
                    // older devices the list starts with special app access.
                    if (Build.VERSION.SDK_INT >= 36) {
                        add(Intent("android.nfc.action.CHANGE_TAG_INTENT_PREFERENCE"))
                    }
                    add(Intent("android.settings.MANAGE_SPECIAL_APP_ACCESSES"))
                    add(Intent("android.settings.NFC_SETTINGS"))
                    // This is the last resort: the app's own details page, addressed by a package:
                    // URI built from its package name.
                    add(Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
                        data = Uri.parse("package:${activity.packageName}")
                    })
                }

                // Try each settings screen in order until one opens
                list.listIterator(0).let { iterator ->
                    while (iterator.hasNext()) {
                        // The first intent that starts ends the whole onClick. On API 35, for
                        // example, the list has three entries; if special app access fails but NFC
                        // settings opens, the details page is never tried. If none start, the tap
                        // does nothing.
                        if (activity.tryStartActivity(iterator.next())) {
                            return
                        }
                    }
                }
            }
            5 -> {
                activity.openNotificationListenerFallback()
            }
            6 -> {
                activity.openSystemSettings()
            }
            7 -> {
                activity.showInfoDialog(
                    activity.getString(R.string.settings_export),
                    activity.getString(R.string.settings_export_desc)
                )
            }
            8 -> {
                activity.finish()
            }
            9 -> {
                activity.showInfoDialog(
                    activity.getString(R.string.settings_reset),
                    activity.getString(R.string.settings_reset_desc)
                )
            }
            // The dialog body depends on whether DeviceUtils reports advanced protection as
            // enabled.
            10 -> {
                activity.showInfoDialog(
                    activity.getString(R.string.settings_private_access),
                    activity.getString(
                        if (DeviceUtils.isAdvancedProtectionEnabled(activity)) R.string.private_access_desc_advanced
                        else R.string.private_access_desc
                    )
                )
            }
            11 -> {
                activity.showInfoDialog(
                    activity.getString(R.string.settings_about),
                    activity.getString(R.string.settings_about_desc)
                )
            }
            // The body joins two string resources with a blank line between them.
            12 -> {
                activity.showInfoDialog(
                    activity.getString(R.string.settings_reminder),
                    activity.getString(R.string.settings_reminder_desc_link) + "\n\n" + activity.getString(R.string.settings_reminder_desc_info)
                )
            }
            13 -> {
                activity.showInfoDialog(
                    activity.getString(R.string.settings_nfc_info),
                    activity.getString(R.string.settings_nfc_info_desc)
                )
            }
            14 -> {
                // The privacy policy address, or a default text when it is blank
                activity.showInfoDialog(
                    activity.getString(R.string.settings_privacy_policy_link),
                    activity.getString(R.string.url_privacy_policy)
                        ?.takeIf { it.isNotBlank() }
                        ?: activity.getString(R.string.link)
                )
            }
            else -> {
                // This branch catches every action above 14. POST_NOTIFICATIONS is a runtime
                // permission only from API 33. When it is not granted there,
                // PostNotificationTask runs. Otherwise the notification settings screen opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(
                        activity,
                        "android.permission.POST_NOTIFICATIONS"
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // PostNotificationTask is passed as the coroutine body and runs in the
                    // activity's lifecycleScope, so it is cancelled when the activity is
                    // destroyed.
                    activity.lifecycleScope.launch(block = PostNotificationTask(activity, null))
                } else {
                    val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                    // This extra names the app whose notification settings the screen should show;
                    // if the screen cannot start, the result is ignored.
                    intent.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
                    activity.tryStartActivity(intent)
                }
            }
        }
    }
}
