/*
 * Tests profile management in ManageProfilesActivity through its dialogs. The floating button and
 * the show and confirm methods open a dialog, enterName() or confirm() presses its positive
 * button, and the result is read back from CydevexHelpers and the shared preferences. Blocked-app
 * lists live under a blocked_apps_ key suffixed with the profile name. The tests therefore check
 * that rename and duplicate carry that list, and that rename and delete remove the old key.
 */
package at.solmerel.cydevex.lite.F2

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import app.cydevex.mode.SwitchModeManager
import app.cydevex.util.CydevexHelpers
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.profiles.ManageProfilesActivity
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfilesTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** Types a name into the open name dialog and confirms it. */
    private fun enterName(name: String) {
        // Works on the latest dialog; the !! fails the test if that dialog has no name field.
        val d = dialog()
        d.findViewById<TextInputEditText>(R.id.profile_name_input)!!.setText(name)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Create, rename, duplicate, switch to and delete a profile through the screen's dialogs. */
    @Test
    fun manageProfiles() {
        val activity = Robolectric.buildActivity(ManageProfilesActivity::class.java).setup().get()
        val prefs = activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        activity.findViewById<FloatingActionButton>(R.id.fab).performClick()
        idle()
        enterName("Work")
        assertTrue("Work" in CydevexHelpers.getProfiles(activity))
        // Two rows: Default, which exists from the start, and the new Work.
        assertEquals(2, activity.findViewById<ListView>(R.id.listView).adapter.count)

        // A used name is refused and the dialog stays open.
        activity.findViewById<FloatingActionButton>(R.id.fab).performClick()
        idle()
        enterName("Work")
        assertTrue(dialog().isShowing)
        // Dismissed so the refused dialog is not left open under the next ones.
        dialog().dismiss()

        // A blocked list on Work lets the rename show that the data follows the new name.
        CydevexHelpers.saveBlockedApps(activity, "Work", setOf("com.example.game"))
        activity.showRenameDialog("Work")
        idle()
        enterName("Office")
        assertEquals(setOf("Default", "Office"), CydevexHelpers.getProfiles(activity))
        assertEquals(setOf("com.example.game"), CydevexHelpers.getBlockedApps(activity, "Office"))
        // The old key is removed, not merely copied.
        assertFalse(prefs.contains("blocked_apps_Work"))

        activity.showDuplicateDialog("Office")
        idle()
        enterName("Office 2")
        assertEquals(setOf("com.example.game"), CydevexHelpers.getBlockedApps(activity, "Office 2"))

        activity.confirmSwitchToProfileItem("Office 2")
        idle()
        confirm()
        assertEquals("Office 2", CydevexHelpers.getCurrentProfile(activity))
        // The current profile is listed first.
        assertEquals("Office 2", activity.profileNames.first())

        activity.showDeleteDialog("Office 2")
        idle()
        // Office 2 is current when deleted, so the current profile must move to one that still
        // exists.
        confirm()
        assertFalse("Office 2" in CydevexHelpers.getProfiles(activity))
        assertFalse(prefs.contains("blocked_apps_Office 2"))
        assertTrue(CydevexHelpers.getCurrentProfile(activity) in CydevexHelpers.getProfiles(activity))
    }

    /** While protection is on and only a tag may end it, switching is refused and nothing changes. */
    @Test
    fun switchingLimitedWhileProtected() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        CydevexHelpers.addProfile(context, "Work")
        CydevexHelpers.setCurrentProfile(context, "Default")
        context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("feature_access_enable_only", true).commit()
        // Enable-only access combined with protection on is the state in which switching is
        // refused.
        SwitchModeManager.setEnabled(context, true, true)
        val activity = Robolectric.buildActivity(ManageProfilesActivity::class.java).setup().get()
        val before = CydevexHelpers.getCurrentProfile(activity)
        activity.confirmSwitchToProfileItem("Work")
        idle()
        assertEquals(before, CydevexHelpers.getCurrentProfile(activity))
        // Locking another profile would switch to it: refused the same way, no dialog offered.
        activity.confirmLockNow("Work")
        idle()
        assertNull(ShadowDialog.getLatestDialog())
    }

    /** Tapping a profile opens its menu; "Lock now" makes that profile current and turns protection on. */
    @Test
    fun lockProfileFromItsMenu() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        CydevexHelpers.addProfile(context, "Work")
        CydevexHelpers.setCurrentProfile(context, "Default")
        val activity = Robolectric.buildActivity(ManageProfilesActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.listView)
        val position = activity.profileNames.indexOf("Work")
        // The row view comes from the adapter itself, so the click looks like a tap on that row.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()

        val found = ArrayList<View>()
        ShadowDialog.getLatestDialog().window!!.decorView
            .findViewsWithText(found, activity.getString(R.string.menu_lock_now), View.FIND_VIEWS_WITH_TEXT)
        var card = found.first()
        // The lock-now text sits inside a card, and climbing the parents reaches the
        // MaterialCardView that takes the click. If there is no card, the climb ends in a failed
        // cast at the root.
        while (card !is MaterialCardView) card = card.parent as View
        card.performClick()
        idle()
        // Locking asks for confirmation before switching.
        confirm()
        assertEquals("Work", CydevexHelpers.getCurrentProfile(activity))
        // Checked through computeEffectiveEnabled rather than the stored switch flag.
        assertTrue(SwitchModeManager.computeEffectiveEnabled(activity))
    }

    /** Deleting another profile leaves the active one active. */
    @Test
    fun deletingAnotherProfileKeepsTheCurrentOne() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        for (name in listOf("Alpha", "Beta", "Gamma")) CydevexHelpers.addProfile(context, name)
        CydevexHelpers.setCurrentProfile(context, "Beta")
        val activity = Robolectric.buildActivity(ManageProfilesActivity::class.java).setup().get()
        // Beta is current and Gamma is another profile, so deleting Gamma must not touch the
        // current choice.
        activity.showDeleteDialog("Gamma")
        idle()
        confirm()
        assertEquals(setOf("Default", "Alpha", "Beta"), CydevexHelpers.getProfiles(activity))
        assertEquals("Beta", CydevexHelpers.getCurrentProfile(activity))
    }
}
