package at.solmerel.cydevex.lite.feature.about

import android.os.Build
import app.about.tiles.DeviceInfoSectionLambda
import app.about.tiles.RowListActivity
import at.solmerel.cydevex.lite.R
import cydevex.util.CydevexUtils

class DeviceInfoActivity : RowListActivity() {

    override fun getScreenTitle() = getString(R.string.about_device_info_screen_title)

    /**
     * A blank or null release shows "-". Manufacturer and brand become empty strings rather than
     * null, and the API level is always numeric.
     */
    override fun getRows() = CydevexUtils.buildRows { rows ->
        val androidVersion = Build.VERSION.RELEASE.orEmpty().takeIf(String::isNotBlank) ?: "-"
        val brand = Build.BRAND.orEmpty()
        rows.section(getString(R.string.device_info_section_system)) {
            addTile(getString(R.string.device_info_android_version), androidVersion, showOpenButton = false)
            addTile(getString(R.string.device_info_api_level), Build.VERSION.SDK_INT.toString(), showOpenButton = false)
            addTile(getString(R.string.device_info_manufacturer), Build.MANUFACTURER.orEmpty().ifBlank { "-" }, showOpenButton = false)
        }
        rows.section(getString(R.string.device_info_section_device), DeviceInfoSectionLambda(this, brand, Build.DEVICE.orEmpty(), 1))
        rows.section(getString(R.string.device_info_section_build)) { app.support.ReceiverLambda(this@DeviceInfoActivity, 13).invoke(this) }
    }
}
