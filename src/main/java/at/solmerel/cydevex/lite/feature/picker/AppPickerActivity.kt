/*
 * Lets the user pick which apps a profile's rule covers, in either block or allow mode, and saves
 * that choice. onCreate first checks the switch state and may close at once. Otherwise it resolves
 * the profile from the intent or the current profile, reads that profile's rule mode, builds the
 * list adapter, themes and wires the views, and starts a background thread to fill the list. The
 * fields profile and mode, plus the nullable view references, are the shared state that the label,
 * button and checkbox helpers read. Saving writes the rule mode and the app set, reconciles and
 * then closes the screen.
 */
package at.solmerel.cydevex.lite.feature.picker

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.applist.AppAllowHandler
import app.applist.AppClickHandler
import app.applist.AppEntry
import app.applist.AppListAdapter
import app.applist.AppLoader
import app.applist.FilterListener
import app.applist.PickerClickListener
import app.applist.PickerStateSupplier
import app.changelog.BlockedAppChecker
import app.list.ClickAction
import app.support.ActionClickListener2
import app.cydevex.function.SwitchFunction
import app.cydevex.mode.EmergencyPinStore
import app.cydevex.mode.SwitchModeManager
import app.cydevex.util.CydevexHelpers
import app.tint.TintHelper
import app.toggle.AutoBlockToggleListener
import app.cydevex.support.CydevexHelpers as SupportHelpers
import app.util.ParcelUtils
import at.solmerel.cydevex.lite.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import base.BaseActivity
import cydevex.util.ActivityTransitions
import theming.ThemeColors
import ui.applyAccentTheme
import ui.dialog2.ActionClickListener
import ui.dialog2.NoOpClickListener

class AppPickerActivity : BaseActivity() {

