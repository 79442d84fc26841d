/*
 * Builds the app picker's rows. Each row shows an app's icon, label and package, a risk or
 * disabled badge, a hint that counts the profile's matches for that app, a selection checkbox and
 * a settings button. The checked package names live in selectedPackages, which the picker's
 * select-all and footer actions read or add to. notifySelectionCount reports the size of that set
 * to onCountChanged. The profile and the include-system flag are fetched through the getProfile
 * and getIncludeSystem lambdas on every bind, so a change to either shows only once a row is
 * rebound, for example through refreshPackage or notifyItemChanged.
 */
package app.applist

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.about.tiles.LongClickHandler
import app.changelog.RiskLevel
import app.list.ActionClickListener2
import app.list.DiffCallback
import app.support.ActionClickListener
import app.cydevex.rules.RuleCounter
import app.cydevex.util2.DnsRuleCounter
import app.cydevex.util3.CydevexUtils
import at.solmerel.cydevex.lite.R
import theming.ThemeColors
import kotlin.jvm.internal.Ref

/**
 * Diff-aware list adapter for the app picker.
 *
 * Uses [ListAdapter] + DiffUtil for list updates.
 */
class AppListAdapter(
    initialItems: List<AppEntry>,
    initialSelection: Set<String>,
    // Callbacks for event wiring
    val getProfile: () -> Any?,
    val getIncludeSystem: () -> Any?,
    val onItemClick: (AppEntry) -> Unit,
    val onItemLongClick: ((AppEntry) -> Unit)?,
    val onItemToggle: ((AppEntry, () -> Unit) -> Unit)?,
    val onCountChanged: ((Int) -> Any?)?
) : ListAdapter<AppEntry, AppViewHolder>(DIFF_CALLBACK) {

    /**
     * Holds the list given at construction. Later submitList calls don't touch it, so allItems
     * reports this list and not currentList.
     */
    val items: List<AppEntry> = initialItems
    /**
     * A mutable copy of the initial selection, so adding or removing here never writes through to
     * the caller's set.
     */
    val selectedPackages: MutableSet<String> = initialSelection.toMutableSet()

    /**
     * Stable ids are switched on here, before the adapter can be attached to a RecyclerView. That
     * is the only time RecyclerView accepts the change.
     */
    init {
        submitList(initialItems)
        setHasStableIds(true)
    }

    /**
     * The id is the package name's hash widened to Long, so a row keeps its id when filtering
     * moves it to a new position. Two names with equal hashes would share an id.
     */
    override fun getItemId(position: Int): Long {
        val entry = getItem(position)
        return entry.packageName.hashCode().toLong()
    }

    /**
     * The view is inflated without being attached. The holder keeps this adapter, which
     * onBindViewHolder reads back as ownerAdapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_app_picker, parent, false)
        return AppViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val item = getItem(position)
        val ctx = holder.itemView.context
        val owner = holder.ownerAdapter
        // getProfile must return a String or null, or this cast throws ClassCastException.
        val profile = owner.getProfile() as String?
        val risk = item.blockSafety
        // isProtected only chooses the status label shown with a non-blank hint.
        val isProtected = risk.level == RiskLevel.PROTECTED

        // ── Cached icon loading ──
        val iconCache = AppIconCache.cache
        // Icons are cached by package name. On a miss the package manager's icon is loaded. If
        // that throws for any reason, such as an uninstalled package, the system default icon is
        // used instead and cached under this package, so later binds skip the lookup.
        var icon: Drawable? = iconCache.get(item.packageName)
        if (icon == null) {
            icon = try {
                ctx.packageManager.getApplicationIcon(item.packageName)
            } catch (e: Throwable) {
                ctx.getDrawable(android.R.drawable.sym_def_app_icon)
            }
            if (icon != null) {
                iconCache.put(item.packageName, icon)
            } else {
                // This runs only when the default icon also came back null. It is asked for once
                // more, and a second null ends the bind with IllegalStateException, with nothing
                // cached.
                icon = ctx.getDrawable(android.R.drawable.sym_def_app_icon)
                    ?: throw IllegalStateException("Missing default app icon")
            }
        }
        holder.iconView.setImageDrawable(icon)
        holder.labelView.text = item.label
        holder.subtitleView.text = item.packageName

        // ── Match counts ──
        val matchCount = if (profile.isNullOrBlank()) 0
            else CydevexUtils.countMatches(ctx, profile, item.packageName)
        // All three counters run on every bind with a non-blank profile. A null or blank profile
        // leaves every count at 0, which hides the hint.
        val dnsCount = if (profile.isNullOrBlank()) 0
            else DnsRuleCounter.countMatches(ctx, profile, item.packageName)
        val ruleCount = if (profile.isNullOrBlank()) 0
            else RuleCounter.countMatches(ctx, profile, item.packageName)

        // Any single non-zero counter is enough. For example, counts of 0, 3 and 0 still give
        // true.
        val hasMatches = matchCount > 0 || dnsCount > 0 || ruleCount > 0
        // getIncludeSystem must yield a Boolean. A null or another type throws here.
        val includeSystem = owner.getIncludeSystem() as Boolean
        // The hint shows only when a counter finds the app in the profile while the include-system
        // option is off.
        val inactiveHint = hasMatches && !includeSystem

        // ── Theme info ──
        val primaryColor = ThemeColors.primaryColor(ctx)
        // This tint list is used only for the checkbox button tint.
        val hintColor = ThemeColors.getPrimaryTintList(ctx)

        // Apply theme tint to checkbox
        holder.checkBox.buttonTintList = hintColor

        // ── Status badge ──
        val badge = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // The radius is density × 999, truncated to whole pixels, which is far beyond any row
            // height and so gives rounded ends. At density 2.0 it is 1998 px.
            cornerRadius = (holder.itemView.resources.displayMetrics.density * 999f).toInt().toFloat()
            setColor(ctx.getColor(R.color.picker_badge_risk_bg))
        }
        // The risk colours are set in both branches below, so the disabled label uses them too.
        holder.statusView.background = badge
        holder.statusView.setTextColor(
            ctx.getColor(R.color.picker_badge_risk_text)
        )
        val actionsLayout = holder.actionsLayout
        val detailView = holder.detailView
        val available = item.isAvailable

        // ── Available / Unavailable state ──
        if (available) {
            // This clears a disabled-row background left behind by an earlier bind of this
            // recycled view.
            holder.itemView.background = null

            val hint = risk.hint
            // With no hint, both the badge and the detail line are hidden. Otherwise the badge
            // reads as protected for PROTECTED risk and as the general safety label for any other
            // level, and the detail line shows the hint.
            if (hint.isNullOrBlank()) {
                holder.statusView.text = ""
                detailView.text = ""
                holder.statusView.visibility = View.GONE
                detailView.visibility = View.GONE
            } else {
                holder.statusView.visibility = View.VISIBLE
                detailView.visibility = View.VISIBLE
                holder.statusView.text = ctx.getString(when {
                    isProtected -> R.string.app_picker_status_protected
                    else -> R.string.app_picker_risk_safety
                })
                detailView.text = hint
            }
            // Orientation, gravity, icon visibility and margin are reset on every available bind,
            // because the holder may have been used for another row.
            actionsLayout.orientation = LinearLayout.HORIZONTAL
            actionsLayout.gravity = Gravity.CENTER_VERTICAL
            holder.blockIcon.visibility = View.VISIBLE
            holder.trailingView.visibility = View.VISIBLE
            holder.blockSummary.layoutParams = (holder.blockSummary.layoutParams as ViewGroup.MarginLayoutParams).apply {
                marginStart = 0
            }

            // The summary joins only the non-zero counts, separated by a bullet. For example,
            // matchCount 2, dnsCount 0 and ruleCount 5 give the profiles phrase for 2, the
            // separator, then the rules phrase for 5, with no DNS part.
            if (inactiveHint) {
                actionsLayout.visibility = View.VISIBLE
                holder.blockIcon.setColorFilter(primaryColor)
                holder.blockTitle.text = ctx.getString(R.string.app_picker_inactive)
                val detailParts = StringBuilder()
                if (matchCount > 0) {
                    detailParts.append(ctx.getString(R.string.app_picker_matched_profiles, matchCount))
                }
                if (dnsCount > 0) {
                    if (detailParts.isNotEmpty()) detailParts.append("  •  ")
                    detailParts.append(ctx.getString(R.string.app_picker_matched_dns, dnsCount))
                }
                if (ruleCount > 0) {
                    if (detailParts.isNotEmpty()) detailParts.append("  •  ")
                    detailParts.append(ctx.getString(R.string.app_picker_matched_rules, ruleCount))
                }
                holder.blockSummary.text = detailParts.toString()
                holder.blockTitle.setTextColor(primaryColor)
                holder.blockSummary.setTextColor(primaryColor)
            } else {
                // Hidden when no counter matched or when include-system is on.
                actionsLayout.visibility = View.GONE
            }
        } else {
            // An unavailable app gets a rounded card with a border as its whole row background. At
            // density 2.75 the 12 dp radius truncates to 33 px and the 1 dp stroke to 2 px. Below
            // density 1.0 the stroke truncates to 0.
            val badge = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = (12f * holder.itemView.resources.displayMetrics.density).toInt().toFloat()
                setColor(ctx.getColor(R.color.picker_disabled_badge_bg))
                setStroke(
                    (holder.itemView.resources.displayMetrics.density * 1f).toInt(),
                    ctx.getColor(R.color.picker_disabled_badge_stroke)
                )
            }
            holder.itemView.background = badge
            holder.statusView.visibility = View.VISIBLE
            detailView.visibility = View.VISIBLE
            holder.statusView.text = ctx.getString(R.string.app_picker_disabled)
            detailView.text = ctx.getString(R.string.app_picker_disabled_hint)
            actionsLayout.visibility = View.GONE
        }

        // ── Checkbox state ──
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = owner.selectedPackages.contains(item.packageName)
        // An unavailable app can't be toggled, and its checkbox is dimmed to 0.65 alpha.
        holder.checkBox.isEnabled = available
        holder.checkBox.alpha = if (!available) 0.65f else 1.0f
        // The listener receives a reference to itself
        val listenerRef = Ref.ObjectRef<CompoundButton.OnCheckedChangeListener?>()
        // A new listener is built on every bind from this bind's item, profile, include-system
        // value and holder, so it acts on the row as now shown.
        val listener = AppCheckListener(
            includeSystem, item, owner, ctx, profile, holder, listenerRef)
        // The ref is filled only after the constructor returns, so the listener can't read it
        // while it is being built.
        listenerRef.element = listener
        holder.checkBox.setOnCheckedChangeListener(listener)

        // ── Settings button ──
        val button = holder.settingsButton
        // Available rows bind the settings button to the item. Unavailable rows hide and disable
        // it, but still replace its listeners with ones that hold only the context, so no listener
        // bound to an earlier app's item stays attached.
        if (available) {
            button.visibility = View.VISIBLE
            button.isEnabled = true
            button.alpha = 1.0f
            button.setOnClickListener(ActionClickListener2(7, owner, item))
            button.setOnLongClickListener(LongClickHandler(2, owner, item))
        } else {
            button.visibility = View.GONE
            button.isEnabled = false
            button.alpha = 0.45f
            button.setOnClickListener(ActionClickListener(ctx, 8))
            button.setOnLongClickListener(ContextLongClickListener(ctx, 1))
        }
    }

    /** Notify the item with the given package name. */
    fun refreshPackage(packageName: String) {
        // Only currentList, the list now shown, is searched. A package filtered out of view isn't
        // found, and nothing is notified. A found row is rebound, which reruns the match counters.
        val idx = currentList.indexOfFirst { it.packageName == packageName }
        if (idx >= 0) {
            notifyItemChanged(idx)
        }
    }

    /** Every loaded app, whatever the search shows. */
    val allItems: List<AppEntry> get() = items

    /**
     * Without JvmName, this property's getter and getSelectedCount() would both compile to
     * getSelectedCount on the JVM and clash.
     */
    @get:JvmName("selectedCountValue")
    val selectedCount: Int get() = getSelectedCount()

    /** The shown list, as the clear action reads it. */
    val differ: ListAdapter<AppEntry, AppViewHolder> get() = this

    /** Redraws the row at [index] after its selection was taken away. */
    fun removeAt(index: Int) = notifyItemChanged(index)

    /** The selection, which in block mode is the set of blocked apps. */
    val blockedPackages: MutableSet<String> get() = selectedPackages

    /**
     * Both names lead to the same callback, passing the current selection size.
     */
    fun notifySelectionChanged() = notifySelectionCount()

    /**
     * Does nothing when onCountChanged is null, and the callback's result is ignored.
     */
    fun notifySelectionCount() {
        onCountChanged?.invoke(selectedPackages.size)
    }

    fun getSelectedCount(): Int = selectedPackages.size

    companion object {
        /**
         * The cast is unchecked, so nothing at this line confirms that DiffCallback(1) compares
         * AppEntry items.
         */
        @Suppress("UNCHECKED_CAST")
        val DIFF_CALLBACK = DiffCallback(1) as DiffUtil.ItemCallback<AppEntry>
    }
}
