package at.solmerel.cydevex.lite.B

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.backup.Category
import at.solmerel.cydevex.lite.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class AboutScreensTest {
    /** Each about screen opens and shows its rows. */
    @Test
    fun aboutScreensShowTheirRows() {
        val device = start(ABOUT + "DeviceInfoActivity")
        assertTrue(screenTexts(device).contains(device.getString(R.string.device_info_api_level)))
        assertTrue(screenTexts(device).contains(device.getString(R.string.device_info_architecture)))
        val developer = start(ABOUT + "DeveloperInfoActivity")
        assertTrue(screenTexts(developer).contains(developer.getString(R.string.app_developer_subtitle)))
        val products = start(ABOUT + "OtherCydevexProductsActivity")
        assertTrue(screenTexts(products).contains(products.getString(R.string.about_info_product_one_title)))
        val report = start(ABOUT + "PrivacyReportActivity")
        assertTrue(screenTexts(report).contains(report.getString(R.string.report_count_profiles)))
    }

    /** App info shows the build and package rows; advanced mode shows the device-admin status and commands. */
    @Test
    fun appInfoAndAdvancedModeShowTheirRows() {
        val info = start(ABOUT + "AppInfoActivity")
        assertTrue(screenTexts(info).contains(info.getString(R.string.debug_application_id)))
        val advanced = start(ABOUT + "AdvancedModeActivity")
        assertTrue(screenTexts(advanced).contains(advanced.getString(R.string.advanced_mode_tile_status)))
        assertTrue(screenTexts(advanced).contains("adb shell dumpsys device_policy"))
    }

    /** Choosing the categories saves the safe-config JSON into the document the user picked. */
    @Test
    fun exportWritesSafeConfigJson() {
        val report = start(ABOUT + "PrivacyReportActivity")
        (make("app.support.ListCallback", 12, Category.entries.toTypedArray(), report) as (Any?) -> Unit).invoke(BooleanArray(Category.entries.size) { true })
        val create = shadowOf(report).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.action)

        val file = File.createTempFile("export", ".json")
        shadowOf(report).receiveResult(create.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val deadline = System.currentTimeMillis() + 5000
        while (file.length() == 0L && System.currentTimeMillis() < deadline) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val json = JSONObject(file.readText())
        assertTrue(json.length() > 0)
    }
}
