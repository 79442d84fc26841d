/*
 * Shadows stand in for the system side of two requests. HostStatusBar records the requested tile
 * and at once reports it added through the caller's executor, and HostLauncher claims pin support
 * and records the widget provider. The tests tap rows on DisplayShortcutsActivity found by their
 * title text, pick an accent from the settings list dialog, and set a custom hex accent. They then
 * check the requests, a toast, the toolbar colour and the home button tint.
 */
package at.solmerel.cydevex.lite.D

import android.app.PendingIntent
import android.app.StatusBarManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Icon
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.handlers.PreferencesFragment
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.DisplayShortcutsActivity
import at.solmerel.cydevex.lite.feature.settings.SettingsActivity
import at.solmerel.cydevex.lite.platform.tile.PauseCydevexTileService
import at.solmerel.cydevex.lite.ui.MainActivity
import com.google.android.material.button.MaterialButton
import at.solmerel.cydevex.lite.widget.NfcWriteWidgetProvider
import java.util.concurrent.Executor
import java.util.function.Consumer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The system side of the requests: System UI adds the tile, the launcher pins the widget. */
@Implements(StatusBarManager::class)
class HostStatusBar {
    @Implementation
    fun requestAddTileService(tile: ComponentName, label: CharSequence, icon: Icon, executor: Executor, result: Consumer<Int>) {
        requested = tile
        // The callback runs on the executor the code under test passed, so that code chooses where
        // it runs.
        executor.execute { result.accept(StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ADDED) }
    }
    /**
     * Kept in the companion so the test can read it after the tap; the shown code never resets it.
     */
    companion object { var requested: ComponentName? = null }
}

@Implements(AppWidgetManager::class)
class HostLauncher : ShadowAppWidgetManager() {
    @Implementation
    override fun isRequestPinAppWidgetSupported() = true
    @Implementation
    override fun requestPinAppWidget(provider: ComponentName, extras: Bundle?, callback: PendingIntent?): Boolean {
        // Records the provider and reports success without ever sending the callback
        // PendingIntent.
        pinned = provider
        return true
    }
    companion object { var pinned: ComponentName? = null }
}

/** Display & shortcuts (tiles, widgets) and the accent colour. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostStatusBar::class, HostLauncher::class])
class DisplayAndAccentTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Depth-first search for a TextView whose text equals [text] exactly; other leaf views never
     * match.
     */
    private fun View.find(text: String): View? = when (this) {
        is TextView -> takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    private fun tap(activity: DisplayShortcutsActivity, title: Int) {
        // The title's TextView is rarely the clickable row, so the loop climbs parents up to the
        // first clickable one; !! fails the test if no view shows the title.
        var row = activity.window.decorView.find(activity.getString(title))!!
        while (!row.isClickable) row = row.parent as View
        row.performClick()
    }

    @Test
    fun addsATileAndPinsAWidget() {
        val activity = Robolectric.buildActivity(DisplayShortcutsActivity::class.java).setup().get()
        tap(activity, R.string.about_internal_item_pause_cydevex_title)
        // Polls for up to five seconds, idling the main looper, because the tile result comes back
        // through an executor and a toast.
        val deadline = System.currentTimeMillis() + 5000
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(ComponentName(app, PauseCydevexTileService::class.java), HostStatusBar.requested)
        // The toast is compared with the tag_removed_all_title string as it stands.
        assertEquals(app.getString(R.string.tag_removed_all_title), ShadowToast.getTextOfLatestToast())
        tap(activity, R.string.about_quick_access_widgets_tag_title)
        assertEquals(ComponentName(app, NfcWriteWidgetProvider::class.java), HostLauncher.pinned)
    }

    @Test
    fun chosenAccentColoursTheScreens() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Opening the row adds a fragment; idling commits that transaction before findFragmentById
        // looks it up.
        settings.findViewById<View>(R.id.row_quick_settings).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val page = settings.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferencesFragment
        page.findPreference<Preference>("pref_accent")!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        assertEquals("blue", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_accent", null))
        val screen = Robolectric.buildActivity(DisplayShortcutsActivity::class.java).setup().get()
        // A new screen is built after the choice, so its toolbar picks up the stored accent when
        // it is created.
        assertEquals(app.getColor(R.color.accent_blue), (screen.toolbar.background as ColorDrawable).color)
    }

    /** A custom accent reaches the home screen's filled buttons. */
    @Test
    fun customAccentColoursTheHomeButtons() {
        // Mode 0 is MODE_PRIVATE.
        app.getSharedPreferences("cydevex_prefs", 0).edit().putInt("onboarding_version", 200).commit()
        // "custom" makes pref_accent_custom's hex the accent, so the tint must equal
        // Color.parseColor("#AA3300").
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_accent", "custom").putString("pref_accent_custom", "#AA3300").commit()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idles the looper before the tint is read, so any work posted during setup has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Color.parseColor("#AA3300"), home.findViewById<MaterialButton>(R.id.btnTempSwitch).backgroundTintList!!.defaultColor)
    }
}
