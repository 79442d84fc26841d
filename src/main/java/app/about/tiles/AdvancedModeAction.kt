/*
 * A zero-argument callable that opens a system or browser screen from the given activity and
 * always returns Unit. Mode 0 first tries the Settings device-admin list, then falls back to the
 * add-device-admin prompt, which carries the activity's admin component and an explanation string.
 * A toast appears only when both launches fail. Any other mode opens a documentation URL from
 * resources with a VIEW intent and shows a toast if no app can handle it.
 */
package app.about.tiles

import android.content.ComponentName
import android.content.Intent
import android.widget.Toast
import androidx.core.net.toUri
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.about.AdvancedModeActivity

class AdvancedModeAction(private val activity: AdvancedModeActivity, private val mode: Int) : () -> Any {
    override fun invoke(): Any {
        when (mode) {
            0 -> {
                val adminSettingsIntent = Intent().setComponent(
                    ComponentName(
                        "com.android.settings", "com.android.settings.DeviceAdminSettings"
                    )
                )
                val addAdminIntent = Intent("android.app.action.ADD_DEVICE_ADMIN").apply {
                    putExtra("android.app.extra.DEVICE_ADMIN", activity.adminComponentName)
                    putExtra("android.app.extra.ADD_EXPLANATION", activity.getString(R.string.advanced_mode_device_admin_explainer))
                }
                // runCatching turns a failed launch, such as a missing target activity, into a
                // Result instead of a crash. The fallback below can then react to it.
                var value = runCatching { activity.startActivity(adminSettingsIntent) }

                // The admin settings screen is not available everywhere; fall back to the add-admin prompt.
                value.onFailure {
                    // value is reassigned here, so the nested onFailure checks only the second
                    // launch.
                    value = runCatching { activity.startActivity(addAdminIntent) }

                    value.onFailure {
                        Toast.makeText(activity, activity.getString(R.string.advanced_mode_open_settings_failed), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            else -> {
                val url = activity.getString(R.string.advanced_mode_root_docs_url)
                val value = runCatching {
                    activity.startActivity(
                        Intent("android.intent.action.VIEW", url.toUri())
                    )
                }

                value.onFailure { Toast.makeText(activity, activity.getString(R.string.about_link_failed), Toast.LENGTH_SHORT).show() }
            }
        }
        return Unit
    }
}
