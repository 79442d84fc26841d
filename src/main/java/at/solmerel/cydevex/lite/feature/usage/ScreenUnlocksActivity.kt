/*
 * Builds the screen-unlock statistics screen entirely in code: a toolbar, a scrolling column of
 * cards and a filter button floating over it. Every load (from onCreate, later resumes, or the
 * loadData entry point) clears the column, rebuilds the range toggle buttons, shows a loading card
 * and hands a snapshot of the range, profile filter, usage-access state and package set to a
 * LaunchSummaryTask on a new thread. The range, sort and profile fields are the shared state that
 * the button and filter listeners change before asking for a reload. Ranges other than TODAY pass
 * through isRangeAllowed, which checks a premium flag in shared preferences.
 */
package at.solmerel.cydevex.lite.feature.usage

import app.applist.FilterListener as ButtonCheckedListener
import base.BaseActivity
import app.usage.NavigationUtils as AppUtils
import app.cydevex.support.CydevexHelpers
import app.cydevex.util.CydevexHelpers as SwitchlyHelpers
import app.profiles.util.CydevexUtils as SwitchlyUtils
import limits.UsageLimitHelpers
import sessions.SessionLimitHelpers
import at.solmerel.cydevex.lite.feature.premium.PremiumInfoActivity
import theming.ThemeColors
import app.usage2.LaunchSummaryTask
import app.usage2.UnlockProfileScope as ProfileFilter
import app.usage2.RangeMode
import app.usage2.UnlockSortField as SortOrder
import app.usage2.UsageViewClickListener
import ui.applyAccentTheme
import ui.setLightStatusBar

import at.solmerel.cydevex.lite.R.color
import at.solmerel.cydevex.lite.R.drawable
import at.solmerel.cydevex.lite.R.string

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.text.DateFormat
import java.util.Calendar
import java.util.TimeZone

/**
 * Shows screen unlocks for a selectable time range.
 *
 * Ranges other than today require a premium license.
 */
class ScreenUnlocksActivity : BaseActivity() {

    // -----------------------------------------------------------------------
    // Views
    // -----------------------------------------------------------------------

    lateinit var toolbar: MaterialToolbar
    lateinit var content: LinearLayout

    /**
     * Set to false here; nothing in this class reads or writes it after that.
     */
    var pendingLoad = false

    // -----------------------------------------------------------------------
    // State
    // -----------------------------------------------------------------------

    var customStartMillis: Long? = null
    /**
     * Together with customStartMillis, this is read only when timeRange is CUSTOM; the
     * chosen-dates row appears only if both bounds are non-null.
     */
    var customEndMillis:   Long? = null
    var rangeChanged = false
    var firstResume  = true         // skips the reload on the first onResume (onCreate already loaded)

    /**
     * Starts at TODAY, the one range that isRangeAllowed lets through without the premium flag.
     */
    var timeRange:     RangeMode     = RangeMode.TODAY
    var sortOrder:     SortOrder     = SortOrder.NEWEST
    var profileFilter: ProfileFilter = ProfileFilter.ALL
    var sortDescending = true

    // The filter dialog's listener uses these names.
    var scope: ProfileFilter by this::profileFilter
    /**
     * Both are delegated to the property references, so they hold no storage of their own; writing
     * scope or sortField writes profileFilter or sortOrder directly.
     */
    var sortField: SortOrder by this::sortOrder

    // -----------------------------------------------------------------------
    // Activity lifecycle
    // -----------------------------------------------------------------------

    override fun attachBaseContext(newBase: Context) =
        super.attachBaseContext(newBase)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the accent theme is in place before the toolbar and
        // buttons below resolve theme attributes.
        applyAccentTheme()
        super.onCreate(savedInstanceState)

        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

