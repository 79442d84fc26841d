/*
 * Runs a multi-page setup flow that covers usage access, accessibility, app selection and optional
 * settings before it hands off to MainActivity. buildPages assembles the page list from live
 * permission and selection state and installs it either in a ViewPager2 or in a single-page compat
 * container. It then lands on a page through goToPage, which also redraws the buttons and the dot
 * indicator through updateNavigation. onCreate records the mode's prior on/off state and calls
 * SwitchModeManager.setEnabled with false for the length of the flow. onResume rebuilds the pages
 * so that access granted in a settings screen shows up, and it can step past a required page whose
 * check now passes. completeOnboarding either finalises and leaves, or sends the user back to app
 * selection when no apps are chosen.
 */
package at.solmerel.cydevex.lite.feature.onboarding

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.ui.MainActivity
import callbacks.PageChangeListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import compat.PagerCompat
import kotlinx.coroutines.launch
import model.BadgeType
import model.OnboardingPage
import model.PageType
import onboarding.ConfirmSkipListener
import app.onboarding.card.OnboardingClickListener
import app.onboarding.card.ReviewAppEntry
import app.onboarding.card.SwipeGuardListener
import app.onboarding.card.cachedAt
import app.onboarding.card.cachedResult
import app.onboarding.card.loadCached
import app.apps.selection.OnboardingPageViewHolder
import app.apps.selection.SelectedAppsAdapter
import settings.SwitchlyHelpers2
import app.util.ParcelUtils
import app.cydevex.mode.SwitchModeManager
import app.support.ReceiverLambda
import app.cydevex.util.CydevexHelpers
import theme.themeColor
import ui.applyAccentTheme

/**
 * Holds the page list, its adapter and the two page containers, only one of which is visible,
 * chosen by compatMode.
 */
class OnboardingActivity : ComponentActivity() {

    companion object {

        /**
         * Default landing index for buildPages, so a first build always opens on the START page.
         */
        const val START_INDEX = 0

        /**
         * Returns 0 when there is no current profile or it is blank, otherwise the size of that
         * profile's package collection; it serves as the check for the APP_SELECTION and REVIEW
         * pages and gates completeOnboarding.
         */
        fun countSelectedApps(context: Context): Int {
            val profile = CydevexHelpers.getCurrentProfile(context)?.takeIf { !it.isBlank() } ?: return 0
            val packages = CydevexHelpers.getProfileApps(context, profile)
            return packages.size
        }

        /**
         * Styles one selectable app card from whether its package is in selected: a selected card
         * gets a stroke blended 72% toward the accent, a background tinted 7% toward the accent
         * and full opacity, while an unselected one keeps the base colours at 0.78 alpha; the
         * content description takes one of two string resources formatted with the app label.
         */
        fun bindOptionCard(
            strokeColor: Int,
            accentColor: Int,
            surfaceColor: Int,
            activity: OnboardingActivity,
            card: MaterialCardView,
            checkBox: MaterialCheckBox,
            selected: LinkedHashSet<String>,
            app: ReviewAppEntry
        ) {
            val isSelected = app.packageName in selected

            checkBox.isChecked = isSelected
            card.strokeColor = if (isSelected) ColorUtils.blendARGB(strokeColor, accentColor, 0.72f) else strokeColor
            card.setCardBackgroundColor(
                if (isSelected) ColorUtils.blendARGB(surfaceColor, accentColor, 0.07f) else surfaceColor
            )
            card.alpha = if (isSelected) 1f else 0.78f
            card.contentDescription = activity.getString(
                if (isSelected) R.string.reminders_popup_dismiss_tile else R.string.reminders_popup_pin_tile,
                app.label
            )
        }

        /**
         * True only when setup mode is selected and accessibility is not yet connected; the
         * permission pages swap their description, button and badge text on this.
         */
        fun isSetupNeeded(context: Context): Boolean {
            return SwitchlyHelpers2.isSetupModeSelected(context) && !ParcelUtils.isAccessibilityConnected(context)
        }

        /**
         * Only MODE_ALLOWED counts as granted, so MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all
         * return false.
         */
        fun hasUsageStatsAccess(ctx: Context): Boolean {
            val appOps = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode = appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                ctx.packageName
            )
            return mode == AppOpsManager.MODE_ALLOWED
        }

