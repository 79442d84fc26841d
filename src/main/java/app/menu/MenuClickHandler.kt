/*
 * Routes bottom-navigation and toolbar menu clicks by menuType, casting host to the activity that
 * branch expects. A host of another type fails with a ClassCastException. For navigation, menuType
 * 1 expects an ActivityHubActivity and any other value a RulesHubActivity. For toolbar clicks,
 * menuType 3 expects an ActivityHistoryActivity and any other value an IgnoredUsageAppsActivity.
 * The same object also serves as a Firebase component factory that builds the heartbeat
 * controller.
 */
package app.menu

import android.content.Context
import android.content.Intent
import android.view.MenuItem
import at.solmerel.cydevex.lite.feature.tools.ActivityHubActivity
import at.solmerel.cydevex.lite.feature.tools.RulesHubActivity
import at.solmerel.cydevex.lite.feature.usage.ActivityHistoryActivity
import at.solmerel.cydevex.lite.feature.usage.IgnoredUsageAppsActivity
import at.solmerel.cydevex.lite.ui.MainActivity
import androidx.appcompat.widget.Toolbar
import app.cydevex.util.CydevexHelpers
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationBarView
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController
import cydevex.util.CydevexUtils
import navigation.SettingsLauncher

class MenuClickHandler(@JvmField val host: Any, @JvmField val menuType: Int) : ComponentFactory<Any>, NavigationBarView.OnItemSelectedListener, Toolbar.OnMenuItemClickListener {
    override fun create(container: ComponentContainer): Any {
        // The heartbeat controller's factory: its constructor is private to Firebase, so this goes
        // through the library's own component, which reads the same dependencies from the container.
        return DefaultHeartBeatController.component().factory.create(container)
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {

        // Returning true marks the tapped item as selected in the navigation bar; false leaves the
        // selection as it was.
        when (menuType) {
            1 -> {
                val itemId = menuItem.itemId
                val activity = host as ActivityHubActivity
                if (itemId == 2131362360) {
                    val intent = Intent(activity, MainActivity::class.java)
                    // Clear-top with single-top brings an existing MainActivity to the front,
                    // drops activities above it and hands it the intent through onNewIntent,
                    // instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    CydevexUtils.startActivityOptionallyFinish(activity, intent, true)
                    return true
                }
                if (itemId == 2131362361) {
                    return CydevexHelpers.launchRulesHubWithConfirm(activity, true)
                }
                // In the other branch this id opens ActivityHubActivity. Here the host already is
                // that activity, so the id is only accepted.
                if (itemId == 2131362359) {
                    return true
                }
                if (itemId == 2131362362) {
                    return SettingsLauncher.open(activity, true)
                }
                return false
            }

            else -> {
                val itemId = menuItem.itemId
                val activity = host as RulesHubActivity
                if (itemId == 2131362360) {
                    val intent = Intent(activity, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    CydevexUtils.startActivityOptionallyFinish(activity, intent, true)
                    return true
                }
                // In the ActivityHubActivity branch this id goes through
                // launchRulesHubWithConfirm. A RulesHubActivity host just accepts it.
                if (itemId == 2131362361) {
                    return true
                }
                if (itemId == 2131362359) {
                    CydevexUtils.startActivityOptionallyFinish(activity, Intent(activity, ActivityHubActivity::class.java), true)
                    return true
                }
                if (itemId == 2131362362) {
                    return SettingsLauncher.open(activity, true)
                }
                return false
            }
        }
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {

        // For toolbar clicks, true consumes the event and false lets other handlers of the item
        // act.
        when (menuType) {
            3 -> {
                // Item id 1 shows an informational dialog whose single OK button only dismisses
                // it.
                if (menuItem.itemId == 1) {
                    val activity = host as ActivityHistoryActivity
                    val builder = MaterialAlertDialogBuilder(activity)
                    builder.setTitle(2131951770)
                    builder.setMessage(2131951769)
                    builder.setPositiveButton(android.R.string.ok, null)
                    app.cydevex.support.CydevexHelpers.showStyledDialog(builder)
                    return true
                }
                return false
            }

            else -> {
                val itemId = menuItem.itemId
                val activity = host as IgnoredUsageAppsActivity
                if (itemId == 1) {
                    // the explanation depends on the activity's current mode
                    val messageRes = when (activity.mode.ordinal) {
                        0 -> 2131952381
                        1 -> 2131952378
                        else -> throw NoWhenBranchMatchedException()
                    }
                    val builder = MaterialAlertDialogBuilder(activity)
                    builder.setTitle(2131952389)
                    builder.setMessage(messageRes)
                    builder.setPositiveButton(2131952657, null)
                    app.cydevex.support.CydevexHelpers.showStyledDialog(builder)
                    return true
                }
                if (itemId == 2) {
                    // Item 2 empties just one set, chosen by section: ignoredPackages for
                    // USAGE_INSIGHTS and hiddenPackages for any other section. The list is
                    // reloaded afterwards.
                    if (activity.section == app.usage2.IgnoredAppsSection.USAGE_INSIGHTS) activity.ignoredPackages = emptySet() else activity.hiddenPackages = emptySet()
                    activity.reloadList()
                    return true
                }
                return false
            }
        }
    }
}
