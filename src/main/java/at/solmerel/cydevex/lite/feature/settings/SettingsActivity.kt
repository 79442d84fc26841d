/*
 * Runs a settings screen that switches between a scrollable list of root rows and a container that
 * hosts preference fragments, changing visibility, the toolbar back icon and the title together.
 * onCreate wires each row, the toolbar navigation, back presses and the bottom navigation to small
 * handler objects, then shows whichever of the two views matches the restored fragment state. The
 * search menu item builds searchable entries from fixed categories plus every titled preference
 * found in the pref_main XML, and offers them in an autocomplete dialog. openPreferenceScreen
 * pushes a fragment rooted at a screen key onto the back stack, and updateTitle reads that
 * fragment's title while the container is visible.
 */
package at.solmerel.cydevex.lite.feature.settings

import android.content.Context
import android.content.res.XmlResourceParser
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.preference.PreferenceFragmentCompat
import theming.ThemeColors
import app.handlers.NavItemListener
import app.handlers.SettingsHolder
import app.handlers.SettingsRowAction
import app.handlers.SettingsRowClickListener
import app.handlers.SettingsRowItem
import app.handlers.StringResolver
import app.list.BottomInsetPadder
import app.list.SwitchableAction
import app.profiles.util.CydevexUtils
import ui.setLightStatusBar
import app.cydevex.support.CydevexHelpers.Companion.styleDialogButtons
import app.search.SuggestionAdapter
import app.support.ReceiverLambda
import app.tint.ItemClickHandler
import at.solmerel.cydevex.lite.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import org.xmlpull.v1.XmlPullParser
import ui.dialog2.DialogShowListener

class SettingsActivity : AppCompatActivity() {

    private lateinit var toolbar: MaterialToolbar
    private lateinit var bottomNav: BottomNavigationView
    /**
     * Holds the root rows; showRootMenu and showPreferenceContainer keep it visible exactly when
     * container is gone.
     */
    lateinit var rootScroll: View
    lateinit var container: View

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called ahead of super.onCreate and setContentView, so anything it changes on the
        // activity theme is in effect when the layout inflates.
        CydevexUtils.applyAccentTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        toolbar = findViewById(R.id.toolbar)
        bottomNav = findViewById(R.id.bottom_nav)
        rootScroll = findViewById(R.id.root_scroll)
        container = findViewById(R.id.settings_container)
        window.setLightStatusBar(true)
        // Clear the inset listeners, then pad the bottom nav from its base bottom padding.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, null)
        ViewCompat.setOnApplyWindowInsetsListener(bottomNav, null)
        // Read before the padder is installed, so the value passed is the layout's own padding and
        // not one already changed by insets.
        val navBasePaddingBottom = bottomNav.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(
            bottomNav,
            BottomInsetPadder(navBasePaddingBottom),
        )
        // Forces a fresh inset dispatch so the newly set listener runs even if insets were already
        // delivered to this view.
        bottomNav.requestApplyInsets()

        setSupportActionBar(toolbar)
        // Up starts disabled for the root rows; showPreferenceContainer turns it back on.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        toolbar.setNavigationOnClickListener(SettingsRowClickListener(this, 10))
        toolbar.setBackgroundColor(ThemeColors.primaryColor(this))

        supportFragmentManager.addOnBackStackChangedListener(SettingsHolder(this))
        onBackPressedDispatcher.addCallback(
            this,
            onBackPressed = { ReceiverLambda(this@SettingsActivity, 23).invoke(this) },
        )

        // Set before the listeners are attached, so this programmatic selection does not reach
        // NavItemListener.
        bottomNav.selectedItemId = R.id.nav_settings
        updateAdvancedVisibility()
        bottomNav.setOnItemSelectedListener(NavItemListener(this))
        bottomNav.setOnItemReselectedListener(NavItemListener(this))

        // Each row gets its own index from 0 to 9; the toolbar navigation above uses 10.
        findViewById<View>(R.id.row_general).setOnClickListener(SettingsRowClickListener(this, 0))
        findViewById<View>(R.id.row_notifications).setOnClickListener(SettingsRowClickListener(this, 1))
        findViewById<View>(R.id.row_inputs).setOnClickListener(SettingsRowClickListener(this, 2))
        findViewById<View>(R.id.row_quick_settings).setOnClickListener(SettingsRowClickListener(this, 3))
        findViewById<View>(R.id.row_appearance).setOnClickListener(SettingsRowClickListener(this, 4))
        findViewById<View>(R.id.row_permissions).setOnClickListener(SettingsRowClickListener(this, 5))
        updateAdvancedVisibility()
        findViewById<View>(R.id.row_advanced).setOnClickListener(SettingsRowClickListener(this, 6))
        findViewById<View>(R.id.row_growth).setOnClickListener(SettingsRowClickListener(this, 7))
        findViewById<View>(R.id.row_premium).setOnClickListener(SettingsRowClickListener(this, 8))
        findViewById<View>(R.id.row_about).setOnClickListener(SettingsRowClickListener(this, 9))

