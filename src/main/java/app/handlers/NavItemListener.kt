package app.handlers

import android.content.Intent
import android.view.MenuItem
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.SettingsActivity
import at.solmerel.cydevex.lite.ui.MainActivity
import com.google.android.material.navigation.NavigationBarView

/** Bottom navigation of Settings: the other tabs open their hubs; Settings itself returns to the root rows. */
class NavItemListener(private val activity: SettingsActivity) :
    NavigationBarView.OnItemSelectedListener, NavigationBarView.OnItemReselectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The hubs are named, not linked: they open Settings themselves.
        val target = when (item.itemId) {
            R.id.menu_main -> MainActivity::class.java.name
            R.id.menu_rules -> "at.solmerel.cydevex.lite.feature.tools.RulesHubActivity"
            R.id.menu_hub -> "at.solmerel.cydevex.lite.feature.tools.ActivityHubActivity"
            else -> return true
        }
        activity.startActivity(Intent().setClassName(activity, target).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        return false
    }

    override fun onNavigationItemReselected(item: MenuItem) {
        if (item.itemId == R.id.nav_settings) {
            activity.supportFragmentManager.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
            activity.closeContainer()
        }
    }
}
