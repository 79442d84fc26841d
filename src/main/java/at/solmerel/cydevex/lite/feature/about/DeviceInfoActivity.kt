package at.solmerel.cydevex.lite.feature.about

import android.os.Build
import app.about.tiles.RowListActivity
import app.statistics.StatsScreenAction
import at.solmerel.cydevex.lite.R
import cydevex.util.CydevexUtils

class DeviceInfoActivity : RowListActivity() {

    override fun getScreenTitle() = getString(R.string.about_device_info_screen_title)

    /**
     * A blank or null release shows "-". Manufacturer and brand become empty strings rather than
     * null, and the API level is always numeric.
     */
    override fun getRows() = CydevexUtils.buildRows(
        StatsScreenAction(
            this@DeviceInfoActivity,
            androidVersion = Build.VERSION.RELEASE.orEmpty().takeIf(String::isNotBlank) ?: "-",
            androidApi = Build.VERSION.SDK_INT.toString(),
            manufacturer = Build.MANUFACTURER.orEmpty(),
            brand = Build.BRAND.orEmpty(),
        )
    )
}
