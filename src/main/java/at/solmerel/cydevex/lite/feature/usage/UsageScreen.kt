package at.solmerel.cydevex.lite.feature.usage

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import java.text.DateFormat
import java.util.Date
import android.util.TypedValue
import android.view.ViewGroup.LayoutParams
import android.widget.LinearLayout
import android.widget.ScrollView
import at.solmerel.cydevex.lite.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import theming.ThemeColors
import ui.setLightStatusBar

// The frame the usage screens build their views into: a toolbar over a scrolling column.

fun Activity.usageDp(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/** Sets a toolbar (back arrow, [title]) over a scrolling column and returns both. */
fun Activity.buildUsageScreen(title: String): Pair<MaterialToolbar, LinearLayout> {
    val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    val toolbar = MaterialToolbar(this).apply {
        minimumHeight = TypedValue().also { theme.resolveAttribute(android.R.attr.actionBarSize, it, true) }
            .let { TypedValue.complexToDimensionPixelSize(it.data, resources.displayMetrics) }
        this.title = title
        setNavigationIcon(R.drawable.ic_back)
        setBackgroundColor(ThemeColors.primaryColor(this@buildUsageScreen))
    }
    root.addView(AppBarLayout(this).apply {
        fitsSystemWindows = true
        addView(toolbar, AppBarLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    })
    val content = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(usageDp(16), usageDp(16), usageDp(16), usageDp(32))
    }
    root.addView(ScrollView(this).apply { addView(content) }, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    setContentView(root)
    window.setLightStatusBar(true)
    return toolbar to content
}

/** The rounded card the usage screens put their rows in. */
fun Activity.usageCard(): MaterialCardView = MaterialCardView(this).apply {
    layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = usageDp(10) }
    radius = usageDp(22).toFloat()
    strokeWidth = usageDp(1)
    setStrokeColor(getColor(R.color.card_stroke_secondary_low_elevation))
    setCardBackgroundColor(getColor(R.color.random_card_info_background))
}

/** A usage card that holds one line of text (an empty state or a section note). */
fun Activity.usageTextCard(text: String): MaterialCardView = usageCard().apply {
    addView(TextView(this@usageTextCard).apply {
        this.text = text
        textSize = 14f
        setPadding(usageDp(16), usageDp(16), usageDp(16), usageDp(16))
    })
}

/**
 * A usage screen's range toggle: one button per range, handled by the listener made from the
 * button-id map; with the picked days set ([custom]), a row shows them with a "today" button.
 */
fun <T> Activity.addRangeButtons(
    content: LinearLayout,
    ranges: List<T>,
    labelRes: (T) -> Int,
    current: T,
    listener: (LinkedHashMap<Int, T>) -> MaterialButtonToggleGroup.OnButtonCheckedListener,
    custom: Pair<Long, Long>?,
    onToday: View.OnClickListener,
) {
    val buttons = LinkedHashMap<Int, T>()
    val group = MaterialButtonToggleGroup(this).apply { isSingleSelection = true; isSelectionRequired = true }
    for (range in ranges) {
        val button = MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
            id = View.generateViewId()
            text = getString(labelRes(range))
            isAllCaps = false
            minWidth = 0
            minimumWidth = 0
            setPadding(usageDp(4), 0, usageDp(4), 0)
        }
        buttons[button.id] = range
        group.addView(button, LinearLayout.LayoutParams(0, usageDp(40), 1f))
        if (range == current) group.check(button.id)
    }
    group.addOnButtonCheckedListener(listener(buttons))
    content.addView(group, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    if (custom == null) return
    val format = DateFormat.getDateInstance(DateFormat.SHORT)
    content.addView(LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(TextView(this@addRangeButtons).apply {
            text = getString(R.string.usage_date_range_format, format.format(Date(custom.first)), format.format(Date(custom.second)))
        }, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(MaterialButton(this@addRangeButtons, null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
            text = getString(R.string.range_today)
            setOnClickListener(onToday)
        })
    })
}
