/*
 * Fills one page of the onboarding pager from an OnboardingPage and rebuilds its details area on
 * every bind. bind sets the text, icon, badge, accent colours and action button. It then hands the
 * details container to one of three builders, chosen by page type: usage chips, a review of the
 * current profile, or the current usage card. The companion's applyIconScale sizes the header from
 * the page height, once right away and again after layout. The details container and the button
 * are cleared or reset on each bind, so a recycled holder carries nothing over from the page it
 * showed before.
 */
package app.apps.selection

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.doOnLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import app.onboarding.card.cachedAt
import app.onboarding.card.cachedResult
import app.onboarding.card.showCurrentUsage
import app.cydevex.util.CydevexHelpers
import app.util.ParcelUtils
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.progressindicator.CircularProgressIndicator
import kotlinx.coroutines.launch
import model.BadgeType
import model.OnboardingPage
import model.PageType
import theme.themeColor
import java.util.Locale

/** ViewHolder for a single onboarding page. */
class OnboardingPageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Vertical panel holding the page content; applyIconScale rewrites its padding and gravity on
     * every bind.
     */
    private val content: LinearLayout = view.findViewById(R.id.contentPanel)
    private val iconCard: MaterialCardView = view.findViewById(R.id.iconCard)
    private val icon: ImageView = view.findViewById(R.id.icon)
    private val title: TextView = view.findViewById(R.id.title)
    private val description: TextView = view.findViewById(R.id.description)
    /**
     * Shown only for badge types that have a label; its text is empty and it is hidden for START
     * and INFO.
     */
    private val badge: TextView = view.findViewById(R.id.badge)
    /**
     * Target of every details builder in this class. bind empties it before choosing a builder, so
     * its children always belong to the current page only.
     */
    private val detailsContainer: LinearLayout = view.findViewById(R.id.detailsContainer)
    /**
     * Its layout params are cast to LinearLayout.LayoutParams in bind, so the button's parent must
     * stay a LinearLayout or bind throws ClassCastException.
     */
    private val btn: MaterialButton = view.findViewById(R.id.button)

    /**
     * Sets every view the holder owns on each call, because RecyclerView reuses holders across
     * pages. Any property set in one branch must also be reset in the others, or it leaks from a
     * previously bound page.
     */
    @Suppress("DEPRECATION")
    fun bind(activity: OnboardingActivity, page: OnboardingPage) {
        title.text = page.title
        // The body is parsed as HTML, so tags in page.body are rendered as markup rather than
        // shown as text.
        description.text = Html.fromHtml(page.body, Html.FROM_HTML_MODE_COMPACT)
        description.gravity = Gravity.CENTER
        description.textAlignment = View.TEXT_ALIGNMENT_CENTER
        description.setLineSpacing(0f, 1.0f)
        description.includeFontPadding = true

        // The icon card is hidden on the usage preview page.
        val showIcon = page.type != PageType.USAGE_PREVIEW
        // The card's visibility and the inner icon's visibility are set separately. A non-preview
        // page with a null iconRes keeps the accent card visible but with no glyph.
        iconCard.visibility = if (showIcon) View.VISIBLE else View.GONE
        if (showIcon && page.iconRes != null) {
            icon.visibility = View.VISIBLE
            icon.setImageResource(page.iconRes)
        } else {
            icon.visibility = View.GONE
        }
        // This `when` is used as a value over the enum with no else branch, so adding a BadgeType
        // constant will not compile until it gets a branch here.
        badge.text = when (page.badge) {
            BadgeType.RECOMMENDED -> activity.getString(R.string.onboarding_badge_recommended)
            BadgeType.PRO -> activity.getString(R.string.onboarding_badge_pro)
            BadgeType.PRIVACY -> activity.getString(R.string.onboarding_badge_privacy)
            BadgeType.OPTIONAL -> activity.getString(R.string.onboarding_badge_optional)
            BadgeType.REQUIRED -> activity.getString(R.string.onboarding_badge_required)
            BadgeType.START, BadgeType.INFO -> ""
        }
        // INFO and START have empty text above and are also hidden here.
        badge.visibility = if (page.badge == BadgeType.INFO || page.badge == BadgeType.START) View.GONE else View.VISIBLE

        // The accent is read from the activity's theme on every bind. All chips, rows, cards and
        // the button below take it as a parameter rather than reading it again.
        val accent = activity.themeColor()
        // Black or white, whichever contrasts more with the accent.
        val onAccent =
            if (ColorUtils.calculateContrast(Color.BLACK, accent) >= ColorUtils.calculateContrast(Color.WHITE, accent))
                // When both contrasts are equal, the `>=` picks black.
                Color.BLACK
            else
                Color.WHITE
        iconCard.setCardBackgroundColor(accent)
        // The glyph is tinted twice, through the tint list and through a colour filter, both with
        // the same onAccent colour.
        icon.imageTintList = android.content.res.ColorStateList.valueOf(onAccent)
        icon.setColorFilter(onAccent)

        // The container is cleared and hidden first. The USAGE_PREVIEW and REVIEW builders make it
        // visible again, and addUsageChips shows it only when the page has chips.
        detailsContainer.removeAllViews()
        detailsContainer.visibility = View.GONE
        // Any page type other than USAGE_PREVIEW and REVIEW falls through to the chip list,
        // including types added later.
        when (page.type) {
            PageType.USAGE_PREVIEW -> {
                detailsContainer.visibility = View.VISIBLE
                bindCurrentUsageCard(activity, detailsContainer, accent)
            }
            PageType.REVIEW -> {
                bindReviewProfileOverview(activity, accent)
            }
            else -> addUsageChips(accent, activity, page)
        }

        // Size the header and icon for the page height, and again once the page is laid out.
        val density = itemView.resources.displayMetrics.density
        // Before the first layout itemView.height is 0, so this first call sizes from the screen
        // height. The doOnLayout call repeats the sizing with the real page height.
        applyIconScale(this, page, density)
        // doOnLayout runs the block once: immediately if the view is already laid out, otherwise
        // after its next layout. Each bind registers its own one-shot callback for the page it was
        // given.
        itemView.doOnLayout { applyIconScale(this, page, density) }

        // Smaller top margin above the details on the usage preview page.
        (detailsContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.topMargin =
                ((if (page.type == PageType.USAGE_PREVIEW) 8f else 16f) * density).toInt()
            // The params are assigned back so the view requests a new layout with the changed
            // margin. Example: at density 2.0 the margin is 16 px on the preview page and 32 px
            // elsewhere.
            detailsContainer.layoutParams = params
        }

        // The usage preview never has a button. The click listener is also cleared so a recycled
        // button cannot fire a previous page's action.
        if (page.type == PageType.USAGE_PREVIEW) {
            btn.visibility = View.GONE
            btn.isEnabled = false
            btn.setOnClickListener(null)
        } else {
            // A page with no condition counts as not completed, because a null invoke result is
            // not equal to true.
            val completed = page.condition?.invoke(activity) == true
            // An action needs both a callback and a non-blank label. A callback with a blank label
            // leaves the page without an action button.
            val hasAction = page.onAction != null && !page.actionLabel.isNullOrBlank()
            // A page that is completed but still wants its action taken, because requiresCondition
            // is set and an action exists, stays clickable instead of showing the finished state.
            val requiresStep = completed && page.requiresCondition && hasAction
            // The review page stretches the button across the full width. All other pages wrap it
            // to its content.
            val btnParams = btn.layoutParams as LinearLayout.LayoutParams
            btnParams.width =
                if (page.type == PageType.REVIEW) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
            btn.layoutParams = btnParams
            btn.icon = null
            // Visibility is decided here from hasAction or completed. Only the final branch below
            // hides the button again, and it is reached only when both are false.
            btn.visibility = if (hasAction || completed) View.VISIBLE else View.GONE
            // The branches are checked in order, and requiresStep implies completed, so it must
            // stay first. Example: completed=true, requiresCondition=true, hasAction=true gives a
            // clickable button. The same page with requiresCondition=false gets the disabled
            // finished state.
            when {
                requiresStep -> {
                    // secondaryLabel is preferred over actionLabel for a completed step that still
                    // needs its action.
                    btn.text = page.secondaryLabel ?: page.actionLabel
                    btn.isEnabled = true
                    btn.alpha = 1f
                    btn.backgroundTintList = android.content.res.ColorStateList.valueOf(accent)
                    btn.setTextColor(onAccent)
                    btn.setOnClickListener { page.onAction?.invoke(activity) }
                }
                completed -> {
                    // The finished state falls back to the ready string when the page has no
                    // secondaryLabel.
                    btn.text = page.secondaryLabel ?: activity.getString(R.string.onboarding_step_ready)
                    btn.isEnabled = false
                    // The finished button is disabled and slightly faded but keeps the accent
                    // background. The other branches restore alpha to 1 so the fade does not carry
                    // over to another page.
                    btn.alpha = 0.85f
                    btn.backgroundTintList = android.content.res.ColorStateList.valueOf(accent)
                    btn.setTextColor(onAccent)
                    btn.setOnClickListener(null)
                }
                hasAction -> {
                    btn.text = page.actionLabel
                    btn.isEnabled = true
                    btn.alpha = 1f
                    btn.backgroundTintList = android.content.res.ColorStateList.valueOf(accent)
                    btn.setTextColor(onAccent)
                    btn.setOnClickListener { page.onAction?.invoke(activity) }
                }
                else -> {
                    // Reached only when there is neither an action nor a completed condition.
                    // Visibility is already GONE from the line above; the button is also disabled
                    // and its listener removed.
                    btn.visibility = View.GONE
                    btn.isEnabled = false
                    btn.setOnClickListener(null)
                }
            }
        }
    }

    /**
     * applyIconScale lives in the companion and takes the holder explicitly, so the doOnLayout
     * callback in bind can call it on the same holder with the page captured at bind time.
     */
    companion object {
        /** Sets the header padding and the icon sizes from the page height. */
        fun applyIconScale(holder: OnboardingPageViewHolder, page: OnboardingPage, density: Float) {
            // A height of 0 or less means the view is not laid out yet, and the screen height
            // stands in for the page height.
            val pageHeight = holder.itemView.height.takeIf { it > 0 }
                ?: holder.itemView.resources.displayMetrics.heightPixels

            // The top padding is 7.5% of the page height, clamped to 40 to 68 dp. Example at
            // density 2.75: 2000 px gives 150 px, which is inside 110 to 187. 1200 px gives 90 px,
            // which is raised to 110.
            val heroTopPadding =
                (pageHeight * 0.075f).toInt().coerceIn((40f * density).toInt(), (68f * density).toInt())
            // The usage preview ignores the height-based value and uses a fixed 32 dp top padding.
            val topPadding = if (page.type == PageType.USAGE_PREVIEW)
                (32f * density).toInt()
            else
                heroTopPadding
            val horizontalPadding = (24f * density).toInt()
            // The large fixed bottom padding keeps room below the content on every page type.
            val bottomPadding = (150f * density).toInt()
            holder.content.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding)
            holder.content.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP

            // The icon sizes are fixed in dp and do not depend on the page height. They are
            // applied even when the icon card is hidden.
            val stageSize = (144f * density).toInt()
            holder.iconCard.updateLayoutParams { width = stageSize; height = stageSize }
            val glyphSize = (84f * density).toInt()
            holder.icon.updateLayoutParams { width = glyphSize; height = glyphSize }
        }
    }

    /** Adds a card with an icon, a label and a value to the details container. */
    fun addDetailRow(
        activity: OnboardingActivity,
        iconRes: Int,
        label: String,
        value: String,
        accent: Int,
    ) {
        // The colours and density are read on each call. Each row is appended after the existing
        // children, so the order of calls sets the order of the rows.
        val density = itemView.resources.displayMetrics.density
        val surface = activity.getColor(R.color.onboarding_surface)
        val stroke = activity.getColor(R.color.onboarding_stroke)
        val neutral = MaterialColors.getColor(itemView, R.attr.colorOnSurface)
        val rowHeight = (76f * density).toInt()
        val verticalPadding = (10f * density).toInt()
        val endPadding = (14f * density).toInt()
        // The card is built entirely in code. Its layout params give it the container's full width
        // and an 8 dp gap above it.
        MaterialCardView(activity, null).apply {
                layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply { topMargin = (8f * density).toInt() }
                // Both the card and its inner row get the same minimum height, so a short label
                // and value still make a 76 dp row.
                minimumHeight = rowHeight
                radius = (16f * density).toInt().toFloat()
                cardElevation = 0f
                strokeWidth = (1f * density).toInt()
                strokeColor = stroke
                setCardBackgroundColor(surface)
                addView(
                    LinearLayout(activity)
                        .apply {
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.CENTER_VERTICAL
                            minimumHeight = rowHeight
                            setPadding((15f * density).toInt(), verticalPadding, endPadding, verticalPadding)
                            addView(
                                ImageView(activity).apply {
                                    setImageResource(iconRes)
                                    imageTintList = ColorStateList.valueOf(accent)
                                    contentDescription = null
                                },
                                LinearLayout.LayoutParams(
                                    (32f * density).toInt(), (32f * density).toInt())
                                    .apply { marginEnd = endPadding })
                            addView(
                                LinearLayout(activity).apply {
                                    orientation = LinearLayout.VERTICAL
                                    gravity = Gravity.CENTER_VERTICAL
                                    addView(
                                        TextView(activity).apply {
                                            text = label
                                            textSize = 14.8f
                                            typeface = Typeface.DEFAULT_BOLD
                                            setTextColor(neutral)
                                            includeFontPadding = false
                                        })
                                    addView(
                                        TextView(activity).apply {
                                            text = value
                                            textSize = 12.8f
                                            // The value text uses the on-surface colour at alpha
                                            // 180 of 255, so it reads as secondary to the bold
                                            // label. It is capped at two lines.
                                            setTextColor(ColorUtils.setAlphaComponent(neutral, 180))
                                            setPadding(0, (4f * density).toInt(), 0, 0)
                                            includeFontPadding = false
                                            maxLines = 2
                                        })
                                },
                                LinearLayout.LayoutParams(
                                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                        })
            }
            .also(detailsContainer::addView)
    }

    /** Adds one card per chip of the page, with an icon picked from the chip text. */
    fun addUsageChips(accent: Int, activity: OnboardingActivity, page: OnboardingPage) {
        // The container is cleared here as well as in bind, so calling this method directly never
        // appends to old chips.
        detailsContainer.removeAllViews()
        // A page with an empty chip list leaves the details container hidden. In that case the
        // loop below adds nothing.
        detailsContainer.visibility = if (page.chips.isNotEmpty()) View.VISIBLE else View.GONE
        for (chip in page.chips) {
            // Lowercasing with Locale.ROOT keeps the keyword match independent of the device
            // language.
            val lower = chip.lowercase(Locale.ROOT)
            // The first matching condition wins, so the order matters. Example: "App usage today"
            // contains "usage", gets ic_usage_time, and never reaches the app check. A chip with
            // no keyword gets ic_usage_info.
            val iconRes = when {
                lower.contains("usage") || lower.contains("nutzung") || lower.contains("today") ||
                    lower.contains("heute") -> R.drawable.ic_usage_time
                lower.contains("app") || lower.contains("apps") -> R.drawable.ic_usage_apps
                lower.contains("profile") || lower.contains("profil") -> R.drawable.ic_usage_profile
                lower.contains("nfc") || lower.contains("tag") -> R.drawable.ic_usage_nfc
                lower.contains("backup") || lower.contains("restore") || lower.contains("daten") ->
                    R.drawable.ic_usage_backup
                lower.contains("permission") || lower.contains("berechtigung") ||
                    lower.contains("accessibility") -> R.drawable.ic_usage_permission
                lower.contains("shortcut") || lower.contains("tile") || lower.contains("widget") ->
                    R.drawable.ic_usage_shortcut
                lower.contains("premium") -> R.drawable.ic_usage_premium
                else -> R.drawable.ic_usage_info
            }
            // The density and colours do not depend on the chip but are read again for each one.
            val density = itemView.resources.displayMetrics.density
            val stroke = activity.getColor(R.color.onboarding_stroke)
            val surface = activity.getColor(R.color.onboarding_surface)
            val neutral = MaterialColors.getColor(itemView, R.attr.colorOnSurface)
            val iconPadding = (8f * density).toInt()
            val verticalPadding = (9f * density).toInt()
            val iconCorner = (13f * density).toInt()
            // Each chip gets its own drawable instance, so the icon backgrounds do not share
            // state.
            val iconBackground = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = iconCorner.toFloat()
                // The accent at alpha 24 of 255 gives a faint tinted square behind the icon, which
                // is drawn in the full accent.
                setColor(ColorUtils.setAlphaComponent(accent, 24))
            }
            // The cards use the 8 dp icon padding as their top margin, so the gap between chip
            // cards is also 8 dp.
            MaterialCardView(activity, null).apply {
                    layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .apply { topMargin = iconPadding }
                    radius = (16f * density).toInt().toFloat()
                    cardElevation = 0f
                    useCompatPadding = false
                    strokeWidth = (1f * density).toInt()
                    strokeColor = stroke
                    setCardBackgroundColor(surface)
                    addView(
                        LinearLayout(activity)
                            .apply {
                                orientation = LinearLayout.HORIZONTAL
                                gravity = Gravity.CENTER_VERTICAL
                                minimumHeight = (68f * density).toInt()
                                setPadding(
                                    (15f * density).toInt(),
                                    verticalPadding,
                                    (14f * density).toInt(),
                                    verticalPadding)
                                addView(
                                    ImageView(activity).apply {
                                        setImageResource(iconRes)
                                        background = iconBackground
                                        setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
                                        imageTintList = ColorStateList.valueOf(accent)
                                        contentDescription = null
                                    },
                                    LinearLayout.LayoutParams(
                                        (38f * density).toInt(), (38f * density).toInt())
                                        .apply { marginEnd = iconCorner })
                                // A width of 0 with weight 1 gives the chip text all the space
                                // left after the 38 dp icon and its margin. Longer text wraps to
                                // at most three lines.
                                addView(
                                    TextView(activity).apply {
                                        text = chip
                                        textSize = 14.2f
                                        setTextColor(neutral)
                                        typeface = Typeface.DEFAULT_BOLD
                                        includeFontPadding = false
                                        maxLines = 3
                                        setLineSpacing(0f, 1.05f)
                                    },
                                    LinearLayout.LayoutParams(
                                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                            })
                }
                .also(detailsContainer::addView)
        }
    }

    /**
     * Builds two summary rows, for the current profile and its blocking mode, and then one card
     * about the profile's apps. When the profile has no apps, that card is a non-clickable notice.
     * Otherwise it is a clickable card that opens app selection.
     */
    private fun bindReviewProfileOverview(activity: OnboardingActivity, accent: Int) {
        detailsContainer.removeAllViews()
        detailsContainer.visibility = View.VISIBLE

        // A null or blank current profile falls back to the default profile label. The same name
        // is then used to look up the apps and the mode.
        val profileName =
            CydevexHelpers.getCurrentProfile(activity)?.takeIf { it.isNotBlank() }
                ?: activity.getString(R.string.label_default_profile)
        val packageManager = activity.packageManager
        val selectedApps =
            CydevexHelpers.getProfileApps(activity, profileName)
                .map { packageName ->
                    runCatching {
                            // runCatching turns any failure from the package manager, such as a
                            // package that is no longer installed, into the fallback entry instead
                            // of aborting the bind.
                            val info = packageManager.getApplicationInfo(packageName, 0)
                            SelectedAppEntry(
                                packageName = packageName,
                                label = packageManager.getApplicationLabel(info).toString()
                                    .ifBlank { packageName },
                                icon = packageManager.getApplicationIcon(info))
                        }
                        .getOrElse {
                            // Fallback label and icon when the package info can't be read.
                            SelectedAppEntry(
                                packageName = packageName,
                                label = packageName.substringAfterLast('.', packageName).replaceFirstChar {
                                    // The fallback label is the text after the last dot with its
                                    // first letter capitalised, or the whole name if there is no
                                    // dot. Example: "com.example.mail" becomes "Mail".
                                    it.uppercase(Locale.ROOT)
                                },
                                icon = packageManager.defaultActivityIcon)
                        }
                }
                .sortedWith(Comparator { first, second -> first.label.compareTo(second.label, ignoreCase = true) })

        // The mode row only shows one of two fixed strings, depending on this boolean for the
        // profile.
        val isAllowSelectedMode = ParcelUtils.isAllowSelectedMode(activity, profileName)
        val modeText = if (isAllowSelectedMode)
            activity.getString(R.string.auto_restore_info_restore_enabled)
        else
            activity.getString(R.string.auto_restore_info_restore_disabled)
        // Both summary rows are added before the apps card, so they always appear above it.
        addDetailRow(
            activity,
            R.drawable.ic_usage_profile,
            activity.getString(R.string.title_currently_active_profile),
            profileName,
            accent)
        addDetailRow(
            activity,
            R.drawable.ic_usage_blocking,
            activity.getString(R.string.description_blocking_modes),
            modeText,
            accent)

        // With no apps in the profile, a notice card is added instead of the apps card. It has no
        // click listener.
        if (selectedApps.isEmpty()) {
            val density = itemView.resources.displayMetrics.density
            val invalidCard = activity.getColor(R.color.onboarding_surface)
            val progressTrack = activity.getColor(R.color.onboarding_stroke)
            val neutral = MaterialColors.getColor(itemView, R.attr.colorOnSurface)
            MaterialCardView(activity, null).apply {
                    layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .apply { topMargin = (14f * density).toInt() }
                    radius = (16f * density).toInt().toFloat()
                    cardElevation = 0f
                    strokeWidth = (1f * density).toInt()
                    strokeColor = progressTrack
                    setCardBackgroundColor(invalidCard)
                    addView(
                        LinearLayout(activity)
                            .apply {
                                orientation = LinearLayout.HORIZONTAL
                                gravity = Gravity.CENTER_VERTICAL
                                minimumHeight = (88f * density).toInt()
                                setPadding(
                                    (16f * density).toInt(),
                                    (12f * density).toInt(),
                                    (14f * density).toInt(),
                                    (12f * density).toInt())
                                addView(
                                    ImageView(activity).apply {
                                        setImageResource(R.drawable.ic_usage_apps)
                                        imageTintList = android.content.res.ColorStateList.valueOf(accent)
                                        contentDescription = null
                                    },
                                    LinearLayout.LayoutParams(
                                        (38f * density).toInt(), (38f * density).toInt())
                                        .apply { marginEnd = (14f * density).toInt() })
                                addView(
                                    LinearLayout(activity).apply {
                                        orientation = LinearLayout.VERTICAL
                                        addView(
                                            TextView(activity).apply {
                                                text = activity.getString(R.string.no_apps_selected)
                                                textSize = 15f
                                                typeface = Typeface.DEFAULT_BOLD
                                                setTextColor(neutral)
                                                includeFontPadding = false
                                            })
                                        addView(
                                            TextView(activity).apply {
                                                text = activity.getString(R.string.onboarding_need_to_restrict_apps)
                                                textSize = 12.8f
                                                setTextColor(ColorUtils.setAlphaComponent(neutral, 175))
                                                setPadding(0, (5f * density).toInt(), 0, 0)
                                                includeFontPadding = false
                                            })
                                    },
                                    LinearLayout.LayoutParams(
                                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                            })
                }
                .also(detailsContainer::addView)
            // The early return skips building the apps card, so exactly one of the two cards
            // follows the summary rows.
            return
        }

        // From here on selectedApps is non-empty, so at least one icon is drawn in the stack.
        val density = itemView.resources.displayMetrics.density
        val selectedAppsCard = activity.getColor(R.color.onboarding_surface)
        val flatDivider = activity.getColor(R.color.onboarding_stroke)
        val neutral = MaterialColors.getColor(itemView, R.attr.colorOnSurface)
        MaterialCardView(activity, null).apply {
                layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply { topMargin = (14f * density).toInt() }
                minimumHeight = (118f * density).toInt()
                radius = (18f * density).toInt().toFloat()
                cardElevation = 0f
                strokeWidth = (1.5f * density).toInt()
                // The stroke is blended 68% toward the accent and the background only 7%. The
                // selectable card stands out from the plain rows while keeping the surface colour.
                strokeColor = ColorUtils.blendARGB(flatDivider, accent, 0.68f)
                setCardBackgroundColor(ColorUtils.blendARGB(selectedAppsCard, accent, 0.07f))
                isClickable = true
                isFocusable = true
                // Tapping anywhere on the card calls the activity's openAppSelection. The checkbox
                // below is not clickable, so it does not take the tap.
                setOnClickListener { activity.openAppSelection() }
                addView(
                    LinearLayout(activity)
                        .apply {
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.CENTER_VERTICAL
                            minimumHeight = (118f * density).toInt()
                            setPadding(
                                (14f * density).toInt(),
                                (14f * density).toInt(),
                                (12f * density).toInt(),
                                (14f * density).toInt())
                            addView(
                                FrameLayout(activity).apply {
                                    layoutParams = LinearLayout.LayoutParams(
                                            (106f * density).toInt(), (72f * density).toInt())
                                        .apply { marginEnd = (14f * density).toInt() }
                                    // Up to four app icons, staggered up and down.
                                    selectedApps.take(4).forEachIndexed { index, app ->
                                        val size = (46f * density).toInt()
                                        addView(
                                            MaterialCardView(activity, null).apply {
                                                // Each icon shifts 20 dp right and alternates
                                                // between the top and a 20 dp drop. Example: index 3
                                                // sits at left 60 dp, top 20 dp; with its 46 dp size
                                                // it reaches 106 dp wide and 66 dp tall, inside the
                                                // 106 x 72 dp frame.
                                                layoutParams = FrameLayout.LayoutParams(size, size).apply {
                                                    leftMargin = (index * 20f * density).toInt()
                                                    topMargin = if (index % 2 == 0) 0 else (20f * density).toInt()
                                                }
                                                radius = (13f * density).toInt().toFloat()
                                                val strokeSize = (2f * density).toInt()
                                                strokeWidth = strokeSize
                                                strokeColor = selectedAppsCard
                                                // The elevation equals the stroke width, so
                                                // overlapping icons cast a small shadow on the icon
                                                // beneath them.
                                                cardElevation = strokeSize.toFloat()
                                                setCardBackgroundColor(selectedAppsCard)
                                                addView(
                                                    ImageView(activity).apply {
                                                        layoutParams = FrameLayout.LayoutParams(
                                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                                            ViewGroup.LayoutParams.MATCH_PARENT)
                                                        val padding = (5f * density).toInt()
                                                        setPadding(padding, padding, padding, padding)
                                                        setImageDrawable(app.icon)
                                                        scaleType = ImageView.ScaleType.FIT_CENTER
                                                        contentDescription = null
                                                    })
                                            })
                                    }
                                })
                            addView(
                                LinearLayout(activity)
                                    .apply {
                                        layoutParams = LinearLayout.LayoutParams(
                                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                                        orientation = LinearLayout.VERTICAL
                                        addView(
                                            TextView(activity).apply {
                                                text = activity.getString(R.string.onboarding_apps_in_profile)
                                                textSize = 15.5f
                                                typeface = Typeface.DEFAULT_BOLD
                                                setTextColor(neutral)
                                                includeFontPadding = false
                                            })
                                        addView(
                                            TextView(activity).apply {
                                                // The count is the full number of apps in the
                                                // profile, not the at most four icons drawn. It is
                                                // passed both as the plural selector and as the
                                                // format argument.
                                                text = activity.resources.getQuantityString(
                                                    R.plurals.onboarding_more_apps,
                                                    selectedApps.size,
                                                    selectedApps.size)
                                                textSize = 12.5f
                                                setTextColor(ColorUtils.setAlphaComponent(neutral, 170))
                                                setPadding(0, (5f * density).toInt(), 0, 0)
                                                maxLines = 2
                                                includeFontPadding = false
                                            })
                                    })
                            addView(
                                MaterialCheckBox(activity, null).apply {
                                    layoutParams = LinearLayout.LayoutParams(
                                        (48f * density).toInt(), (48f * density).toInt())
                                        .apply { marginStart = (8f * density).toInt() }
                                    // The checkbox is always checked and takes no clicks or focus.
                                    // It only marks the card as selected.
                                    isChecked = true
                                    isClickable = false
                                    isFocusable = false
                                    // The state list is checked against state_checked first and
                                    // the empty state last. Since isChecked is true, the accent
                                    // colour is the one shown.
                                    buttonTintList =
                                        android.content.res.ColorStateList(
                                            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                                            intArrayOf(accent, ColorUtils.setAlphaComponent(neutral, 110)))
                                    contentDescription = null
                                })
                        })
            }
            .also(detailsContainer::addView)
    }

    /** Shows the current usage card, with a loading card while no recent usage data is cached. */
    private fun bindCurrentUsageCard(
        activity: OnboardingActivity,
        container: LinearLayout,
        accent: Int,
    ) {
        // Another call with the same container replaces both its children and its tag.
        container.removeAllViews()
        container.visibility = View.VISIBLE
        val density = activity.resources.displayMetrics.density
        // A fresh object is created on each call and stored as the container's tag. It is passed
        // unchanged to showCurrentUsage, so every call gets a token distinct from any earlier
        // call's.
        val cardTag = Any()
        container.tag = cardTag

        // Cached usage is reused for at most one minute.
        val cachedUsage =
            cachedResult?.takeIf { SystemClock.elapsedRealtime() - cachedAt <= 60_000L }
        // When the cache is empty or older than the limit, a loading card is shown first. With a
        // fresh cached result no loading card is added, and the result goes straight to
        // showCurrentUsage.
        if (cachedUsage == null) {
            val neutral = MaterialColors.getColor(container, R.attr.colorOnSurface)
            MaterialCardView(activity, null)
                .apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    radius = (18f * density).toInt().toFloat()
                    cardElevation = 0f
                    strokeWidth = (1f * density).toInt()
                    strokeColor = ColorUtils.setAlphaComponent(accent, 114)
                    setCardBackgroundColor(activity.getColor(R.color.onboarding_surface))
                    addView(
                        LinearLayout(activity)
                            .apply {
                                orientation = LinearLayout.VERTICAL
                                gravity = Gravity.CENTER
                                minimumHeight = (184f * density).toInt()
                                setPadding(
                                    (20f * density).toInt(),
                                    (24f * density).toInt(),
                                    (20f * density).toInt(),
                                    (24f * density).toInt())
                                addView(
                                    CircularProgressIndicator(activity, null)
                                        .apply {
                                            layoutParams = LinearLayout.LayoutParams(
                                                (48f * density).toInt(), (48f * density).toInt())
                                            // The indicator is indeterminate because no progress
                                            // value is known while the usage data loads.
                                            isIndeterminate = true
                                            indicatorSize = (48f * density).toInt()
                                            trackThickness = (4f * density).toInt()
                                            setIndicatorColor(accent)
                                        })
                                addView(
                                    TextView(activity).apply {
                                        text = activity.getString(R.string.onboarding_usage_card_loading_title)
                                        textSize = 17f
                                        typeface = Typeface.DEFAULT_BOLD
                                        gravity = Gravity.CENTER
                                        setTextColor(neutral)
                                        includeFontPadding = false
                                        setPadding(0, (14f * density).toInt(), 0, 0)
                                    })
                                addView(
                                    TextView(activity).apply {
                                        text = activity.getString(R.string.onboarding_usage_card_loading_body)
                                        textSize = 13f
                                        gravity = Gravity.CENTER
                                        setTextColor(ColorUtils.setAlphaComponent(neutral, 175))
                                        includeFontPadding = false
                                        setPadding(0, (6f * density).toInt(), 0, 0)
                                    })
                            })
                }
                .also(container::addView)
        }

        // The coroutine runs in the activity's lifecycle scope, not the holder's, so recycling the
        // holder does not cancel it. It is launched both when cachedUsage is null and when it
        // holds a value.
        activity.lifecycleScope.launch {
            showCurrentUsage(cachedUsage, activity, container, cardTag, accent, density)
        }
    }
}
