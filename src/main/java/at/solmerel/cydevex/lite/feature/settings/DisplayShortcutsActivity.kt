/*
 * Builds a shortcuts screen with two sections, home screen and lock screen, each filled by a
 * ShortcutSectionBuilder that receives this activity. It also exposes two request methods.
 * requestAddTile asks the status bar to add a Quick Settings tile and otherwise opens settings.
 * requestPinWidget asks the launcher to pin a widget and otherwise opens the widget picker or
 * shows a toast.
 */
package at.solmerel.cydevex.lite.feature.settings

import android.app.StatusBarManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import at.solmerel.cydevex.lite.R
import android.graphics.drawable.Icon
import app.about.tiles.RowListActivity
import app.about.tiles.InfoTile
import app.about.tiles.SectionBuilder
import app.handlers.DisplayShortcutsConsumer
import app.handlers.ShortcutSectionBuilder

class DisplayShortcutsActivity : RowListActivity() {
    companion object {
        const val REQUEST = 0
    }

    override fun getScreenTitle(): String {
        return getString(R.string.shortcuts)
    }

    /**
     * Titles are matched against the same localized strings that getRows uses for its section
     * titles, so both must keep using these resources; any other title gets no subtitle.
     */
    override fun getSectionSubtitle(sectionTitle: String): String? {
        val onHomeText = getString(R.string.add_to_home_screen)
        val onLockscreenText = getString(R.string.add_to_lockscreen)
        when (sectionTitle) {
            onHomeText -> return getString(R.string.add_to_home_screen_subtitle)
            onLockscreenText -> return getString(R.string.add_to_lockscreen_subtitle)
        }

        return null;
    }

    override fun getRows(): List<InfoTile> {
        val sections = SectionBuilder()
        // Home screen: the widgets (kind 1); lock screen: the Quick Settings tiles (kind 0).
        sections.section(getString(R.string.add_to_home_screen), ShortcutSectionBuilder(this, 1))
        sections.section(getString(R.string.add_to_lockscreen), ShortcutSectionBuilder(this, 0))

        return sections.tiles.toList()
    }

    fun requestAddTile(iconRes: Int, serviceClass: Class<*>, label: String) {
        // The tile request API exists only from API 33, so older releases start with fallback
        // already set.
        var shouldFallback = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        if (!shouldFallback) {
            val statusBarManager = getSystemService(StatusBarManager::class.java)
            // A missing StatusBarManager service also routes to the settings fallback.
            if (statusBarManager == null) {
                shouldFallback = true
            } else {
                // The system delivers its answer on the main thread to DisplayShortcutsConsumer.
                statusBarManager.requestAddTileService(
                    ComponentName(this, serviceClass),
                    label,
                    Icon.createWithResource(this, iconRes),
                    mainExecutor,
                    DisplayShortcutsConsumer(this)
                )
            }
        }

        // Without the tile request API, open the quick settings screen, or the main settings if that fails
        if (shouldFallback) {
            // If the Quick Settings screen cannot be opened, main settings is tried, and a failure
            // of that second launch is dropped.
            runCatching {
                startActivity(Intent("android.settings.QUICK_SETTINGS"))
            }.onFailure {
                runCatching {
                    startActivity(Intent(Settings.ACTION_SETTINGS))
                }
            }
        }
    }

    fun requestPinWidget(providerClass: Class<*>) {
        val widgetManager = AppWidgetManager.getInstance(this)
        val provider = ComponentName(this, providerClass)
        if (widgetManager.isRequestPinAppWidgetSupported) {
            // Passing null for both extras and the success callback means no result comes back to
            // this activity.
            widgetManager.requestPinAppWidget(provider, null, null)
        } else {
            // When pinning is unsupported, the widget picker is tried, and the toast appears only
            // if it cannot be started.
            runCatching {
                startActivity(Intent(AppWidgetManager.ACTION_APPWIDGET_PICK))
            }.onFailure {
                Toast.makeText(this, R.string.shortcut_pick_widget_missing, Toast.LENGTH_LONG).show()
            }
        }
    }

}
