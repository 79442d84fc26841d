package at.solmerel.cydevex.lite.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.recyclerview.widget.RecyclerView
import android.content.SharedPreferences
import android.view.Gravity
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.accessibility.AccessibilityUtils
import app.cydevex.mode.SwitchModeManager
import app.cydevex.util.CydevexHelpers
import app.list.AppDisplay
import app.list.BlockedAppsAdapter
import app.list.BlockedAppsUpdateCoroutine
import app.list.BottomNavTourHighlight
import app.list.BottomNavTourStep
import app.list.ClickAction
import app.list.CountdownTicker
import app.list.DeferredTask
import app.list.DismissAction
import app.list.LifecycleLaunchCoroutine
import app.list.LongClickHandler
import app.list.MainActivityCallback
import app.list.MainClickListener
import app.list.NavTabChangeClick
import app.list.PrefsChangeListener
import app.list.ProfileActionInvoker
import app.list.SnoozeAction
import app.list.StartupCoroutine
import app.list.TempMode
import app.list.TempSwitchTask
import app.support.WrapperFunction
import app.util.ParcelUtils
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import at.solmerel.cydevex.lite.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.materialswitch.MaterialSwitch
import ui.applyAccentTheme

/**
 * The home screen: protection status and its switch, the countdown of a temporary switch, the
 * profile switcher, temporary switch and emergency bypass, the app list of the current profile and
 * the bottom navigation to the hubs. Its parts live in app.list.
 */
class MainActivity : AppCompatActivity() {
    lateinit var tvStatusTitle: TextView
    lateinit var tvStatusText: TextView
    lateinit var ivStatus: ImageView
    lateinit var switchEnabled: MaterialSwitch
    lateinit var tvTimerPill: TextView
    lateinit var cardSetup: View
    lateinit var profileDropdown: AutoCompleteTextView
    lateinit var tvBlockedAppsTitle: TextView
    lateinit var progressBlocked: ProgressBar
    lateinit var rvBlocked: RecyclerView
    lateinit var layoutBlockedAppsEmpty: View
    lateinit var bottomNav: BottomNavigationView

    /** Bumped by each list load; only the newest load may fill the list. */
    var blockedLoadGeneration = 0
    @JvmField
    var navDialog: AlertDialog? = null
    @JvmField
    var navTourDialog: AlertDialog? = null
    var bottomNavUpdatePending = false

