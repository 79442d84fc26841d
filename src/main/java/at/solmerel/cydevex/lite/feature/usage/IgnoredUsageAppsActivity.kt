/*
 * Edits two separate sets of package names: apps left out of usage insights and apps hidden in the
 * app pickers. onCreate reads both saved sets, builds the tabs, search field, count and list, then
 * starts a worker thread to find the apps. loadApps() then shows the list. reloadList() builds a
 * new adapter for whichever section is chosen, with the current search query applied. The tab
 * listener, menu and click handlers act on this activity's fields, and the search text is kept in
 * query so each new adapter filters the same way.
 */
package at.solmerel.cydevex.lite.feature.usage

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cydevex.util3.CydevexUtils
import app.menu.MenuClickHandler
import app.runner.TaskRunner
import app.usage2.AppListAdapter
import app.usage2.ChipSelectionListener
import app.usage2.IgnoredAppsClickListener
import app.usage2.IgnoredAppsSection
import app.usage2.IgnoredAppsSelectionCallback
import app.usage2.IgnoredUsageAppItem
import at.solmerel.cydevex.lite.R
import base.BaseActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import model.AppItem
import ui.applyAccentTheme

/** The two lists of ignored apps: left out of usage insights, hidden in the app pickers. */
class IgnoredUsageAppsActivity : BaseActivity() {
    /**
     * Shared with the tab listener and the info menu through the selectedTab and mode delegates.
     */
    var section: IgnoredAppsSection = IgnoredAppsSection.USAGE_INSIGHTS
    /**
     * The insights selection shown in the list; loadApps resets it to savedPackages.
     */
    var ignoredPackages: Set<String> = emptySet()
    var hiddenPackages: Set<String> = emptySet()
    var suggestedPackages: Set<String> = emptySet()
    var installedPackages: Set<String> = emptySet()
    var savedPackages: Set<String> = emptySet()
    var appItems: List<AppItem> = emptyList()

    // The tab listener and the info menu use these names.
    var selectedTab: IgnoredAppsSection by this::section
    var mode: IgnoredAppsSection by this::section

    private lateinit var countText: TextView
    private lateinit var list: RecyclerView
    private var adapter: AppListAdapter? = null
    private var query = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        // The sets saved under these two preference keys, read once when the screen opens.
        savedPackages = CydevexUtils.getStringSet(this, "usage_insights_ignored_packages")
        hiddenPackages = CydevexUtils.getStringSet(this, "app_picker_hidden_packages")
        val (toolbar, content) = buildUsageScreen(getString(R.string.ignored_apps_title))
        // Navigation goes through IgnoredAppsClickListener, case 0, instead of finishing directly.
        toolbar.setNavigationOnClickListener(IgnoredAppsClickListener(this, 0))
        // MenuClickHandler: 1 explains the section showing, 2 clears its selection.
        toolbar.menu.add(0, 1, 0, R.string.ignored_apps_menu_info)
        toolbar.menu.add(0, 2, 0, R.string.clear_selection)
        toolbar.setOnMenuItemClickListener(MenuClickHandler(this, 0))
        val group = MaterialButtonToggleGroup(this).apply { isSingleSelection = true; isSelectionRequired = true }
        val insights = MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
            id = View.generateViewId()
            text = getString(R.string.ignored_apps_tab_insights)
        }
        val pickers = MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
            // Pickers has a fixed resource id while insights gets a generated one; both buttons
            // are handed to ChipSelectionListener.
            id = R.id.tab_app_pickers
            text = getString(R.string.ignored_apps_tab_pickers)
        }
        group.addView(insights, LinearLayout.LayoutParams(0, usageDp(40), 1f))
        group.addView(pickers, LinearLayout.LayoutParams(0, usageDp(40), 1f))
        // Checked before the listener is attached, so the initial check does not trigger it; it
        // matches the starting USAGE_INSIGHTS section.
        group.check(insights.id)
        group.addOnButtonCheckedListener(ChipSelectionListener(this, pickers, insights))
        content.addView(group)
        content.addView(EditText(this).apply {
            hint = getString(R.string.search)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    // The query is kept even before any adapter exists, so reloadList applies it
                    // once the apps arrive.
                    query = s?.toString().orEmpty()
                    adapter?.let { it.filterQuery = query; it.applyFilter() }
                }
            })
        })
        countText = TextView(this)
        content.addView(countText)
        list = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@IgnoredUsageAppsActivity)
            isNestedScrollingEnabled = false
        }
        content.addView(list, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        content.addView(MaterialButton(this).apply {
            text = getString(R.string.save)
            // Saving goes through IgnoredAppsClickListener, case 1.
            setOnClickListener(IgnoredAppsClickListener(this@IgnoredUsageAppsActivity, 1))
        })
        // TaskRunner 11 finds the apps on a worker thread, then posts loadApps (TaskRunnable 13).
        Thread(TaskRunner(11, this, applicationContext)).start()
    }

    /** Shows the apps the loader found; its ignoredPackages named every app offered, the saved ones stay selected. */
    fun loadApps() {
        // Touches the views through reloadList, so it must run on the main thread.
        ignoredPackages = savedPackages
        reloadList()
    }

    /** Shows the apps with the selection of the section now chosen. */
    fun reloadList() {
        // USAGE_INSIGHTS shows ignoredPackages; the pickers section shows hiddenPackages.
        val selection = if (section == IgnoredAppsSection.USAGE_INSIGHTS) ignoredPackages else hiddenPackages
        // A new adapter is built on every call, so switching sections never carries over the other
        // section's selection.
        val adapter = AppListAdapter(selection) { IgnoredAppsSelectionCallback(this, 0).invoke(it) }
        val suggest = IgnoredAppsSelectionCallback(this, 1)
        // Each app starts with its flag false and is passed through callback case 1, whose result
        // is cast back to IgnoredUsageAppItem.
        adapter.allApps = appItems.map { suggest.invoke(IgnoredUsageAppItem(it.packageName, it.label, it.icon, false)) as IgnoredUsageAppItem }
        // The stored search query is applied again to the new adapter.
        adapter.filterQuery = query
        adapter.applyFilter()
        this.adapter = adapter
        list.adapter = adapter
        // Counts the whole selection, including apps the search is hiding.
        updateSelectionCount(selection.size)
    }

    fun updateSelectionCount(count: Int) {
        // The plural form is chosen by count, and count is also the number shown.
        countText.text = resources.getQuantityString(R.plurals.ignored_apps_selected, count, count)
    }
}
