/*
 * Turns a fixed list of title, summary and target-screen triples into tappable cards, and each
 * card opens its screen through an explicit intent. The toolbar is tinted with the theme color.
 * The bottom navigation is set to the rules item when the screen is created and again on every
 * resume, and its item selections go to a shared menu handler.
 */
package at.solmerel.cydevex.lite.feature.tools

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.menu.MenuClickHandler
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.picker.AppPickerActivity
import at.solmerel.cydevex.lite.feature.profiles.ManageProfilesActivity
import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity
import at.solmerel.cydevex.lite.nfc.NfcWriterActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import theme.themeColor
import ui.applyAccentTheme

/** The rules hub: one card per place where the rules are set, and the shared bottom navigation. */
class RulesHubActivity : AppCompatActivity() {
    private lateinit var bottomNav: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and setContentView, so whatever it applies is in place
        // before any view is inflated.
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rules_hub)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setBackgroundColor(themeColor())
        val cards = findViewById<LinearLayout>(R.id.rulesCards)
        // Cards appear in list order; each triple gives the title and summary string resources and
        // the activity class opened on tap.
        listOf(
            Triple(R.string.layout_pref_manage_profiles, R.string.layout_pref_manage_profiles_summary, ManageProfilesActivity::class.java),
            Triple(R.string.layout_app_picker_title, R.string.layout_app_picker_info, AppPickerActivity::class.java),
            Triple(R.string.layout_pref_blocking_features, R.string.layout_pref_blocking_features_summary, ToggleOptionsActivity::class.java),
            Triple(R.string.layout_pref_nfc_writer, R.string.layout_pref_nfc_writer_summary, NfcWriterActivity::class.java),
            Triple(R.string.layout_pref_paired_tags, R.string.layout_pref_paired_tags_summary, ManagePairedTagsActivity::class.java),
        ).forEach { (title, summary, screen) ->
            val text = TextView(this).apply {
                // Title and summary share one TextView, split by a newline; the padding numbers
                // are raw pixels, not dp.
                text = "${getString(title)}\n${getString(summary)}"
                setPadding(40, 32, 40, 32)
            }
            cards.addView(MaterialCardView(this).apply {
                addView(text)
                setOnClickListener { startActivity(Intent(this@RulesHubActivity, screen)) }
                // Each card fills the column's width, wraps its height and leaves a 24-pixel gap
                // below it.
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    .apply { bottomMargin = 24 }
            })
        }
        bottomNav = findViewById(R.id.bottomNav)
        // The item is selected before any listener is attached, so this first selection does not
        // reach the handler.
        bottomNav.selectedItemId = R.id.menu_rules
        bottomNav.setOnItemSelectedListener(MenuClickHandler(this, 2))
    }

    override fun onResume() {
        super.onResume()
        // The rules item is selected again on each return to this screen; this relies on bottomNav
        // having been assigned in onCreate.
        bottomNav.selectedItemId = R.id.menu_rules
    }
}