    lateinit var blockedAdapter: BlockedAppsAdapter
    private var navHighlight: BottomNavTourHighlight? = null
    private val prefsListener = PrefsChangeListener(this, 0)
    private val handler = Handler(Looper.getMainLooper())
    private var countdown: CountdownTicker? = null
    private var updatingToggle = false

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        // Onboarding runs until it is completed (it stores onboarding_version 200).
        val onboardingVersion = runCatching {
            getSharedPreferences("cydevex_prefs", MODE_PRIVATE).getInt("onboarding_version", 0)
        }.getOrDefault(0)
        if (onboardingVersion < 200) {
            startActivity(Intent().setClassName(this, ONBOARDING_ACTIVITY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        tvStatusTitle = findViewById(R.id.tvStatusTitle)
        tvStatusText = findViewById(R.id.tvStatusText)
        ivStatus = findViewById(R.id.ivStatus)
        switchEnabled = findViewById(R.id.switchEnabled)
        tvTimerPill = findViewById(R.id.tvTimerPill)
        cardSetup = findViewById(R.id.cardSetup)
        profileDropdown = findViewById(R.id.profileDropdown)
        tvBlockedAppsTitle = findViewById(R.id.tvBlockedAppsTitle)
        progressBlocked = findViewById(R.id.progressBlocked)
        rvBlocked = findViewById(R.id.rvBlocked)
        layoutBlockedAppsEmpty = findViewById(R.id.layoutBlockedAppsEmpty)
        bottomNav = findViewById(R.id.bottomNav)

        findViewById<View>(R.id.btnTempSwitch).setOnLongClickListener(LongClickHandler(this, 0))
        switchEnabled.setOnClickListener(MainClickListener(this, 5))
        cardSetup.setOnClickListener(MainClickListener(this, 0))
        findViewById<View>(R.id.headerBlockedApps).setOnClickListener(MainClickListener(this, 1))
        findViewById<View>(R.id.btnEditApps).setOnClickListener(MainClickListener(this, 2))
        findViewById<View>(R.id.btnActiveTime).setOnClickListener(MainClickListener(this, 3))
        profileDropdown.setOnClickListener(MainClickListener(this, 4))
        findViewById<View>(R.id.btnTempSwitch).setOnClickListener(MainClickListener(this, 6))
        findViewById<View>(R.id.btnEmergency).setOnClickListener(MainClickListener(this, 8))
        findViewById<View>(R.id.btnProfiles).setOnClickListener(MainClickListener(this, 9))
        profileDropdown.setOnItemClickListener { parent, _, position, _ ->
            // Switching here is limited like on the Profiles screen; a refused pick shows the current profile again.
            if (canManageProfiles()) CydevexHelpers.setCurrentProfile(this, parent.getItemAtPosition(position).toString())
            ParcelUtils.reconcileOnStartup(this)
            refreshUi()
        }
        blockedAdapter = BlockedAppsAdapter(MainActivityCallback(this, 0))
        rvBlocked.layoutManager = LinearLayoutManager(this)
        rvBlocked.adapter = blockedAdapter
        bottomNav.selectedItemId = R.id.menu_main
        bottomNav.setOnItemSelectedListener { item -> onNavItemSelected(item.itemId) }
        lifecycleScope.launch { LifecycleLaunchCoroutine(this@MainActivity).run() }
        lifecycleScope.launch { StartupCoroutine(this@MainActivity).run() }
        // What's new: Play's update check as App info's version row runs it; with no Play Store it fails quietly.
        runCatching { AppUpdateManagerFactory.create(this).appUpdateInfo.addOnSuccessListener(WrapperFunction(MainActivityCallback(this, 2), 5)) }
    }

    override fun onStart() {
        super.onStart()
        if (isFinishing) return
        getSharedPreferences("cydevex_prefs", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(prefsListener)
    }

    override fun onStop() {
        getSharedPreferences("cydevex_prefs", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(prefsListener)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Finishing here means onCreate handed over to onboarding and built no views.
        if (isFinishing) return
        refreshUi()
    }

    override fun onPause() {
        super.onPause()
        countdown?.let { handler.removeCallbacks(it) }
        countdown = null
    }

    /** Everything on the screen again: status, list and navigation. */
    fun refreshUi() {
        refreshStatus()
        refreshProfiles()
        refreshAppList()
        // The setup card asks for the accessibility service while it is off.
        cardSetup.visibility = if (AccessibilityUtils.isServiceEnabled(this)) View.GONE else View.VISIBLE
        bottomNav.menu.findItem(R.id.menu_main)?.isChecked = true
        if (getSharedPreferences("cydevex_ui_hints", MODE_PRIVATE).getBoolean("bottom_nav_tour_pending", false) &&
            navTourDialog == null
        ) {
            bottomNav.post { updateBottomNav(bottomNav, 0) }
        }
    }

    private fun refreshProfiles() {
        val profiles = CydevexHelpers.getProfiles(this).sorted()
        profileDropdown.setAdapter(ArrayAdapter(this, android.R.layout.simple_list_item_1, profiles))
        profileDropdown.setText(CydevexHelpers.getCurrentProfile(this).orEmpty(), false)
    }

    fun refreshHome(force: Boolean) {
        if (force) refreshUi() else refreshStatus()
    }

    /** Status card, switch and countdown pill from the current protection state. */
    fun refreshStatus() {
        if (isFinishing || isDestroyed) return
        val enabled = SwitchModeManager.computeEffectiveEnabled(this)
        val tempDisable = SwitchModeManager.getTempDisableRemainingMs(this)
        val tempEnable = SwitchModeManager.getTempEnableRemainingMs(this)
        tvStatusTitle.setText(
            when {
                tempDisable > 0L -> R.string.status_temp_disabled_title
                tempEnable > 0L -> R.string.status_temp_enabled_title
                enabled -> R.string.status_on_title
                else -> R.string.status_off_title
            },
        )
        tvStatusText.setText(
            when {
                tempDisable > 0L -> R.string.status_temp_disabled_text
                tempEnable > 0L -> R.string.status_temp_enabled_text
                enabled -> R.string.home_status_on_text
                else -> R.string.home_status_off_text
            },
        )
        ivStatus.setImageResource(if (enabled) R.drawable.ic_status_on else R.drawable.ic_status_off)
        updateToggleState()
        startCountdown(tempDisable, tempEnable)
    }

    /** The switch shows the effective state; setting it does not count as a click. */
    fun updateToggleState() {
        updatingToggle = true
        switchEnabled.isChecked = SwitchModeManager.computeEffectiveEnabled(this)
        updatingToggle = false
    }

    private fun startCountdown(tempDisable: Long, tempEnable: Long) {
        countdown?.let { handler.removeCallbacks(it) }
        val ticker = CountdownTicker(
            if (tempDisable > 0L) System.currentTimeMillis() + tempDisable else 0L,
            this,
            if (tempEnable > 0L) System.currentTimeMillis() + tempEnable else 0L,
            tvTimerPill,
            handler,
        )
        countdown = ticker
        ticker.run()
    }

    fun refreshAppList() {
        reloadBlockedApps()
    }

    /** Loads the apps of the current profile into the list, unless the section is collapsed. */
    fun reloadBlockedApps() {
        val generation = ++blockedLoadGeneration
        val profile = CydevexHelpers.getCurrentProfile(this).orEmpty()
        val apps = if (profile.isBlank()) emptyList() else CydevexHelpers.getProfileApps(this, profile).sorted()
        tvBlockedAppsTitle.text = getString(R.string.home_apps_title, apps.size)
        val expanded = getSharedPreferences("cydevex_ui_hints", MODE_PRIVATE).getBoolean("home_blocked_apps_expanded", true)
        if (!expanded) {
            hideView(this, rvBlocked)
            hideView(this, layoutBlockedAppsEmpty)
            return
        }
        setBlockedLoading(true)
        lifecycleScope.launch { BlockedAppsUpdateCoroutine(generation, this@MainActivity, apps).run() }
    }

    /** A row's choices: its limits, or removing it from the profile. */
    fun onAppItemClick(app: AppDisplay) {
        if (!canShowDialog()) return
        MaterialAlertDialogBuilder(this)
            .setTitle(app.label)
            .setItems(arrayOf(getString(R.string.home_app_set_limits), getString(R.string.home_app_remove))) { _, which ->
                ProfileActionInvoker(this, app, if (which == 0) 0 else 1).invoke()
            }
            .show()
    }

    fun setBlockedLoading(loading: Boolean) {
        progressBlocked.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /** App icons in the list are drawn at one size. */
    fun normalizeIcon(icon: Drawable): Drawable {
        val size = (40 * resources.displayMetrics.density).toInt()
        icon.setBounds(0, 0, size, size)
        return icon
    }

    /** A long press on the temporary-switch tile opens its choices, as a click does. */
    fun handleTileLongClick(): Boolean {
        handleButtonClick()
        return true
    }

    /** The temporary switch: a running window can be ended, otherwise a duration is chosen. */
    fun handleButtonClick() {
        if (!canShowDialog()) return
        val sheet = BottomSheetDialog(this)
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        val tempDisable = SwitchModeManager.getTempDisableRemainingMs(this)
        val tempEnable = SwitchModeManager.getTempEnableRemainingMs(this)
        fun option(text: String, action: () -> Unit) = column.addView(MaterialButton(this).apply {
            this.text = text
            setOnClickListener { action() }
        })
        if (tempDisable > 0L || tempEnable > 0L) {
            val now = System.currentTimeMillis()
            option(getString(R.string.emergency_option_disable)) {
                TempSwitchTask(if (tempDisable > 0L) now + tempDisable else 0L, this, if (tempEnable > 0L) now + tempEnable else 0L, sheet).invoke()
            }
        } else {
            val mode = if (SwitchModeManager.computeEffectiveEnabled(this)) TempMode.DISABLE else TempMode.ENABLE
            column.addView(TextView(this).apply {
                setText(if (mode == TempMode.DISABLE) R.string.home_temp_off_title else R.string.home_temp_on_title)
                gravity = Gravity.CENTER
            })
            for (minutes in TEMP_MINUTES) {
                option(resources.getQuantityString(R.plurals.home_temp_minutes, minutes, minutes)) {
                    SnoozeAction(minutes, mode, this, sheet).invoke()
                }
            }
        }
        sheet.setContentView(column)
        sheet.show()
    }

    fun canShowDialog(): Boolean = !isFinishing && !isDestroyed

    /** Turning protection off asks for no PIN here; the emergency bypass has its own PIN. */
    fun isPinVerificationRequired(): Boolean = false

    /** The app picker stays closed while protection runs, unless the option allows it. */
    fun canOpenAppPicker(): Boolean =
        canChangeWhileEnabled("feature_access_app_picker_while_enabled", R.string.app_picker_nfc_required)

    /** Profiles stay closed while protection runs, unless the option allows it. */
    fun canManageProfiles(): Boolean =
        canChangeWhileEnabled("feature_access_profile_switching_while_enabled", R.string.toast_feature_paused_nfc)

    private fun canChangeWhileEnabled(key: String, message: Int): Boolean {
        val running = SwitchModeManager.computeEffectiveEnabled(this)
        val allowed = getSharedPreferences("cydevex_prefs", MODE_PRIVATE).getBoolean(key, true)
        if (running && (SwitchModeManager.isNfcRequired(this) || !allowed)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /** Puts a dialog's input field inside the dialog's usual side margins. */
    fun wrapDialogInput(input: EditText): View {
        val pad = (20 * resources.displayMetrics.density).toInt()
        return FrameLayout(this).apply {
            setPadding(pad, pad / 2, pad, 0)
            addView(input, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    fun openAppPicker() {
        if (canOpenAppPicker()) startScreen(APP_PICKER_ACTIVITY)
    }

    /** Home stays the selected item of the bottom navigation. */
    fun restoreNavSelection(nav: BottomNavigationView) {
        nav.menu.findItem(R.id.menu_main)?.isChecked = true
    }

    private var pendingNavItem = 0

    /** The confirmation for the rules hub was accepted: open it. */
    fun onNavDialogConfirmed() {
        if (pendingNavItem == R.id.menu_rules) startScreen(RULES_HUB_ACTIVITY)
        pendingNavItem = 0
    }

    private fun onNavItemSelected(itemId: Int): Boolean {
        when (itemId) {
            R.id.menu_main -> return true
            R.id.menu_rules -> {
                pendingNavItem = itemId
                // While protection runs the rules hub opens only after a confirmation.
                if (SwitchModeManager.computeEffectiveEnabled(this) && !CydevexHelpers.isEmergencyBypassActive(this)) {
                    val dialog = MaterialAlertDialogBuilder(this)
                        .setTitle(2131953038)
                        .setMessage(2131953037)
                        .setPositiveButton(2131953034, ClickAction(0, this, bottomNav))
                        .setNegativeButton(2131952049, null)
                        .create()
                    dialog.setOnDismissListener(DismissAction(this, bottomNav, dialog, 0))
                    navDialog = dialog
                    dialog.show()
                } else {
                    onNavDialogConfirmed()
                }
            }
            R.id.menu_hub -> startScreen(ACTIVITY_HUB_ACTIVITY)
            R.id.nav_settings -> startScreen(SETTINGS_ACTIVITY)
            else -> return false
        }
        // Home stays selected; the hubs open on top of it.
        return false
    }

    private fun startScreen(className: String) {
        runCatching { startActivity(Intent().setClassName(this, className)) }
    }

    /** Starts the first-run tour of the bottom navigation at [step] while it is pending. */
    fun updateBottomNav(nav: BottomNavigationView, step: Int) {
        restoreNavSelection(nav)
        if (getSharedPreferences("cydevex_ui_hints", MODE_PRIVATE).getBoolean("bottom_nav_tour_pending", false)) {
            showNavTourStep(nav, step)
        }
    }

    private var pendingTourNav: BottomNavigationView? = null

    /** The tour waits until the window has focus again. */
    fun updateBottomNavOnFocus(nav: BottomNavigationView) {
        pendingTourNav = nav
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val nav = pendingTourNav ?: return
        if (hasFocus) {
            pendingTourNav = null
            updateBottomNav(nav, 0)
        }
    }

    /** One step of the tour: the item is marked and a dialog tells what it opens. */
    fun showNavTourStep(nav: BottomNavigationView, index: Int) {
        if (index !in TOUR_STEPS.indices) {
            finishNavTour()
            return
        }
        if (!canShowDialog()) return
        val step = TOUR_STEPS[index]
        navHighlight = BottomNavTourHighlight(step.itemId)
        nav.menu.findItem(step.itemId)?.isChecked = true
        val dialog = MaterialAlertDialogBuilder(this)
            .setIcon(step.iconRes)
            .setTitle(step.titleRes)
            .setMessage(step.descriptionRes)
            .setPositiveButton(if (index == TOUR_STEPS.lastIndex) R.string.ok else R.string.home_tour_next, NavTabChangeClick(this, nav, index, TOUR_STEPS))
            .setCancelable(false)
            .create()
        navTourDialog = dialog
        dialog.show()
    }

    fun clearNavHighlight(nav: BottomNavigationView) {
        navHighlight = null
        restoreNavSelection(nav)
    }

    /** The first-run tour of the bottom navigation is done and not shown again. */
    fun finishNavTour() {
        navTourDialog = null
        getSharedPreferences("cydevex_ui_hints", MODE_PRIVATE).edit {
            putBoolean("bottom_nav_tour_pending", false)
            putInt("bottom_nav_tour_version", 1)
        }
        restoreNavSelection(bottomNav)
    }

    companion object {
        /** Payload of a row rebind that keeps the row (limit and open-count changes). */
        @JvmField
        val REFRESH_PAYLOAD: Any = Any()

        private val TEMP_MINUTES = intArrayOf(15, 30, 60, 120)

        private val TOUR_STEPS = listOf(
            BottomNavTourStep(R.id.menu_main, R.drawable.ic_home, R.string.layout_nav_home, R.string.home_tour_home),
            BottomNavTourStep(R.id.menu_rules, R.drawable.ic_tune, R.string.layout_nav_rules, R.string.home_tour_rules),
            BottomNavTourStep(R.id.menu_hub, R.drawable.ic_dashboard, R.string.layout_nav_hub, R.string.home_tour_hub),
            BottomNavTourStep(R.id.nav_settings, R.drawable.ic_settings, R.string.title_settings, R.string.home_tour_settings),
        )

        private const val ONBOARDING_ACTIVITY = "at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity"
        private const val APP_PICKER_ACTIVITY = "at.solmerel.cydevex.lite.feature.picker.AppPickerActivity"
        private const val RULES_HUB_ACTIVITY = "at.solmerel.cydevex.lite.feature.tools.RulesHubActivity"
        private const val ACTIVITY_HUB_ACTIVITY = "at.solmerel.cydevex.lite.feature.tools.ActivityHubActivity"
        private const val SETTINGS_ACTIVITY = "at.solmerel.cydevex.lite.feature.settings.SettingsActivity"

        /** Remaining time as m:ss, or h:mm:ss from one hour on. */
        @JvmStatic
        fun formatRemaining(ms: Long): String {
            val totalSeconds = ((ms + 999L) / 1000L).coerceAtLeast(0L)
            val h = totalSeconds / 3600
            val m = (totalSeconds % 3600) / 60
            val s = totalSeconds % 60
            return if (h > 0) String.format(java.util.Locale.US, "%d:%02d:%02d", h, m, s)
            else String.format(java.util.Locale.US, "%d:%02d", m, s)
        }

        @JvmStatic
        fun showView(activity: Activity, view: View) {
            view.visibility = View.VISIBLE
        }

        @JvmStatic
        fun hideView(activity: Activity, view: View) {
            view.visibility = View.GONE
        }
    }
}