        // A fresh start always shows the root rows. After recreation, the fragment manager
        // restores any fragment into settings_container, so the container is shown only when one
        // is found there.
        if (savedInstanceState == null) {
            showRootMenu()
        } else if (supportFragmentManager.findFragmentById(R.id.settings_container) != null) {
            showPreferenceContainer()
        } else {
            showRootMenu()
        }
        updateTitle()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_settings, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) {
            // Each entry's searchable text is its title followed by its summary, which is how
            // addCategory builds it.
            val categories = ArrayList<SettingsRowItem>()
            // Feature categories (root menu rows)
            addCategory(
                categories,
                "Blocking features",
                "apps blocking limits allow list block list",
                SettingsRowAction(this, 0),
            )
            addCategory(
                categories,
                "Keys & codes",
                "NFC tags keys codes",
                SettingsRowAction(this, 2),
            )
            addCategory(
                categories,
                "Display & shortcuts",
                "notification quick settings tiles widgets",
                SettingsRowAction(this, 3),
            )
            addCategory(
                categories,
                "Appearance",
                "theme accent color language",
                SettingsRowAction(this, 4),
            )
            addCategory(
                categories,
                "Permissions & reliability",
                (
                    "permissions accessibility battery " +
                        "notifications NFC autostart Xiaomi MIUI HyperOS " +
                        "Samsung One UI Huawei ColorOS OxygenOS"
                    ),
                SettingsRowAction(this, 5),
            )
            addCategory(
                categories,
                "App Lock",
                "PIN biometric uninstall protection device owner profile owner",
                SettingsRowAction(this, 6),
            )
            addCategory(
                categories,
                "Account & data",
                "backup restore cloud delete account",
                SettingsRowAction(this, 7),
            )
            addCategory(
                categories,
                "Premium",
                "purchase subscription restore",
                SettingsRowAction(this, 8),
            )
            // The action index does not follow list order: this last entry passes 1.
            addCategory(
                categories,
                "Help & about",
                "support diagnostics version logs",
                SettingsRowAction(this, 1),
            )

            // Parse the settings XML to collect all individual preferences
            // dynamically
            val parser = resources.getXml(R.xml.pref_main)
            // Keys of the enclosing PreferenceScreen tags, innermost last. A nested screen without
            // a key pushes its parent's key, so preferences inside it open the nearest keyed
            // ancestor: outer key "general", unkeyed inner screen, then a preference inside gives
            // parentScreenKey "general".
            val screenStack = ArrayList<String?>()

            try {
                var eventType = parser.eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    when (eventType) {
                        XmlPullParser.START_TAG -> {
                            // Fully qualified tags such as androidx.preference.PreferenceScreen
                            // reduce to "PreferenceScreen"; a name with no dot is kept whole.
                            val tagName = parser.name.substringAfterLast('.', parser.name)

                            var key = parser.getAttributeValue(
                                "http://schemas.android.com/apk/res/android",
                                "key",
                            )
                            val title = resolveAttribute(parser, this, "title")
                            val summary = resolveAttribute(parser, this, "summary")

                            // Screens are only pushed as context and never become entries
                            // themselves.
                            if (tagName == "PreferenceScreen") {
                                if (key == null) key = screenStack.lastOrNull()
                                screenStack.add(key)
                            } else {
                                val parentScreenKey = screenStack.lastOrNull()
                                // Any other tag with a title inside a keyed screen becomes an
                                // entry, category tags included. Preferences at the top level,
                                // where the stack is empty or its top key is null, are skipped.
                                if (!parentScreenKey.isNullOrBlank() && !title.isBlank()) {
                                    addCategory(
                                        categories,
                                        title,
                                        summary + " " + (key ?: ""),
                                        SwitchableAction(
                                            11,
                                            this,
                                            parentScreenKey,
                                        ),
                                    )
                                }
                            }
                        }
                        XmlPullParser.END_TAG -> {
                            val tagName = parser.name.substringAfterLast('.', parser.name)
                            if (tagName == "PreferenceScreen") {
                                // Pops the screen pushed by the matching start tag; the empty
                                // check keeps an unmatched end tag from throwing.
                                if (screenStack.isNotEmpty()) screenStack.removeAt(screenStack.lastIndex)
                            }
                        }
                    }
                    eventType = parser.next()
                }
            } finally {
                // The parser is released even if parsing throws partway through.
                parser.close()
            }

            val adapter = SuggestionAdapter(categories, this)

            // A throwaway FrameLayout serves as parent so the root's layout params resolve, while
            // attachToRoot false keeps the view detached for setView.
            val dialogView = layoutInflater.inflate(
                R.layout.dialog_search_autocomplete,
                FrameLayout(this),
                false,
            )
            val autoTextView = dialogView.findViewById<MaterialAutoCompleteTextView>(R.id.search_src_text)
            // Suggestions appear after the first typed character.
            autoTextView.threshold = 1
            autoTextView.setAdapter(adapter)

            val builder = MaterialAlertDialogBuilder(this)
                .setTitle(R.string.search)
                .setView(dialogView)
                .setNegativeButton(R.string.cancel, null)

            val dialog = builder.create()

            autoTextView.onItemClickListener = ItemClickHandler(4, adapter, dialog)

            dialog.setOnShowListener(DialogShowListener(autoTextView, 24))

            dialog.show()
            // Runs after show(), by which point AlertDialog has built its button views.
            styleDialogButtons(dialog)

            return true
        }
        // Every item other than search falls through to the default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Return to the Settings tab.
        bottomNav.selectedItemId = R.id.nav_settings
        // Re-reads the advanced flag so a change made while the activity was in the background is
        // reflected.
        updateAdvancedVisibility()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Only go back while preference pages are on the stack or the container is shown.
        if (supportFragmentManager.backStackEntryCount > 0 || container.visibility == View.VISIBLE) {
            // Goes through the dispatcher so the callback registered in onCreate handles it, as it
            // does for a system back press.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        // On the root rows with an empty back stack there is nothing to navigate up to.
        return false
    }

    /**
     * Only one preference page sits in the container at a time because of replace; the back stack
     * entry is named by the key, so each back press pops one opened screen. ARG_PREFERENCE_ROOT
     * makes the fragment start at the screen with that key.
     */
    fun openPreferenceScreen(key: String) {
        showPreferenceContainer()
        val fragment = StringResolver()
        fragment.arguments = Bundle()
            .apply {
                putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, key)
            }
        // The commit runs asynchronously, so the title is not updated here; updateTitle has to run
        // once the fragment is attached.
        supportFragmentManager.beginTransaction()
            .replace(R.id.settings_container, fragment)
            .addToBackStack(key)
            .commit()
    }

    fun updateTitle() {
        val fragment = supportFragmentManager.findFragmentById(R.id.settings_container)
        // Both checks are needed, because a fragment can still sit in the container after
        // showRootMenu hides it.
        val title = if (container.visibility == View.VISIBLE && fragment is StringResolver) {
            fragment.pageTitle()
        } else {
            getString(R.string.title_settings)
        }
        setToolbarTitle(title)
    }

    /**
     * Only changes visibility and the toolbar; the back stack and any fragment in the container
     * are left in place.
     */
    fun showRootMenu() {
        rootScroll.visibility = View.VISIBLE
        container.visibility = View.GONE
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        toolbar.navigationIcon = null
        setToolbarTitle(getString(R.string.title_settings))
    }

    /** Leaves the preference pages for the root rows. */
    fun closeContainer() {
        showRootMenu()
        // With the container now gone, this falls back to the default settings title.
        updateTitle()
    }

    /**
     * Sets no title; callers follow it with updateTitle once the fragment is in place.
     */
    fun showPreferenceContainer() {
        rootScroll.visibility = View.GONE
        container.visibility = View.VISIBLE
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = getDrawable(R.drawable.ic_abc_ic_ab_back_material)
    }

    /**
     * The toolbar is the support action bar, and both are set so the title shows whichever path
     * reads it.
     */
    fun setToolbarTitle(title: String) {
        supportActionBar?.title = title
        toolbar.title = title
    }

    fun updateAdvancedVisibility() {
        // The lookup is null-tolerant. The flag defaults to false, so the row stays hidden until
        // the preference is stored as true.
        findViewById<View?>(R.id.row_advanced)?.let { row ->
            val advanced = getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                .getBoolean("pref_advanced_mode_enabled", false)
            row.visibility = if (advanced) View.VISIBLE else View.GONE
        }
    }

    companion object {
        const val ZERO_VALUE = 0

        /**
         * Prefixes the title onto the summary, so searching by title alone still matches.
         */
        fun addCategory(list: ArrayList<SettingsRowItem>, title: String, summary: String, action: () -> Any?) {
            list.add(SettingsRowItem(title, "$title $summary", action))
        }

        /**
         * Tries a resource reference first, where 0 means the attribute is absent or a literal. If
         * looking up the string throws, the result is an empty string, and so is a missing
         * literal, so null is never returned.
         */
        fun resolveAttribute(parser: XmlResourceParser, activity: SettingsActivity, name: String): String {
            val resId = parser.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android",
                name,
                0,
            )
            return if (resId != 0) {
                runCatching { activity.getString(resId) }.getOrDefault("")
            } else {
                parser.getAttributeValue("http://schemas.android.com/apk/res/android", name)
                    ?: ""
            }
        }
    }
}
