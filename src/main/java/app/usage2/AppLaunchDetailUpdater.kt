/*
 * Rebuilds the launch detail screen's content container each time it runs. It first clears the
 * container, then adds either an empty-state message or a header card showing the app icon, label,
 * launch count and total duration. Below the header it lists the launches grouped by day, as a
 * vertical timeline of cards. The count and duration come from the constructor overrides when they
 * are positive, and otherwise from the launch list. It reads and changes the activity's views, so
 * it has to run on the UI thread, and it does nothing once the activity is finishing or destroyed.
 */
package app.usage2

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.usage.AppLaunchDetailActivity
import com.google.android.material.card.MaterialCardView
import app.cydevex.util.CydevexHelpers as Formatter
import app.statistics.AppSession
import theme.accentColor
import java.text.DateFormat
import java.util.Date

class AppLaunchDetailUpdater(
    private val activity: AppLaunchDetailActivity,
    private val launches: List<AppSession>,
    private val maxCount: Int,
    private val durationOverride: Long,
    private val filtered: Boolean
) : Runnable {
    override fun run() {
        // Stopping here keeps a late run from building views into a screen that is already going
        // away.
        if (activity.isFinishing || activity.isDestroyed) return
        activity.content.removeAllViews()
        // A maxCount of zero or below means no override, so the count falls back to the list size;
        // for example, maxCount 0 with 3 launches gives 3.
        val count = if (maxCount > 0) maxCount else launches.size
        // Each session's span is clamped at zero before summing, so a session whose end is before
        // its start adds nothing; for example, spans of 60000 and -500 ms total 60000.
        val duration = if (durationOverride > 0) durationOverride else launches.sumOf { (it.endMs - it.startMs).coerceAtLeast(0) }
        // The empty state appears only when both totals are non-positive, so a positive override
        // with an empty list still shows the header and then reaches the isEmpty branch below.
        if (count <= 0 && duration <= 0) {
            val message = if (filtered) R.string.no_usage_events_for_selected_hours else R.string.no_launches_available_for_this_app
            // Tapping the message opens the usage overview only in the unfiltered case, since a
            // filtered empty result has its own message.
            activity.content.addView(activity.createEmptyView(activity.getString(message)).also { view ->
                if (!filtered) view.setOnClickListener { activity.openUsageOverview() }
            })
            return
        }
        activity.content.addView(activity.createGroupContainer().apply {
            addView(LinearLayout(activity).apply {
                gravity = Gravity.CENTER_VERTICAL
                orientation = LinearLayout.HORIZONTAL
                setPadding(activity.dp(16), activity.dp(14), activity.dp(16), activity.dp(14))
                addView(ImageView(activity).apply {
                    val appPackage = activity.appPackage
                    // getApplicationIcon throws if the package cannot be found; runCatching turns
                    // that into null, and the default icon is used instead.
                    setImageDrawable(runCatching { activity.packageManager.getApplicationIcon(appPackage) }.getOrNull()
                        ?: activity.getDrawable(R.drawable.ic_app_default))
                    layoutParams = LinearLayout.LayoutParams(activity.dp(48), activity.dp(48))
                })
                addView(LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    // A zero width with weight 1 lets the text column take all the width left
                    // beside the icon.
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = activity.dp(14) }
                    addView(TextView(activity).apply { text = activity.appLabel; textSize = 17f; setTypeface(typeface, Typeface.BOLD) })
                    addView(TextView(activity).apply {
                        // count both picks the plural form and fills its placeholder, and duration
                        // is formatted as hours, minutes and seconds.
                        text = activity.getString(R.string.launches_total, resources.getQuantityString(R.plurals.launches_summary, count, count), Formatter.formatHoursMinutesSeconds(duration))
                        alpha = 0.75f
                        textSize = 13f
                    })
                })
            })
        })
        // The header stays visible even when there are no sessions to list, for example when the
        // totals came from the overrides.
        if (launches.isEmpty()) {
            activity.content.addView(activity.createEmptyView(activity.getString(R.string.no_launch_events_found_for_this_selection)))
            return
        }
        activity.content.addView(TextView(activity).apply {
            text = activity.getString(R.string.recent_launches)
            textSize = 16f
            setTypeface(typeface, Typeface.BOLD)
            setPadding(0, activity.dp(18), 0, activity.dp(4))
        })
        // groupBy keeps first-seen order for both keys and items, so after reversed() the days and
        // the sessions within each day follow the reversed list order. Sessions are bucketed by
        // their start time, formatted as a medium date in the default locale and time zone.
        launches.reversed().groupBy { DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(it.startMs)) }.forEach { (day, daySessions) ->
            activity.content.addView(TextView(activity).apply {
                text = day
                textSize = 15f
                setTypeface(typeface, Typeface.BOLD)
                setPadding(activity.dp(28), activity.dp(10), 0, activity.dp(6))
            })
            // The index within the day decides whether the timeline connectors above and below the
            // dot are drawn.
            daySessions.forEachIndexed { index, session ->
                activity.content.addView(LinearLayout(activity).apply {
                    orientation = LinearLayout.HORIZONTAL
                    val line = activity.getColor(R.color.neutral_line)
                    addView(LinearLayout(activity).apply {
                        orientation = LinearLayout.VERTICAL
                        gravity = Gravity.CENTER_HORIZONTAL
                        layoutParams = LinearLayout.LayoutParams(activity.dp(28), LinearLayout.LayoutParams.MATCH_PARENT)
                        // The top connector is transparent for the first session of a day, so the
                        // line does not rise above the first dot.
                        addView(View(activity).apply { setBackgroundColor(if (index == 0) Color.TRANSPARENT else line) }, LinearLayout.LayoutParams(activity.dp(1), activity.dp(12)))
                        addView(View(activity).apply {
                            background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(activity.accentColor()) }
                        }, LinearLayout.LayoutParams(activity.dp(10), activity.dp(10)))
                        // A zero height with weight 1 stretches this connector over the rest of
                        // the row; it is transparent for the last session, so the line ends at the
                        // last dot.
                        addView(View(activity).apply { setBackgroundColor(if (index == daySessions.lastIndex) Color.TRANSPARENT else line) }, LinearLayout.LayoutParams(activity.dp(1), 0, 1f))
                    })
                    addView(MaterialCardView(activity).apply {
                        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { bottomMargin = activity.dp(8) }
                        radius = activity.dp(22).toFloat()
                        strokeWidth = activity.dp(1)
                        setStrokeColor(activity.getColor(R.color.neutral_line))
                        setCardBackgroundColor(activity.getColor(R.color.neutral_surface))
                        addView(LinearLayout(activity).apply {
                            gravity = Gravity.CENTER_VERTICAL
                            orientation = LinearLayout.HORIZONTAL
                            setPadding(activity.dp(14), activity.dp(12), activity.dp(14), activity.dp(12))
                            addView(LinearLayout(activity).apply {
                                orientation = LinearLayout.VERTICAL
                                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                                addView(TextView(activity).apply { text = AppLaunchDetailActivity.formatTime(session.startMs); textSize = 15f; setTypeface(typeface, Typeface.BOLD) })
                                addView(TextView(activity).apply {
                                    // The same clamped duration is used here and in the badge
                                    // below, so a reversed span reads as zero in both places.
                                    text = activity.getString(R.string.app_time_range_duration, activity.appLabel, AppLaunchDetailActivity.formatTime(session.startMs), AppLaunchDetailActivity.formatTime(session.endMs), Formatter.formatHoursMinutesSeconds((session.endMs - session.startMs).coerceAtLeast(0)))
                                    alpha = 0.72f
                                    textSize = 12.5f
                                })
                            })
                            addView(TextView(activity).apply {
                                text = Formatter.formatHoursMinutesSeconds((session.endMs - session.startMs).coerceAtLeast(0))
                                textSize = 13f
                                setTypeface(typeface, Typeface.BOLD)
                                setTextColor(activity.accentColor())
                            })
                        })
                    })
                })
            }
        }
    }
}
