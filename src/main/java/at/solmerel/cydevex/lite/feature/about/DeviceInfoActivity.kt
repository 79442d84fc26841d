/*
 * Lists system, device and build details in three sections, drawn from Build fields and resource
 * strings. Blank version and manufacturer values show as "-". The public test methods each report
 * one check in a short toast: whether a package is installed, whether this app's certificate
 * matches a given SHA-1, and how many receivers the app declares.
 */
package at.solmerel.cydevex.lite.feature.about

import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import app.signing.SignatureUtils
import app.about.tiles.DeviceInfoSectionLambda
import app.about.tiles.RowListActivity
import at.solmerel.cydevex.lite.R
import cydevex.util.CydevexUtils

class DeviceInfoActivity : RowListActivity() {

    override fun getScreenTitle() = getString(R.string.about_device_info_screen_title)

    override fun getRows() = CydevexUtils.buildRows { rows ->
        val androidVersion = Build.VERSION.RELEASE.orEmpty().takeIf(String::isNotBlank) ?: "-"
        // The brand stays empty rather than "-" when missing, and it is passed on to the device
        // section.
        val brand = Build.BRAND.orEmpty()
        rows.section(getString(R.string.device_info_section_system)) {
            addTile(getString(R.string.device_info_android_version), androidVersion, showOpenButton = false)
            addTile(getString(R.string.device_info_api_level), Build.VERSION.SDK_INT.toString(), showOpenButton = false)
            addTile(getString(R.string.device_info_manufacturer), Build.MANUFACTURER.orEmpty().ifBlank { "-" }, showOpenButton = false)
        }
        // DeviceInfoSectionLambda fills this section from the brand and device name.
        rows.section(getString(R.string.device_info_section_device), DeviceInfoSectionLambda(this, brand, Build.DEVICE.orEmpty(), 1))
        rows.section(getString(R.string.device_info_section_build)) { app.support.ReceiverLambda(this@DeviceInfoActivity, 13).invoke(this) }
    }

    // The test actions of StatsScreenAction's last branch; each answers in a toast.
    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    /** Whether [packageName] is installed, named by [label]. */
    fun testInstallation(packageName: String, label: String) {
        // getPackageInfo throws when the package is not installed, so runCatching turns that case
        // into false.
        val installed = runCatching { packageManager.getPackageInfo(packageName, 0) }.isSuccess
        // A blank label falls back to the package name in the message.
        toast(getString(if (installed) R.string.device_info_test_installed else R.string.device_info_test_missing, label.ifBlank { packageName }))
    }

    /** Whether this app's signing certificate has the SHA-1 [expectedSha1] ([label] names it). */
    fun verifySignature(label: String, expectedSha1: String) {
        // The expected value is trimmed and compared ignoring case, so "AB:CD " matches "ab:cd".
        val same = SignatureUtils.getSignatureSha1(this).equals(expectedSha1.trim(), ignoreCase = true)
        toast(getString(if (same) R.string.device_info_test_signature_ok else R.string.device_info_test_signature_bad, label))
    }

    /** How many broadcast receivers this app declares. */
    fun testReceiver() {
        @Suppress("DEPRECATION")
        val receivers = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS).receivers?.size ?: 0
        toast(getString(R.string.device_info_test_receivers, receivers))
    }
}
