/*
 * Binds each app usage entry to a row showing its title, duration, share bar, optional metric
 * chips and optional limit text, all tinted with the theme color. Callers replace items and toggle
 * clickable, then notify the adapter themselves. Each of the four callbacks may be null, and each
 * null hides the part of the row it would drive. Every bind sets all listeners and visibilities
 * again, so a recycled holder keeps nothing from its previous item.
 */
package app.usage2

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cydevex.util.CydevexHelpers
import at.solmerel.cydevex.lite.R

class AppUsageAdapter(
    val onRowClick: ((AppUsage) -> Unit)?,
    val onBadgeClick: ((AppUsage) -> Unit)?,
    val limitFormatter: ((AppUsage) -> String?)?,
    val metricProvider: ((AppUsage) -> AppUsageMetrics?)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced wholesale by callers; the adapter does not notify itself when this changes.
     */
    var items: List<AppUsage> = emptyList()
    /**
     * Together with onRowClick, decides whether rows react to taps and show the count view.
     */
    var clickable: Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_app_usage, parent, false)

        return AppUsageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only AppUsageViewHolder is ever created, so this cast holds.
        val vh = holder as AppUsageViewHolder
        val item = items[position]
        val isClickable = clickable

        val ctx = vh.itemView.context
        vh.titleView.text = item.title
        vh.subtitleView.text =
            CydevexHelpers.formatHoursMinutesSeconds(item.durationMs)
        vh.timeView.text =
            CydevexHelpers.formatPercent(item.percent)
        vh.iconView.setImageDrawable(item.icon)
        // The fraction is scaled to a 0..100 bar value, so 0.425 gives 42 and 1.3 is clamped to
        // 100.
        val progress = RangeUtils.clampInt((item.percent * 100f).toInt(), 0, 100)
        vh.progressBar.progress = progress

        val color = RangeUtils.themeColor(ctx)

        vh.progressBar.progressTintList =
            ColorStateList.valueOf(color)

        vh.countView.setTextColor(color)

        val tint = ColorStateList.valueOf(color)
        vh.arrowView.imageTintList = tint

        // A null provider or a null result hides the divider.
        val metrics = metricProvider?.invoke(item)

        if (metrics != null) {
            val subtle = color

            vh.sessionsChip.text = metrics.opensLabel
            vh.sessionsChip.setTextColor(subtle)

            vh.attemptsChip.text = metrics.attemptsLabel
            vh.attemptsChip.setTextColor(subtle)
            vh.divider.visibility = View.VISIBLE
        } else {
            vh.divider.visibility = View.GONE
        }

        // A missing formatter or a null result becomes an empty string, which hides the detail
        // view.
        val detailText = limitFormatter?.invoke(item)?.trim().orEmpty()

        vh.detailView.text = detailText
        vh.detailView.visibility =
            if (detailText.isBlank()) View.GONE else View.VISIBLE

        if (detailText.isNotBlank()) {
            vh.detailView.setTextColor(color)
        }
        vh.separator.visibility = View.GONE

        // Rows react to taps only when the adapter is clickable and a row callback exists. The
        // badge arrow below depends only on its own callback.
        val showOpens = isClickable && onRowClick != null
        vh.countView.visibility = if (showOpens) View.VISIBLE else View.GONE
        vh.arrowView.visibility = if (onBadgeClick != null) View.VISIBLE else View.GONE

        val badgeAction = onBadgeClick
        vh.arrowView.setOnClickListener { badgeAction?.invoke(item) }
        // Passing null clears a listener left from an earlier bind. The flags are set afterwards
        // because a non-null listener makes the view clickable on its own.
        vh.itemView.setOnClickListener(
            if (showOpens) {
                View.OnClickListener { onRowClick?.invoke(item) }
            } else {
                null
            }
        )
        vh.itemView.isClickable = showOpens
        vh.itemView.isFocusable = showOpens
        // The spoken description has a variant for tappable rows and one for plain rows.
        vh.itemView.contentDescription = if (showOpens) {
            ctx.getString(
                R.string.stats_app_row_opens_accessibility,
                item.title,
                CydevexHelpers.formatHoursMinutesSeconds(item.durationMs),
                CydevexHelpers.formatPercent(item.percent)
            )
        } else {
            ctx.getString(
                R.string.stats_app_row_accessibility,
                item.title,
                CydevexHelpers.formatHoursMinutesSeconds(item.durationMs),
                CydevexHelpers.formatPercent(item.percent)
            )
        }
    }

    override fun getItemCount(): Int = items.size
}