        /**
         * onCreate calls this with the defaults to land on page 0, while onResume passes
         * resetToFallback false so the user stays on the page they were viewing after the list is
         * rebuilt.
         */
        fun buildPages(activity: OnboardingActivity, desiredPage: OnboardingPage? = null, fallbackIndex: Int = START_INDEX, resetToFallback: Boolean = true) {
            // listOfNotNull drops the usage preview entry when access is missing, so the list
            // holds 8 pages with access and 7 without, and every later index shifts by one; the
            // app page's skip label uses a count coerced to at least 1, so zero apps still picks
            // the singular plural form.
            val pages = ArrayList(listOfNotNull(
                OnboardingPage(
                    type = PageType.START,
                    title = activity.getString(R.string.onboarding_title),
                    description = activity.getString(R.string.onboarding_desc),
                    iconRes = R.drawable.ic_setup_welcome,
                    badge = BadgeType.START,
                    bullets = listOf(
                        activity.getString(2131952681),
                        activity.getString(R.string.onboarding_op_scheduled_desc),
                        activity.getString(R.string.onboarding_op_manual_switch_desc)
                    )
                ),
                OnboardingPage(
                    type = PageType.PERMISSION,
                    title = activity.getString(R.string.onboarding_permission_intro_title),
                    description = activity.getString(if (isSetupNeeded(activity)) R.string.onboarding_permission_setup_intro_desc else R.string.onboarding_permission_intro_desc),
                    iconRes = 2131231090,
                    badge = BadgeType.REQUIRED,
                    cta = activity.getString(if (isSetupNeeded(activity)) R.string.onboarding_permission_setup_btn else R.string.onboarding_permission_btn),
                    secondaryAction = { activity.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)) },
                    bullets = if (SwitchlyHelpers2.isSetupModeSelected(activity) && hasUsageStatsAccess(activity)) {
                        // Chosen by the same condition as this page's check, so the intro bullets
                        // appear exactly when the page counts as satisfied and the diagnostic
                        // bullets otherwise.
                        listOf(
                            activity.getString(R.string.onboarding_permission_intro_1),
                            activity.getString(R.string.onboarding_permission_intro_2),
                            activity.getString(R.string.onboarding_permission_intro_3)
                        )
                    } else {
                        listOf(
                            activity.getString(R.string.onboarding_permission_diag_1),
                            activity.getString(R.string.onboarding_permission_diag_2),
                            activity.getString(R.string.onboarding_permission_diag_3)
                        )
                    },
                    check = { SwitchlyHelpers2.isSetupModeSelected(activity) && hasUsageStatsAccess(activity) },
                    skipLabel = activity.getString(if (isSetupNeeded(activity)) R.string.onboarding_permission_setup_later_btn else R.string.onboarding_permission_later_btn),
                    debugSubtitle = activity.getString(if (isSetupNeeded(activity)) R.string.onboarding_permission_setup_diag_btn else R.string.onboarding_permission_diag_btn)
                ),
                OnboardingPage(
                    type = PageType.PERMISSION,
                    title = activity.getString(R.string.onboarding_accessibility_title),
                    description = activity.getString(if (isSetupNeeded(activity)) R.string.onboarding_accessibility_setup_desc else R.string.onboarding_accessibility_desc),
                    iconRes = R.drawable.ic_setup_preview,
                    badge = if (isSetupNeeded(activity)) BadgeType.REQUIRED else BadgeType.RECOMMENDED,
                    cta = activity.getString(R.string.onboarding_permission_setup_btn),
                    secondaryAction = { it.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)) },
                    bullets = listOf(
                        activity.getString(R.string.onboarding_accessibility_bullet_1),
                        activity.getString(R.string.onboarding_accessibility_bullet_2),
                        activity.getString(R.string.onboarding_accessibility_bullet_3)
                    ),
                    check = { ParcelUtils.isAccessibilityConnected(activity) },
                    skipLabel = activity.getString(R.string.onboarding_permission_later_btn),
                    isSpeciallyRestricted = true,
                    debugSubtitle = if (isSetupNeeded(activity)) activity.getString(R.string.onboarding_permission_setup_diag_btn) else null
                ),
                // The usage preview page is only shown once usage access is granted
                if (hasUsageStatsAccess(activity)) {
                    OnboardingPage(
                        type = PageType.USAGE_PREVIEW,
                        title = activity.getString(R.string.onboarding_usage_preview_title),
                        description = activity.getString(R.string.onboarding_usage_preview_desc),
                        iconRes = R.drawable.ic_setup_preview,
                        badge = BadgeType.INFO,
                    )
                } else {
                    null
                },
                OnboardingPage(
                    type = PageType.APP_SELECTION,
                    title = activity.getString(R.string.onboarding_op_apps_title),
                    description = activity.getString(R.string.onboarding_op_apps_desc),
                    iconRes = R.drawable.ic_setup_apps,
                    badge = BadgeType.REQUIRED,
                    cta = activity.getString(R.string.onboarding_pick_apps_btn),
                    secondaryAction = { it.openAppPicker() },
                    bullets = listOf(
                        activity.getString(R.string.onboarding_op_apps_default),
                        activity.getString(R.string.onboarding_op_apps_custom),
                        activity.getString(R.string.onboarding_op_apps_review)
                    ),
                    check = { countSelectedApps(activity) > 0 },
                    skipLabel = activity.resources.getQuantityString(
                        R.plurals.onboarding_selected_apps_skip_btn,
                        countSelectedApps(activity).coerceAtLeast(1),
                        countSelectedApps(activity).coerceAtLeast(1)
                    ),
                    isSpeciallyRestricted = true,
                    debugSubtitle = activity.getString(R.string.onboarding_diagnostics_btn)
                ),
                OnboardingPage(
                    type = PageType.NFC_CONTROL,
                    title = activity.getString(R.string.onboarding_nfc_title),
                    description = activity.getString(R.string.onboarding_nfc_desc),
                    iconRes = R.drawable.ic_setup_welcome,
                    badge = BadgeType.RECOMMENDED,
                    cta = activity.getString(R.string.onboarding_nfc_btn),
                    secondaryAction = { it.startActivity(Intent(Settings.ACTION_NFC_SETTINGS)) },
                    bullets = listOf(
                        activity.getString(R.string.onboarding_op_nfc_desc),
                        activity.getString(R.string.onboarding_nfc_detail_1),
                        activity.getString(R.string.onboarding_nfc_detail_2)
                    )
                ),
                OnboardingPage(
                    type = PageType.OPTIONAL_SETUP,
                    title = activity.getString(R.string.onboarding_optional_setup_title),
                    description = activity.getString(R.string.onboarding_optional_setup_desc),
                    iconRes = R.drawable.ic_setup_controls,
                    badge = BadgeType.OPTIONAL,
                    cta = activity.getString(R.string.onboarding_optional_setup_btn),
                    secondaryAction = { it.startActivity(Intent(Settings.ACTION_SETTINGS)) },
                    bullets = listOf(
                        activity.getString(R.string.onboarding_optional_setup_bullet_recovery),
                        activity.getString(R.string.onboarding_optional_setup_bullet_whatsnew),
                        activity.getString(R.string.onboarding_optional_setup_bullet_uninstall)
                    )
                ),
                OnboardingPage(
                    type = PageType.REVIEW,
                    title = activity.getString(R.string.onboarding_diagnostics_title),
                    description = activity.getString(R.string.onboarding_diagnostics_desc),
                    iconRes = R.drawable.ic_setup_done,
                    badge = BadgeType.REQUIRED,
                    check = { countSelectedApps(activity) > 0 },
                    debugSubtitle = activity.getString(R.string.onboarding_diagnostics_btn)
                )
            ))

            // Each build replaces the list and creates a new adapter, so the adapter never holds a
            // stale list.
            activity.pages = pages
            activity.pagerAdapter = SelectedAppsAdapter(0, activity, activity.pages)
            // In compat mode the adapter is detached and the pager hidden; goToPage then renders
            // pages into the container itself.
            if (activity.compatMode) {
                activity.pager.adapter = null
                activity.pager.visibility = View.GONE
                activity.compatPageContainer.visibility = View.VISIBLE
            } else {
                activity.compatPageContainer.visibility = View.GONE
                activity.pager.visibility = View.VISIBLE
                activity.pager.adapter = activity.pagerAdapter
                activity.pager.isUserInputEnabled = true
            }
            // A page is matched on type and title, since type alone is ambiguous with two
            // PERMISSION pages. Example: the user is on APP_SELECTION at index 4 and usage access
            // is revoked; the list shrinks, the match is found at 3 and the user stays on the same
            // page. With no match, the clamped fallbackIndex is used.
            val target = if (resetToFallback) {
                fallbackIndex
            } else {
                desiredPage?.let { desired ->
                    activity.pages.indexOfFirst { it.type == desired.type && it.title == desired.title }
                }?.takeIf { it >= 0 }
                    ?: fallbackIndex.coerceIn(0, activity.pages.lastIndex)
            }
            // No animation, so a rebuild jumps straight to the page instead of scrolling across
            // others.
            activity.goToPage(target, animate = false)
        }
    }

    lateinit var pager: ViewPager2
    lateinit var compatPageContainer: FrameLayout
    lateinit var btnSkip: MaterialButton
    lateinit var btnNext: MaterialButton
    lateinit var pages: ArrayList<OnboardingPage>
    lateinit var pagerAdapter: SelectedAppsAdapter
    /**
     * Meaningful only in compat mode; in pager mode the position is read from pager.currentItem
     * instead.
     */
    var currentPage = 0
    /**
     * Set once in onCreate before buildPages, which reads it to pick the container.
     */
    var compatMode = false
    var forceOnboarding = false
    /**
     * The mode state found on entry; a forced re-run restores it on completion.
     */
    var wasEnabledBeforeOnboarding = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so any theme it applies is in place when
        // the layout inflates.
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        forceOnboarding = intent.getBooleanExtra("extra_force_onboarding", false)
        val prefs = getSharedPreferences("cydevex_prefs", MODE_PRIVATE)
        val onboardingVersion = CydevexHelpers.readIntPref(prefs, "onboarding_version")
        // A completed first run writes 200 in completeOnboarding, so later launches skip straight
        // to MainActivity unless forced; the return stops the rest of setup, which leaves the
        // lateinit views unset.
        if (!forceOnboarding && onboardingVersion >= 200) {
            startActivity(
                Intent(this, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            finish()
            return
        }

        SwitchlyHelpers2.initialize(this)
        // The saved value wins on recreation, because otherwise the mode that this method has
        // already switched off would be recorded as the prior state.
        wasEnabledBeforeOnboarding = savedInstanceState?.getBoolean("state_was_enabled_before_onboarding")
            ?: SwitchModeManager.isEnabled(this)
        // Same flag-and-refresh sequence that completeOnboarding repeats, here ending with the
        // mode switched off while the flow runs.
        SwitchlyHelpers2.setFeatureEnabled(this, true)
        SwitchlyHelpers2.putBoolean(this, "feature_access_enable_only", true)
        SwitchModeManager.refresh(this)
        SwitchModeManager.setEnabled(this, false, true)
        enableEdgeToEdge()

        pager = findViewById(R.id.onboardingPager)
        compatPageContainer = findViewById(R.id.compatPageContainer)
        // Must be decided before buildPages, which shows or hides the pager on it.
        compatMode = PagerCompat.shouldUseCompatPages()
        btnNext = findViewById(R.id.btnNext)
        btnSkip = findViewById(R.id.btnSkip)
        applyButtonTheme(btnSkip, btnNext)
        buildPages(this)
        // The touch guard is attached to ViewPager2's internal RecyclerView, its first child; the
        // as? cast skips it if that child is not a RecyclerView.
        if (!compatMode) {
            (pager.getChildAt(0) as? RecyclerView)?.let { recycler ->
                recycler.addOnItemTouchListener(
                    SwipeGuardListener(
                        ViewConfiguration.get(this).scaledTouchSlop,
                        this
                    )
                )
            }
        }
        // Always consumes back. On the first page a re-run from Settings is left with the mode it
        // found (ReceiverLambda 19); a first run can't be left this way.
        onBackPressedDispatcher.addCallback(this) {
            // Local value that shadows the currentPage field for this callback.
            val currentPage = currentPageIndex()
            if (currentPage > 0) {
                goToPage(currentPage - 1, animate = true)
            } else if (forceOnboarding) {
                ReceiverLambda(this@OnboardingActivity, 19)(null)
            }
        }

        // Only the pager reports page changes; in compat mode goToPage updates navigation
        // directly.
        if (!compatMode) {
            pager.registerOnPageChangeCallback(PageChangeListener(this))
        }

        // Both buttons share one listener class, told apart by its first argument.
        btnSkip.setOnClickListener(OnboardingClickListener(0, this))
        btnNext.setOnClickListener(OnboardingClickListener(1, this))
    }

    /**
     * Ignores an empty list and clamps the index, so for example 9 with 8 pages becomes 7.
     */
    fun goToPage(index: Int, animate: Boolean) {
        if (pages.isEmpty()) {
            return
        }
        val target = index.coerceIn(0, pages.lastIndex)
        if (compatMode) {
            currentPage = target
            // Without the pager, the current page is inflated into the compat container
            if (compatMode && pages.isNotEmpty()) {
                currentPage = currentPage.coerceIn(0, pages.lastIndex)
                // A fresh view is inflated and bound for every move, and only then does it replace
                // the container's previous child, so the container always holds one page.
                val pageView = LayoutInflater.from(this).inflate(2131558491, compatPageContainer, false)
                OnboardingPageViewHolder(pageView).bind(this, pages[currentPage])
                compatPageContainer.removeAllViews()
                compatPageContainer.addView(pageView)
            }
            updateNavigation(target)
            return
        }
        // updateNavigation follows on both paths so the buttons and dots match the target even
        // before any page callback fires.
        pager.setCurrentItem(target, animate)
        updateNavigation(target)
    }

    /**
     * The Next label switches on the last page, and the dot indicator, if present in the layout,
     * is rebuilt from scratch on every call.
     */
    fun updateNavigation(index: Int) {
        val isLast = index == pages.lastIndex
        btnNext.text = getString(if (isLast) 2131952662 else 2131952709)
        val indicator: LinearLayout? = findViewById(2131362413)
        if (indicator != null) {
            indicator.removeAllViews()
            val density = resources.displayMetrics.density
            val activeColor = themeColor()
            // Alpha 70 out of 255 leaves inactive dots at about 27% opacity.
            val inactiveColor = ColorUtils.setAlphaComponent(
                MaterialColors.getColor(indicator, 2130968867),
                70
            )
            for (dotIndex in pages.indices) {
                val dot = View(this)
                val drawable = GradientDrawable()
                drawable.shape = GradientDrawable.RECTANGLE
                drawable.cornerRadius = (6f * density).toInt().toFloat()
                drawable.setColor(if (dotIndex == index) activeColor else inactiveColor)
                dot.background = drawable
                // The active dot is 22dp wide and the rest 7dp, all 7dp tall with 3dp on each
                // side; at density 2.0 that gives 44x14 and 14x14 pixels with a 12-pixel corner
                // radius.
                val params = LinearLayout.LayoutParams(
                    (if (dotIndex == index) 22f * density else 7f * density).toInt(),
                    (7f * density).toInt()
                )
                val margin = (3f * density).toInt()
                params.marginStart = margin
                params.marginEnd = margin
                indicator.addView(dot, params)
            }
        }
    }

    fun currentPageIndex(): Int {
        return if (compatMode) currentPage else pager.currentItem
    }

    fun applyButtonTheme(skipButton: MaterialButton, nextButton: MaterialButton) {
        val accent = themeColor()
        // Pick whichever text color contrasts better with the accent fill
        val textColor = if (ColorUtils.calculateContrast(Color.BLACK, accent) >= ColorUtils.calculateContrast(Color.WHITE, accent)) Color.BLACK else Color.WHITE
        nextButton.backgroundTintList = ColorStateList.valueOf(accent)
        nextButton.setTextColor(textColor)
        nextButton.iconTint = ColorStateList.valueOf(textColor)
        skipButton.strokeColor = ColorStateList.valueOf(accent)
        skipButton.setTextColor(accent)
        skipButton.iconTint = ColorStateList.valueOf(accent)
    }

    /**
     * With apps selected, a forced re-run restores the state found on entry and finishes without
     * touching preferences. A first run enables the mode, writes the completion keys with commit
     * so they are on disk before MainActivity starts, and queues the bottom-nav tour.
     */
    fun completeOnboarding() {
        if (countSelectedApps(this) > 0) {
            SwitchlyHelpers2.setFeatureEnabled(this, true)
            SwitchlyHelpers2.putBoolean(this, "feature_access_enable_only", true)
            SwitchModeManager.refresh(this)
            SwitchModeManager.setEnabled(this, if (forceOnboarding) wasEnabledBeforeOnboarding else true, true)
            if (forceOnboarding) {
                finish()
                return
            }
            val editor = getSharedPreferences("cydevex_prefs", MODE_PRIVATE).edit()
            editor.putBoolean("onboarding_done", true)
            editor.putInt("onboarding_version", 200)
            editor.commit()
            val hintsEditor = getSharedPreferences("cydevex_ui_hints", MODE_PRIVATE).edit()
            hintsEditor.putBoolean("bottom_nav_tour_pending", true)
            hintsEditor.remove("bottom_nav_tour_version")
            hintsEditor.apply()
            startActivity(
                Intent(this, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            finish()
            return
        }
        // APP_SELECTION is always in the list, so the dialog's confirm listener gets a valid index
        // to return to.
        val appSelectionIndex = pages.indexOfFirst { it.type == PageType.APP_SELECTION }
        val dialogBuilder = MaterialAlertDialogBuilder(this)
        dialogBuilder.setTitle(R.string.onboarding_op_apps_title)
        dialogBuilder.setMessage(R.string.onboarding_diagnostics_btn)
        dialogBuilder.setPositiveButton(R.string.onboarding_pick_apps_btn, ConfirmSkipListener(appSelectionIndex, this))
        dialogBuilder.setNegativeButton(2131952049, null)
        app.cydevex.support.CydevexHelpers.showStyledDialog(dialogBuilder)
    }

    fun openAppPicker() {
        // Opens the picker by class name and flags the launch as coming from onboarding.
        startActivity(Intent().setClassName(this, "at.solmerel.cydevex.lite.feature.picker.AppPickerActivity").putExtra("extra_from_onboarding", true))
    }

    fun openAppSelection() = openAppPicker()

    fun currentPage(): Int = currentPageIndex()

    fun showPage(index: Int, animate: Boolean) = goToPage(index, animate)

    /** A re-run from Settings puts back the on/off state it found when it is left early. */
    val restoreModeOnExit: Boolean get() = forceOnboarding
    /**
     * Exposes the state recorded in onCreate, the value a forced re-run puts back.
     */
    val previousMode: Boolean get() = wasEnabledBeforeOnboarding

    override fun onSaveInstanceState(outState: Bundle) {
        // Pairs with the read in onCreate so the prior state survives recreation.
        outState.putBoolean("state_was_enabled_before_onboarding", wasEnabledBeforeOnboarding)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // onCreate may finish early on the redirect path before these are assigned, and reading
        // them would then throw.
        if (!::pager.isInitialized || !::pages.isInitialized || !::pagerAdapter.isInitialized) {
            return
        }

        applyButtonTheme(btnSkip, btnNext)
        // Refresh the usage preview once the cached result is missing or older than a minute
        if (hasUsageStatsAccess(this) && (cachedResult == null || SystemClock.elapsedRealtime() - cachedAt > 60_000L)) {
            // Launched in lifecycleScope, so it is cancelled with the activity and not awaited;
            // the rebuild below uses whatever state is current.
            lifecycleScope.launch {
                loadCached(this@OnboardingActivity)
            }
        }

        val currentIndex = currentPageIndex().coerceIn(0, pages.lastIndex)

        // Rebuilt so that access granted in a settings screen changes the page texts, the check
        // results and whether the usage preview page exists.
        buildPages(this, desiredPage = pages.getOrNull(currentIndex), fallbackIndex = currentIndex, resetToFallback = false)
        // Read again because the rebuild may have moved the same page to another index.
        val refreshedIndex = currentPageIndex().coerceIn(0, pages.lastIndex)
        val currentPage = pages.getOrNull(refreshedIndex)
        // Auto-advance covers only required pages whose check now passes, leaving APP_SELECTION
        // for the user. Example: returning from usage access settings in setup mode with access
        // granted, the first PERMISSION page at index 1 passes and the flow moves to 2.
        if (currentPage?.badge == BadgeType.REQUIRED &&
            currentPage.check?.invoke(this) == true &&
            currentPage.type != PageType.APP_SELECTION
        ) {
            if (refreshedIndex < pages.lastIndex && currentPage.type != PageType.REVIEW) {
                val target = if (compatMode) compatPageContainer else pager
                // Posted so the move runs after the rebuild settles, and it is skipped if the user
                // has changed page in the meantime.
                target.post {
                    if (currentPageIndex() == refreshedIndex) {
                        goToPage(refreshedIndex + 1, animate = true)
                    }
                }
            }
        }
    }
}
