/*
 * Draws the screen unlocks list into the activity's content view from one finished load. The
 * load's range, profile scope and refresh flag travel with it. run first checks that the activity
 * is still alive and still shows that range and profile. It then clears the content, rebuilds the
 * range buttons, and adds either an info card or a summary card followed by one card per unlock.
 * Rows appear in the list's own order, because no sorting happens here.
 */
package app.usage2

import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import app.cydevex.util.CydevexHelpers
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.usage.ScreenUnlockDetailActivity
import at.solmerel.cydevex.lite.feature.usage.ScreenUnlocksActivity
import theming.ThemeColors
import java.text.DateFormat
import java.util.Date

/** Renders the loaded screen unlocks: a summary card, then one card per unlock, which opens its detail. */
class UsageTask(
    private val activity: ScreenUnlocksActivity,
    private val range: RangeMode,
    private val profile: UnlockProfileScope,
    private val unlocks: List<UnlockSession>,
    private val refresh: Boolean,
) : Runnable {
    override fun run() {
        // A result for a range or filter the user has left since is dropped.
        if (activity.isFinishing || activity.isDestroyed) return
        if (range != activity.timeRange || profile != activity.profileFilter) return
        activity.content.removeAllViews()
        activity.buildRangeButtons()
        // With no unlocks, refresh picks the message. True gives the no-data-for-this-period text,
        // and false gives the no-usage-access text.
        if (unlocks.isEmpty()) {
            activity.content.addView(activity.createInfoCard(activity.getString(if (refresh) R.string.no_data_for_this_period else R.string.unlocks_no_usage_access)))
            return
        }
        // Total screen time is the sum of every session's durationMs. For example, sessions of 90
        // 000 ms and 30 000 ms give 120 000 ms, which is then formatted by
        // formatHoursMinutesSeconds.
        val total = unlocks.sumOf { it.durationMs() }
        activity.content.addView(activity.createCard().apply {
            addView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(activity.dpToPx(16), activity.dpToPx(14), activity.dpToPx(16), activity.dpToPx(14))
                addView(TextView(activity).apply {
                    // The size is passed both as the plural selector and as the format argument,
                    // so 1 unlock and 5 unlocks can get different wording.
                    text = activity.resources.getQuantityString(R.plurals.unlocks_count, unlocks.size, unlocks.size)
                    textSize = 24f
                    setTypeface(typeface, Typeface.BOLD)
                    setTextColor(ThemeColors.primaryColor(activity))
                })
                addView(TextView(activity).apply { text = activity.getString(R.string.unlocks_screen_time, CydevexHelpers.formatHoursMinutesSeconds(total)) })
            })
        })
        // One short date-time formatter in the default locale is built once here and reused for
        // every row.
        val format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        for (unlock in unlocks) {
            activity.content.addView(activity.createCard().apply {
                addView(TextView(activity).apply {
                    text = activity.getString(R.string.unlocks_row, format.format(Date(unlock.startMs)), CydevexHelpers.formatHoursMinutesSeconds(unlock.durationMs()))
                    setPadding(activity.dpToPx(16), activity.dpToPx(12), activity.dpToPx(16), activity.dpToPx(12))
                })
                // Each listener captures its own unlock, so a tap opens the detail for that
                // session's start and end.
                setOnClickListener { activity.startActivity(ScreenUnlockDetailActivity.intent(activity, unlock.startMs, unlock.endMs)) }
            })
        }
    }
}
