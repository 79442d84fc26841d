/*
 * Opens each about-area activity by class name through start(ABOUT + name) and checks its rows by
 * their texts. Rows are clicked by their title through clickRow, and the results are read from
 * started intents, toasts, the clipboard, the latest dialog and the ActivityManager shadow. The
 * export and the update check finish asynchronously, so their tests idle the main looper and sleep
 * in a loop until the result shows or five seconds pass.
 */
package at.solmerel.cydevex.lite.B

import android.app.Activity
import android.app.ActivityManager
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.backup.Category
import at.solmerel.cydevex.lite.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Allows the unchecked cast of make's result to a one-argument function in the export test.
 */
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
        // The installed version, as the support report and the release notes name it.
        assertTrue(screenTexts(info).contains("2.2.7"))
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
        // Returns the temporary file's URI as the picked document, which makes the activity write
        // the export there.
        shadowOf(report).receiveResult(create.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Polls until the file has content or five seconds pass, idling the main looper each round
        // so posted work can run.
        val deadline = System.currentTimeMillis() + 5000
        while (file.length() == 0L && System.currentTimeMillis() < deadline) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Parsing throws if the file is not valid JSON, and an empty object fails the assertion
        // below.
        val json = JSONObject(file.readText())
        assertTrue(json.length() > 0)
    }

    /** With no Play Store the update check answers that it failed; the link rows open the website and the policy. */
    @Test
    fun appInfoUpdateCheckAndLinks() {
        val info = start(ABOUT + "AppInfoActivity")
        clickRow(info, info.getString(R.string.backup_debug_check_act_title))
        val deadline = System.currentTimeMillis() + 5000
        // Waits for the check's toast, since the answer arrives asynchronously.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(info.getString(R.string.debug_recheck_failed), ShadowToast.getTextOfLatestToast())

        clickRow(info, info.getString(R.string.about_info_website))
        // The website row opens the help link string as its URI.
        assertEquals(Uri.parse(info.getString(R.string.info_help_web_link)), shadowOf(info).nextStartedActivity.data)
        clickRow(info, info.getString(R.string.about_info_privacy_policy))
        assertEquals(Uri.parse(info.getString(R.string.app_privacy_policy_url)), shadowOf(info).nextStartedActivity.data)
    }

    /** The privacy row's copy button puts the policy's address on the clipboard and says so. */
    @Test
    fun privacyRowCopyButtonCopiesTheLink() {
        val info = start(ABOUT + "AppInfoActivity")
        val title = info.getString(R.string.about_info_privacy_policy)
        val found = ArrayList<View>()
        info.window.decorView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
        // findViewsWithText matches any view whose text contains the title, ignoring case, so the
        // exact title is picked out.
        var row = found.first { (it as TextView).text.toString() == title }
        // Climbs the parents until the clickable row container, whose open button is the copy
        // action.
        while (row.id != R.id.infoRowClickable) row = row.parent as View
        row.findViewById<View>(R.id.infoRowOpen).performClick()
        val clip = info.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertEquals(info.getString(R.string.app_privacy_policy_url), clip)
        assertEquals(info.getString(R.string.about_info_privacy_policy_copied), ShadowToast.getTextOfLatestToast())
    }

    /** Sharing the report leaves the data alone; "Clear all data" clears it only once the user continues. */
    @Test
    fun clearAllDataOnlyWhenTheUserContinues() {
        val report = start(ABOUT + "PrivacyReportActivity")
        // The shadow records whether clearApplicationUserData was called.
        val system = shadowOf(report.getSystemService(ActivityManager::class.java))
        clickRow(report, report.getString(R.string.privacy_report_source_code_title))
        // Sharing starts a chooser intent and leaves the data alone.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(report).nextStartedActivity.action)

        clickRow(report, report.getString(R.string.privacy_report_profile_mutation_title))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(system.isApplicationUserDataCleared)

        clickRow(report, report.getString(R.string.privacy_report_profile_mutation_title))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(system.isApplicationUserDataCleared)
    }

    /** The developer row opens the repository; the other-products rows open the store search. */
    @Test
    fun developerAndProductRowsOpenTheirLinks() {
        val developer = start(ABOUT + "DeveloperInfoActivity")
        clickRow(developer, developer.getString(R.string.app_developer_subtitle))
        assertEquals(Uri.parse(developer.getString(R.string.app_github_url)), shadowOf(developer).nextStartedActivity.data)
        val products = start(ABOUT + "OtherCydevexProductsActivity")
        clickRow(products, products.getString(R.string.about_info_product_two_link))
        // The second product's link opens the store search URL.
        assertEquals(Uri.parse(products.getString(R.string.app_play_store_search_url)), shadowOf(products).nextStartedActivity.data)
    }
}