    /**
     * Assigned in onCreate just before updateSelectionButton first runs; calling
     * updateSelectionButton before that throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: AppListAdapter

    /** Every loaded app; the list shows those that match the search text. */
    var allItems: List<AppEntry> = emptyList()
    /**
     * Null when no profile could be resolved; a null or blank value keeps the auto-block box
     * disabled.
     */
    var profile: String? = null
    /**
     * Only "allow_selected" is tested for; any other value is labelled, and saved by
     * saveProfileRules, as "block_selected".
     */
    var mode: String = "block_selected"
    /**
     * The view references are nullable and set in onCreate, so helpers such as updateModeLabels
     * and updateCounts do nothing for views not yet bound.
     */
    var modeTitleText: TextView? = null
    var infoText: TextView? = null
    var blockNewAppsCheckBox: CheckBox? = null
    var primaryButton: MaterialButton? = null
    var secondaryButton: MaterialButton? = null
    /**
     * blockedFilterOn reads this value once and casts it to Boolean.
     */
    val lazyInit = lazy(PickerStateSupplier(this, 4))

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    /**
     * Runs after super.finish, so every close path calls
     * ActivityTransitions.overrideExitTransition: the early exits in onCreate, the toolbar and
     * saveProfileRules.
     */
    override fun finish() {
        super.finish()
        ActivityTransitions.overrideExitTransition(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and setContentView, so anything it changes is in place
        // before the layout is inflated.
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_picker)
        TintHelper.tintActivity(this)

        // Two gates apply only while effectively enabled. If NFC is required the screen closes
        // with a toast. Otherwise it closes if "feature_access_app_picker_while_enabled" is false,
        // which defaults to true. Each return stops the rest of the setup after finish.
        val effectiveEnabled = SwitchModeManager.computeEffectiveEnabled(this)
        if (effectiveEnabled && SwitchModeManager.isNfcRequired(this)) {
            Toast.makeText(this, getString(R.string.app_picker_nfc_required), Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        if (effectiveEnabled) {
            val switchPrefs = getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            if (!switchPrefs.getBoolean("feature_access_app_picker_while_enabled", true)) {
                Toast.makeText(this, getString(R.string.app_picker_not_allowed), Toast.LENGTH_SHORT).show()
                finish()
                return
            }
        }

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener(PickerClickListener(this, 0))
        toolbar.setBackgroundColor(ThemeColors.getPrimaryColor(this))

        val refreshButton = findViewById<ImageButton>(R.id.refreshSystemAppsButton)
        refreshButton.setOnClickListener(PickerClickListener(this, 2))

        val recycler = findViewById<RecyclerView>(R.id.appsRecyclerView)
        val searchLayout = findViewById<TextInputLayout>(R.id.searchLayout)
        val searchInput = findViewById<TextInputEditText>(R.id.searchEditText)
        val saveButton = findViewById<MaterialButton>(R.id.saveButton)
        primaryButton = saveButton
        val clearButton = findViewById<MaterialButton>(R.id.clearSelectionButton)
        secondaryButton = clearButton
        val selectByAppButton = findViewById<Button>(R.id.selectByAppButton)
        // The box with id selectCommonAppsButton is kept as blockNewAppsCheckBox; updateModeLabels
        // and updateSelectionState change its visibility and enabled state.
        val blockNewAppsBox = findViewById<CheckBox>(R.id.selectCommonAppsButton)
        blockNewAppsCheckBox = blockNewAppsBox

        val materialButtonToggleGroup = findViewById<MaterialButtonToggleGroup>(R.id.modeToggleGroup)
        modeTitleText = findViewById<TextView>(R.id.modeTitleText)
        infoText = findViewById<TextView>(R.id.infoText)

        recycler.layoutManager = LinearLayoutManager(this)

        // The extra is trimmed, so a value of only spaces becomes blank and is then dropped.
        var profileName: String? = intent.getStringExtra("extra_profile_name")?.trim()

        // A requested profile is only used if it is one of the stored profiles
        if (profileName != null) {
            if (profileName.isBlank()) {
                profileName = null
            } else {
                val profilePrefs = getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                // Repairs the stored profile set before the check. A missing key is written as
                // {"Default"}. A set that is empty, or unreadable because the key holds another
                // type (ClassCastException), is replaced with {"Default"}. Example: extra "Work"
                // against stored {"Default"} is not contained, so profileName becomes null.
                val set = if (!profilePrefs.contains("profiles")) {
                    val profileSet = setOf("Default")
                    val ed = profilePrefs.edit()
                    ed.putStringSet("profiles", profileSet)
                    ed.apply()
                    profileSet
                } else {
                    val existing = try {
                        profilePrefs.getStringSet("profiles", emptySet()) ?: emptySet()
                    } catch (ignored: ClassCastException) {
                        emptySet<String>()
                    }
                    if (existing.isEmpty()) {
                        val defaultSet = setOf("Default")
                        val ed2 = profilePrefs.edit()
                        ed2.remove("profiles")
                        ed2.putStringSet("profiles", defaultSet)
                        ed2.apply()
                        defaultSet
                    } else {
                        existing
                    }
                }
                if (!set.contains(profileName)) {
                    profileName = null
                }
            }
        }

        // Falls back to the current profile; the result can still be null, which later forces
        // block mode.
        if (profileName == null) {
            profileName = CydevexHelpers.getCurrentProfile(this)
        }
        profile = profileName

        // Without a profile there is no stored rule to read, so block mode is used.
        mode = if (profileName != null) {
            ParcelUtils.getProfileRuleMode(this, profileName)
        } else {
            "block_selected"
        }

        // The same set goes to the adapter, after BlockedAppChecker.filterBlocked, and to the
        // loader thread below.
        val appsToCheck = profileName?.let { CydevexHelpers.getProfileApps(this, it) } ?: emptySet()
        // The adapter starts with an empty list; filterApps later submits the entries from
        // allItems.
        val appListAdapter = AppListAdapter(
            emptyList(),
            BlockedAppChecker.filterBlocked(this, appsToCheck),
            PickerStateSupplier(this, 2),
            PickerStateSupplier(this, 3),
            AppClickHandler(this, 2),
            AppClickHandler(this, 3),
            AppAllowHandler(this, 1),
            SwitchFunction(25),
        )
        adapter = appListAdapter
        recycler.adapter = appListAdapter

        selectByAppButton.backgroundTintList = ThemeColors.getPrimaryTintList(this)
        selectByAppButton.setTextColor(getColor(R.color.onPrimary))
        saveButton.strokeColor = ThemeColors.getPrimaryTintList(this)
        clearButton.strokeColor = ThemeColors.getPrimaryTintList(this)
        saveButton.setTextColor(ThemeColors.getPrimaryColor(this))
        clearButton.setTextColor(ThemeColors.getPrimaryColor(this))
        searchLayout.boxStrokeColor = ThemeColors.getPrimaryColor(this)
        searchLayout.hintTextColor = ThemeColors.getPrimaryTintList(this)
        searchInput.backgroundTintList = ThemeColors.getPrimaryTintList(this)

        // Any mode other than "allow_selected" checks the block button.
        val checkedIdInitial = if (mode == "allow_selected") R.id.modeAllowSelected else R.id.modeBlockSelected
        materialButtonToggleGroup.check(checkedIdInitial)
        // Runs after primaryButton, secondaryButton, modeTitleText, infoText and the checkbox are
        // bound, because it writes to all of them.
        updateModeLabels()

        // Added after the programmatic check above, so that initial check does not reach this
        // listener.
        materialButtonToggleGroup.addOnButtonCheckedListener(FilterListener(profile, this, 0))
        // Enabled only for a non-blank profile in block mode. The checked state comes from
        // "auto_block_new_apps_<profile>", default false; for profile "Default" the key is
        // "auto_block_new_apps_Default".
        blockNewAppsBox.isEnabled = profileName != null && !profileName.isBlank() && mode == "block_selected"
        val newAppsToggleToggled = mode == "block_selected" && profileName != null &&
            getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getBoolean("auto_block_new_apps_$profileName", false)
        blockNewAppsBox.isChecked = newAppsToggleToggled

        // Attached after isChecked is set, so restoring the stored state does not trigger the
        // listener.
        blockNewAppsBox.setOnCheckedChangeListener(AutoBlockToggleListener(this, 1))
        saveButton.setOnClickListener(PickerClickListener(this, 1))
        clearButton.setOnClickListener(ActionClickListener(this, clearButton, selectByAppButton, 1))
        updateSelectionButton(clearButton)
        // Runs on a new Thread, so onCreate returns without waiting for the app list.
        Thread(AppLoader(this, appsToCheck, recycler, searchInput, selectByAppButton, clearButton)).start()
    }

    /**
     * The order of the cases matters. Allow mode always shows clear_all; in block mode 3 selected
     * apps give apps_selected and 0 give clear_selection.
     */
    fun updateSelectionButton(button: MaterialButton) {
        val textResource = when {
            mode == "allow_selected" -> R.string.clear_all
            adapter.getSelectedCount() > 0 -> R.string.apps_selected
            else -> R.string.clear_selection
        }
        button.setText(textResource)
    }

    /** The picker's profile, by name, as the list and its buttons use it. */
    val profileKey: String? get() = profile

    /**
     * Setting this changes only the field; the toggle group, labels and box are refreshed only
     * when updateSelectionState is called.
     */
    var ruleMode: String
        get() = mode
        set(value) {
            mode = value
        }
    val blockMode: String get() = mode

    /** The "auto-block new apps" box, which select-all ticks. */
    val selectAllCheckBox: CheckBox? get() = blockNewAppsCheckBox

    /** Opened from onboarding: saving nothing that can be blocked gets a notice. */
    val blockedFilterOn: Lazy<Boolean> = lazy { lazyInit.value as Boolean }

    /**
     * Does nothing until secondaryButton is bound in onCreate.
     */
    fun updateCounts() {
        secondaryButton?.let { updateSelectionButton(it) }
    }

    /** After a mode change: labels, the auto-block box (block mode only) and the counts. */
    fun updateSelectionState() {
        updateModeLabels()
        // Same rule as in onCreate: a non-blank profile and block mode.
        blockNewAppsCheckBox?.isEnabled = !profile.isNullOrBlank() && mode == "block_selected"
        updateCounts()
    }

    /**
     * The text is trimmed and lowercased, and an empty result shows all of allItems. Otherwise an
     * entry stays when lowerLabel or lowerPackageName contains the needle: " Cam " becomes "cam"
     * and keeps an entry whose lowerLabel contains "cam".
     */
    fun filterApps(text: String) {
        val needle = text.trim().lowercase()
        adapter.submitList(
            if (needle.isEmpty()) allItems
            else allItems.filter { it.lowerLabel.contains(needle) || it.lowerPackageName.contains(needle) },
        )
    }

    /**
     * applySelection and saveSelection both end in saveProfileRules, which finishes the activity.
     */
    fun saveSelection(profileName: String, selectedApps: Set<String>) = saveProfileRules(profileName, selectedApps)

    fun applySelection(profileName: String, selectedApps: Set<String>) = saveSelection(profileName, selectedApps)

    /**
     * allowApp and setChecked both lead to showAccessDialog, which decides whether onAllowed runs
     * now, after a dialog, or not at all.
     */
    fun allowApp(entry: AppEntry, onAllowed: () -> Unit) = showAccessDialog(entry, onAllowed)

    /**
     * A new handler is created on each call rather than reusing the one passed to the adapter.
     */
    fun onAppClick(entry: AppEntry) = AppClickHandler(this, 2).invoke(entry)

    fun onAppLongClick(entry: AppEntry) = AppClickHandler(this, 3).invoke(entry)

    fun setChecked(entry: AppEntry, onConfirm: () -> Unit) = allowApp(entry, onConfirm)

    fun showActionButton(button: MaterialButton) {
        button.visibility = View.VISIBLE
    }

    fun updateNextButton(button: MaterialButton) = updateSelectionButton(button)

    fun updateSelectionUi() = updateCounts()

    /**
     * Every label comes from one flag; in allow mode the info text and the auto-block box are
     * hidden, not just disabled.
     */
    fun updateModeLabels() {
        val isAllow = mode == "allow_selected"
        modeTitleText?.setText(if (isAllow) R.string.allowed_mode_hint else R.string.selected_apps_hint)
        infoText?.visibility = if (isAllow) android.view.View.GONE else android.view.View.VISIBLE
        primaryButton?.setText(if (isAllow) R.string.select_apps_to_allow else R.string.select_apps_to_block)
        secondaryButton?.setText(if (isAllow) R.string.clear_all else R.string.clear_selection)
        blockNewAppsCheckBox?.visibility = if (isAllow) android.view.View.GONE else android.view.View.VISIBLE
    }

    fun showAccessDialog(entry: AppEntry, onConfirm: () -> Unit) {
        val safety = entry.blockSafety
        // Dispatches on the ordinal of the safety level: 1 gives the allow or protected flow, 2
        // gives the danger dialog, and any other ordinal confirms at once.
        when (safety.level.ordinal) {
            1 -> {
                val packageName = entry.packageName
                if (BlockedAppChecker.isProtected(this, packageName)) {
                    // Protected apps can only be allowed with dev mode, a PIN and the emergency bypass enabled
                    val devUnlocked = getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getBoolean("pref_advanced_mode_enabled", false)
                    val hasPin = devUnlocked && !EmergencyPinStore.getPin(this).isNullOrBlank()
                    val bypassFeatureOn = hasPin &&
                        getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getBoolean("emergency_bypass_feature_enabled", true)
                    // Inside this branch the package is already protected, so the outcome depends
                    // on the three flags.
                    if (!BlockedAppChecker.isProtected(this, packageName) || (devUnlocked && hasPin && bypassFeatureOn)) {
                        SupportHelpers.showStyledDialog(
                            MaterialAlertDialogBuilder(this)
                                .setTitle(safety.warningTitle ?: getString(R.string.add_allowed_app))
                                .setMessage(safety.warningMessage ?: safety.hint ?: getString(R.string.add_allowed_warn))
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(R.string.allow, ClickAction(6, this, onConfirm))
                        )
                    } else {
                        SupportHelpers.showStyledDialog(
                            MaterialAlertDialogBuilder(this)
                                .setTitle(R.string.protected_app_allow_disabled)
                                .setMessage(R.string.enable_bypass_first)
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(android.R.string.ok, NoOpClickListener(2))
                        )
                    }
                } else {
                    SupportHelpers.showStyledDialog(
                        MaterialAlertDialogBuilder(this)
                            .setTitle(safety.warningTitle ?: getString(R.string.add_allowed_app))
                            .setMessage(safety.warningMessage ?: safety.hint ?: getString(R.string.add_allowed_warn))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(R.string.allow, ActionClickListener2(2, onConfirm))
                    )
                }
            }
            2 -> {
                SupportHelpers.showStyledDialog(
                    MaterialAlertDialogBuilder(this)
                        .setTitle(safety.warningTitle ?: getString(R.string.danger_app_allow))
                        .setMessage(safety.warningMessage ?: safety.hint ?: getString(R.string.danger_app_allow_body))
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.allow_anyway, ActionClickListener2(1, onConfirm))
                )
            }
            else -> {
                // No dialog: the callback runs immediately.
                onConfirm.invoke()
            }
        }
    }

    /**
     * Any mode other than "allow_selected" is stored as "block_selected".
     */
    fun saveProfileRules(profileName: String, selectedApps: Set<String>) {
        val ruleMode = if (mode == "allow_selected") "allow_selected" else "block_selected"
        val prefs = getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // The key is "profile_rule_mode__" followed by ParcelUtils.toPreferenceKey of the profile
        // name.
        editor.putString("profile_rule_mode__" + ParcelUtils.toPreferenceKey(profileName), ruleMode)
        // apply updates the in-memory preferences at once, so the calls that follow read the new
        // mode.
        editor.apply()
        SupportHelpers.updateStatusNotification(this)
        CydevexHelpers.saveProfileApps(this, profileName, selectedApps)
        // Allow mode turns auto-blocking of new apps off for the profile.
        if (this.mode == "allow_selected") {
            CydevexHelpers.setAutoBlockNewApps(this, profileName, false)
        }
        // Reconciling runs after the mode and app set are written; finish comes last, so the
        // screen closes only after every write has been issued.
        ParcelUtils.reconcileOnStartup(this)
        finish()
    }

    companion object {
        const val DEFAULT_MODE_INDEX = 0

        @JvmStatic
        fun setButtonSummary(button: Button, summary: String) {
            // Fills R.string.app_picker_save_summary with the btn_save text and the given summary.
            button.text = button.context.getString(R.string.app_picker_save_summary, button.context.getString(R.string.btn_save), summary)
        }

        @JvmStatic
        fun showButtonMessage(view: View, text: String) = showSnackbar(view, text)

        @JvmStatic
        fun showSnackbar(view: View, text: String) {
            val bar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT)
            // Anchored to the same view, so the bar is placed above the view that was passed.
            bar.setAnchorView(view)
            bar.show()
        }
    }
}