        // ── Toolbar ──────────────────────────────────────────────────────────
        toolbar = MaterialToolbar(this, null).apply {
            // Resolves the theme's actionBarSize dimension and converts its packed data to pixels,
            // so the toolbar is at least as tall as a standard action bar.
            minimumHeight = TypedValue().also {
                theme.resolveAttribute(android.R.attr.actionBarSize, it, true)
            }.let { TypedValue.complexToDimensionPixelSize(it.data, resources.displayMetrics) }
            title = getString(string.title_unlocks)
            setNavigationIcon(drawable.ic_back)
            setNavigationOnClickListener { finish() }
            setBackgroundColor(ThemeColors.toolbarBackgroundColor(this@ScreenUnlocksActivity))
        }
        val appBar = com.google.android.material.appbar.AppBarLayout(this).apply {
            fitsSystemWindows = true
            addView(toolbar, AppBarLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        root.addView(appBar)

        // ── Scrollable content area ───────────────────────────────────────────
        content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // The 96dp bottom padding matches the FAB's bottom margin, so the last card can scroll
            // clear of the floating button.
            setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(96))
        }
        val scroll = ScrollView(this).apply { addView(content) }
        // A height of 0 with weight 1 makes the scroll view take all the vertical space left below
        // the app bar.
        root.addView(scroll, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))

        // ── Wrap in CoordinatorLayout so the FAB overlays the content ────────
        val coordinator = CoordinatorLayout(this).apply {
            addView(root, CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
            addView(FloatingActionButton(this@ScreenUnlocksActivity).apply {
                setImageResource(at.solmerel.cydevex.lite.R.drawable.ic_filter)
                // Picks black or white for the filter icon from the lightness of the primary
                // color, so the icon contrasts with the FAB's fill.
                imageTintList = ColorStateList.valueOf(
                    if (AppUtils.isColorLight(ThemeColors.primaryColor(this@ScreenUnlocksActivity))) Color.BLACK
                    else Color.WHITE
                )
                contentDescription = getString(string.action_select_profile)
                setOnClickListener(UsageViewClickListener(this@ScreenUnlocksActivity, 3))
                useCompatPadding = true
            }, CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.END
                marginEnd = dpToPx(16)
                bottomMargin = dpToPx(96)
            })
        }
        // The CoordinatorLayout is the content root, and it holds the vertical column and the FAB
        // as siblings, which is what lets the FAB sit on top of the scroll view.
        setContentView(coordinator)
        window.setLightStatusBar(true)
        // Passing null removes any window-insets listener set on the toolbar.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, null)

        // The subtitle is set before the first load so it reflects the starting profile filter.
        updateSubtitle()
        loadUsageData()
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            // onCreate already started the first load — just mark the flag so the
            // next real resume (after returning from a sub-activity) reloads data.
            firstResume = false
            return
        }
        // The guard skips the reload if onCreate did not reach the point of creating content.
        if (::content.isInitialized) loadUsageData()
    }

    // -----------------------------------------------------------------------
    // Title
    // -----------------------------------------------------------------------

    fun updateSubtitle() {
        // A subtitle appears only for CURRENT_PROFILE when a current profile is returned; in every
        // other case sub is null and any earlier subtitle is cleared.
        val sub = when {
            profileFilter == ProfileFilter.CURRENT_PROFILE ->
                SwitchlyHelpers.getCurrentProfile(this)
                    ?.let { getString(string.profile_filter_current, it) }
            else -> null
        }
        toolbar.subtitle = sub
    }

    // -----------------------------------------------------------------------
    // Range button group
    // -----------------------------------------------------------------------

    fun buildRangeButtons() {
        // LinkedHashMap keeps the buttons in RangeMode declaration order, and the listener and the
        // color pass look modes up by generated view id.
        val buttonToRange = LinkedHashMap<Int, RangeMode>()
        val group = MaterialButtonToggleGroup(this).apply {
            isSingleSelection = true
            isSelectionRequired = true
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dpToPx(8) }
        }

        // timeRange is always one of RangeMode.entries, so the loop always finds a button to
        // check.
        var checkedId = View.NO_ID
        RangeMode.entries.forEach { mode ->
            val btn = MaterialButton(
                this,
                null,
                com.google.android.material.R.attr.materialButtonOutlinedStyle
            ).apply {
                id = View.generateViewId()
                // The CUSTOM button has no text and shows only a calendar icon; its
                // contentDescription carries the label for accessibility.
                text = if (mode == RangeMode.CUSTOM) "" else getString(mode.labelRes)
                minWidth = 0; minimumWidth = 0
                setPadding(dpToPx(4), 0, dpToPx(4), 0)
                if (mode == RangeMode.CUSTOM) {
                    contentDescription = getString(string.date_custom_range_hint)
                    icon = getDrawable(drawable.ic_calendar_range)
                    iconPadding = 0
                    iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
                    setPadding(dpToPx(8), 0, dpToPx(8), 0)
                    gravity = Gravity.CENTER
                }
                isCheckable = true
                minHeight = dpToPx(40)
                insetTop    = 0
                insetBottom = 0
                cornerRadius = dpToPx(4)
                isAllCaps = false
                // CUSTOM gets a fixed 44x40dp slot, and every other button has width 0 with weight
                // 1, so those buttons split the remaining width evenly.
                layoutParams = if (mode == RangeMode.CUSTOM) {
                    LinearLayout.LayoutParams(dpToPx(44), dpToPx(40))
                } else {
                    LinearLayout.LayoutParams(0, dpToPx(40), 1f)
                }
            }
            buttonToRange[btn.id] = mode
            if (mode == timeRange) checkedId = btn.id
            group.addView(btn)
        }

        // The initial check is made before the listener is attached, so selecting the current
        // range does not fire a range change and start another load.
        if (checkedId != View.NO_ID) group.check(checkedId)
        applyRangeButtonColors(group, buttonToRange)

        group.addOnButtonCheckedListener(ButtonCheckedListener(buttonToRange, this, 4))
        content.addView(group)

        // The bounds are non-null here, which is what lets the `!!` below hold.
        if (timeRange == RangeMode.CUSTOM && customStartMillis != null && customEndMillis != null) {
            val dateFmt = DateFormat.getDateInstance(DateFormat.SHORT)
            content.addView(LinearLayout(this).apply {
                gravity = Gravity.CENTER_VERTICAL
                orientation = LinearLayout.HORIZONTAL
                setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(8))
                addView(TextView(this@ScreenUnlocksActivity).apply {
                    text = getString(string.usage_date_range_format,
                        dateFmt.format(java.util.Date(customStartMillis!!)),
                        dateFmt.format(java.util.Date(customEndMillis!!)))
                    textSize = 13f
                    setTypeface(typeface, Typeface.BOLD)
                    alpha = 0.82f
                }, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                addView(MaterialButton(
                    this@ScreenUnlocksActivity,
                    null,
                    com.google.android.material.R.attr.materialButtonOutlinedStyle
                ).apply {
                    text = getString(string.action_edit)
                    minWidth = 0; minimumWidth = 0
                    minHeight = dpToPx(36)
                    insetTop = 0; insetBottom = 0
                    setPadding(dpToPx(8), 0, dpToPx(8), 0)
                    // The Edit button reuses UsageViewClickListener, with a different integer than
                    // the FAB passes.
                    setOnClickListener(UsageViewClickListener(this@ScreenUnlocksActivity, 2))
                })
            })
        }
    }

    /**
     * Colors the toggle buttons by hand: the selected one takes the toolbar background with black
     * or white text, and the others use surface, onSurface and outline.
     */
    private fun applyRangeButtonColors(group: MaterialButtonToggleGroup, idToMode: Map<Int, RangeMode>) {
        val toolbarBg  = ThemeColors.toolbarBackgroundColor(this)
        val onToolbar  = if (AppUtils.isColorLight(toolbarBg)) Color.BLACK else Color.WHITE
        // A missing theme color falls back to 0, which is fully transparent.
        val surface = AppUtils.getColorOrNull(
            this,
            com.google.android.material.R.attr.colorSurface
        ) ?: 0
        val onSurface = AppUtils.getColorOrNull(
            this,
            com.google.android.material.R.attr.colorOnSurface
        ) ?: 0
        // When the theme has no colorOutline, unselected strokes fall back to the onSurface color.
        val outline = AppUtils.getColorOrNull(
            this,
            com.google.android.material.R.attr.colorOutline
        ) ?: onSurface
        idToMode.forEach { (id, mode) ->
            val btn        = group.findViewById<MaterialButton>(id) ?: return@forEach
            // Selection is taken from timeRange, not from the group's checked state, so the colors
            // show the range that was actually loaded.
            val isSelected = mode == timeRange
            val selBg      = toolbarBg
            val selText    = onToolbar
            btn.backgroundTintList = ColorStateList.valueOf(if (isSelected) selBg else surface)
            btn.setTextColor(if (isSelected) selText else onSurface)
            btn.iconTint           = ColorStateList.valueOf(if (isSelected) selText else onSurface)
            btn.strokeColor        = ColorStateList.valueOf(if (isSelected) selBg else outline)
            // Density is truncated and then clamped to at least 1 pixel, so density 2.75 gives a
            // 2px stroke and 0.75 gives 1px.
            btn.strokeWidth        = maxOf(1, resources.displayMetrics.density.toInt())
            btn.rippleColor        = ColorStateList.valueOf(
                ColorUtils.setAlphaComponent(toolbarBg, 0x35)
            )
        }
    }

    /**
     * Returns whether mode may be used: TODAY is always allowed, and any other mode needs the
     * premium_from_play flag, which defaults to false when it is absent.
     */
    fun isRangeAllowed(mode: RangeMode): Boolean {
        if (mode == RangeMode.TODAY) return true
        val isPremium = getSharedPreferences(
            "cydevex_prefs", Context.MODE_PRIVATE
        ).getBoolean("premium_from_play", false)
        if (!isPremium) {
            // Without premium, the dialog's unlock button opens PremiumInfoActivity and the cancel
            // button just dismisses the dialog; the caller gets false either way.
            val builder = MaterialAlertDialogBuilder(this).apply {
                setTitle(string.usage_time_range_locked_title)
                setMessage(string.usage_time_range_locked_message)
                setPositiveButton(android.R.string.cancel, null)
                setNegativeButton(string.usage_time_range_unlock) { _, _ ->
                    startActivity(Intent(this@ScreenUnlocksActivity, PremiumInfoActivity::class.java))
                }
            }
            CydevexHelpers.showStyledDialog(builder)
            return false
        }
        return true
    }

    // -----------------------------------------------------------------------
    // Data loading – background thread
    // -----------------------------------------------------------------------

    fun loadData() = loadUsageData()

    fun updateSortLabel() = updateSubtitle()

    /**
     * Rebuilds the whole column on every call, so buttons, the dates row and the loading card
     * always match the current state, and then starts a new background thread for the data.
     */
    fun loadUsageData() {
        content.removeAllViews()
        buildRangeButtons()
        content.addView(createInfoCard(getString(string.usage_loading)))

        val appContext = applicationContext
        // range and filter are copied into locals so the task works with the values from this
        // moment, even if the listeners change the fields while it runs.
        val range    = timeRange
        val filter   = profileFilter
        val appOps   = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Only MODE_ALLOWED counts as access; default, ignored or errored modes give false, and
        // checkOpNoThrow reports those as a mode rather than throwing.
        val hasUsage = appOps.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            android.os.Process.myUid(),
            packageName
        ) == AppOpsManager.MODE_ALLOWED
        // The package set is the union of the profile's apps and the packages that have usage,
        // session and attempt limits, with duplicates merged by the set; it is empty for the ALL
        // filter or a blank profile name.
        val filterPkgs: Set<String> = if (filter == ProfileFilter.CURRENT_PROFILE) {
            val profile = SwitchlyHelpers.getCurrentProfile(this)
            if (!profile.isNullOrBlank()) {
                buildSet {
                    addAll(SwitchlyHelpers.getProfileApps(this@ScreenUnlocksActivity, profile))
                    addAll(UsageLimitHelpers.getUsageLimitPackages(this@ScreenUnlocksActivity, profile))
                    addAll(SessionLimitHelpers.getSessionLimitPackages(this@ScreenUnlocksActivity, profile))
                    // Attempt-limited entries are converted with toString to match the String
                    // element type of the set.
                    addAll(SwitchlyUtils.getAttemptLimitedPackages(this@ScreenUnlocksActivity, profile).map { it.toString() })
                }
            } else emptySet()
        } else emptySet()
        // A new thread is started on each call; the task gets both this activity and the
        // application context.
        Thread(LaunchSummaryTask(this, range, hasUsage, filter, filterPkgs, appContext)).start()
    }

    // -----------------------------------------------------------------------
    // UI construction helpers
    // -----------------------------------------------------------------------

    fun createInfoCard(text: String): MaterialCardView {
        // Wraps text in a standard card; loadUsageData uses it to show the loading message.
        val card = createCard()
        card.addView(TextView(this).apply {
            this.text = text
            textSize  = 14f
            alpha     = 0.82f
            setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16))
        })
        return card
    }

    fun createCard(): MaterialCardView {
        return MaterialCardView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dpToPx(10) }
            // Sets a 22dp corner radius and a 1dp stroke, each converted to pixels through dpToPx.
            radius = dpToPx(22).toFloat(); strokeWidth = dpToPx(1)
            setStrokeColor(getColor(color.card_stroke_secondary_low_elevation))
            setCardBackgroundColor(getColor(color.random_card_info_background))
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 44dp at density 2.625 is 115.5,
     * which gives 116.
     */
    fun dpToPx(dp: Int): Int =
        (dp * resources.displayMetrics.density + 0.5f).toInt()

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    companion object {
        const val DEFAULT_FILTER = 0

        /** Midnight in UTC of the local calendar day that contains [millis]. */
        @JvmStatic
        fun utcDayStart(millis: Long): Long {
            val local = Calendar.getInstance()
            local.timeInMillis = millis
            val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // clear() resets every field, milliseconds included, so the result is exactly midnight
            // rather than carrying over the current time.
            utc.clear()
            utc.set(
                local.get(Calendar.YEAR),
                local.get(Calendar.MONTH),
                local.get(Calendar.DAY_OF_MONTH),
                0, 0, 0
            )
            return utc.timeInMillis
        }
    }
}
