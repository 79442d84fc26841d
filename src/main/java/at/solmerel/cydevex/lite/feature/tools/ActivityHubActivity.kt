/*
 * Runs the tools hub, a toolbar and bottom navigation bar around eight cards. Each card hands its
 * click to a HubClickListener with a distinct code from 0 to 7, and tab selections go to
 * MenuClickHandler with code 1. onCreate sets up insets, colours and listeners. onResume marks the
 * hub tab as selected again and repaints the toolbar with the current themeColor on every return.
 */
package at.solmerel.cydevex.lite.feature.tools

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import at.solmerel.cydevex.lite.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.list.BottomInsetPadder
import app.menu.MenuClickHandler
import base.BaseActivity
import theme.themeColor
import tools.HubClickListener
import ui.applyAccentTheme
import ui.setLightStatusBar

class ActivityHubActivity : BaseActivity() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    private lateinit var toolbar: MaterialToolbar
    private lateinit var bottomNav: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hub)
        toolbar = findViewById(R.id.toolbar)
        bottomNav = findViewById(R.id.bottomNav)

        window.setLightStatusBar(true)
        // Null restores default inset handling on the toolbar.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, null)

        // Set the insets listener anew and apply it once
        ViewCompat.setOnApplyWindowInsetsListener(bottomNav, null)
        // The layout's own bottom padding is read before the new listener is attached and is
        // handed to BottomInsetPadder as its base value.
        val baseBottomPadding = bottomNav.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(
            bottomNav,
            BottomInsetPadder(baseBottomPadding),
        )
        // Requests a fresh insets pass so the new listener runs now instead of waiting for the
        // next inset change.
        bottomNav.requestApplyInsets()

        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars = false
        setSupportActionBar(toolbar)

        // Up is turned off and the navigation icon removed, so the toolbar shows no back control.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        toolbar.navigationIcon = null

        // ====== Theme colours ======
        val applyTheme = {
            toolbar.setBackgroundColor(themeColor())
            toolbar.title = getString(R.string.menu_title)

            // Tint the hub icons with the accent colour (imageTintList takes a ColorStateList)
            val accent = ColorStateList.valueOf(themeColor())
            listOf(
                R.id.imgHero,
                R.id.imgChevronWrap,
                R.id.imgBatterySaver,
                R.id.imgChevronStatus,
                R.id.imgChevronKeys,
                R.id.imgChevronAutoLaunch,
                R.id.imgChevronNfc,
                R.id.imgChevronQuick,
            ).forEach { id -> findViewById<ImageView?>(id)?.let { it.imageTintList = accent } }
        }
        // This is the only call of applyTheme. onResume repaints just the toolbar background, so
        // the icon tints keep the colour set at creation. Nullable lookups skip any id that the
        // layout lacks.
        applyTheme()

        // ====== Card clicks and navigation ======
        findViewById<View>(R.id.cardWrap).setOnClickListener(HubClickListener(this, 0))
        findViewById<View>(R.id.cardBatterySaver).setOnClickListener(HubClickListener(this, 1))
        findViewById<View>(R.id.cardStatus).setOnClickListener(HubClickListener(this, 2))
        findViewById<View>(R.id.cardAutoLaunch).setOnClickListener(HubClickListener(this, 3))
        findViewById<View>(R.id.cardFirewall).setOnClickListener(HubClickListener(this, 4))
        findViewById<View>(R.id.cardNfc).setOnClickListener(HubClickListener(this, 5))
        findViewById<View>(R.id.cardNetwork).setOnClickListener(HubClickListener(this, 6))
        findViewById<View>(R.id.cardQuickActions).setOnClickListener(HubClickListener(this, 7))

        // ====== Bottom navigation ======
        bottomNav.selectedItemId = R.id.menu_hub
        // The listener is attached after the initial selection, so selecting the hub item above
        // does not reach MenuClickHandler.
        bottomNav.setOnItemSelectedListener(MenuClickHandler(this, 1))
    }

    /**
     * By now MenuClickHandler is attached, and setting selectedItemId behaves like a tap, so each
     * resume passes the hub item through that handler.
     */
    override fun onResume() {
        super.onResume()
        // Always show the hub as the selected item
        bottomNav.selectedItemId = R.id.menu_hub
        toolbar.setBackgroundColor(themeColor())
    }
}
