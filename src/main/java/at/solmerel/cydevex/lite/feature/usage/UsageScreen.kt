package at.solmerel.cydevex.lite.feature.usage

import android.app.Activity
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
        setBackgroundColor(ThemeColors.toolbarBackgroundColor(this@buildUsageScreen))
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
