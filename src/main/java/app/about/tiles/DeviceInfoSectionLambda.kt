/*
 * Adds device-identity tiles to an InfoSection in one of two layouts chosen by mode. Mode 0 shows
 * brand, device name and the security patch level. Any other mode shows brand, Build.MODEL and,
 * when it differs from the brand, the device name. Every tile allows long-press copy and hides the
 * open button.
 */
package app.about.tiles

import android.os.Build
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.about.DeviceInfoActivity

class DeviceInfoSectionLambda(
    private val activity: DeviceInfoActivity,
    private val brand: String,
    private val deviceName: String,
    private val mode: Int
) : (InfoSection) -> Unit {
    override fun invoke(section: InfoSection) {
        when (mode) {
            0 -> {
                // In this branch, brand and device name are shown as given, with no blank check.
                section.addTile(activity.getString(R.string.advanced_mode_snapshot_brand), brand, iconRes = R.drawable.ic_brand_placeholder, enableLongPressCopy = true, showOpenButton = false)
                section.addTile(activity.getString(R.string.advanced_mode_snapshot_device), deviceName, iconRes = R.drawable.ic_device_phone, enableLongPressCopy = true, showOpenButton = false)
                section.addTile(
                    activity.getString(R.string.advanced_mode_security_patch),
                    Build.VERSION.SECURITY_PATCH?.takeIf { it.isBlank().not() } ?: "-",
                    iconRes = R.drawable.ic_calendar,
                    enableLongPressCopy = true,
                    showOpenButton = false
                )
            }

            else -> {
                // Unlike mode 0, blank brand, model and device values fall back to "-" here.
                section.addTile(
                    activity.getString(R.string.device_info_brand),
                    brand.takeIf { it.isBlank().not() } ?: "-",
                    iconRes = R.drawable.ic_device_brand,
                    enableLongPressCopy = true,
                    showOpenButton = false
                )
                section.addTile(
                    activity.getString(R.string.device_info_model),
                    Build.MODEL?.takeIf { it.isBlank().not() } ?: "-",
                    iconRes = R.drawable.ic_device_cellphone_link,
                    enableLongPressCopy = true,
                    showOpenButton = false
                )
                // The comparison ignores case. For example, brand "Pixel" and device "pixel" hide
                // the device tile, so the same name is not listed twice.
                if (!deviceName.equals(brand, ignoreCase = true)) {
                    section.addTile(activity.getString(R.string.device_info_device), deviceName.takeIf { it.isBlank().not() } ?: "-", iconRes = R.drawable.ic_tag_outline, enableLongPressCopy = true, showOpenButton = false)
                }
            }
        }
    }
}
