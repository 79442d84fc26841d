/*
 * Loads a usage summary behind a one-minute in-memory cache and builds the visual pieces of
 * onboarding usage cards. loadCached reads and writes the two top-level volatile fields.
 * buildPalette derives eight colors from one accent, and createAppCard builds a single card row in
 * code from a label, a usage time, an icon and an accent color.
 */
package app.onboarding.card

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.usage2.UsageSummary
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity
import androidx.core.graphics.ColorUtils
import androidx.core.math.MathUtils
import com.google.android.material.color.MaterialColors
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The last non-null summary from loadWeek, paired with cachedAt as its timestamp.
 */
@Volatile
var cachedResult: UsageSummary? = null

/**
 * The elapsedRealtime value in milliseconds when cachedResult was stored; it stays 0 until the
 * first successful load.
 */
@Volatile
var cachedAt = 0L

// A loaded result is reused for one minute; null results are not cached.
suspend fun loadCached(activity: OnboardingActivity): UsageSummary? {
    var r = cachedResult
    // elapsedRealtime is monotonic, so wall-clock changes don't affect expiry. A result stored at
    // 10,000 ms is reused through 70,000 ms and reloaded from 70,001 ms.
    if (r == null || SystemClock.elapsedRealtime() - cachedAt > 60_000L) r = null
    if (r != null) return r
    // loadWeek runs on the IO dispatcher. Two callers that both miss the cache will each load, and
    // whichever stores last is kept.
    return withContext(Dispatchers.IO) { loadWeek(activity) }
        ?.also { cachedResult = it; cachedAt = SystemClock.elapsedRealtime() }
}

// Seven colors derived from the accent's hue, plus a muted neutral at index 7.
fun buildPalette(view: View, accent: Int): IntArray {
    // colorToHSL fills hsl with hue in degrees 0..360, then saturation and lightness in 0..1.
    val hsl = FloatArray(3)
    ColorUtils.colorToHSL(accent, hsl)
    // Accents with relative luminance under 0.24 count as dark, and their generated colors get
    // higher lightness.
    val dark = ColorUtils.calculateLuminance(accent) < 0.24
    // Index 0 is the accent unchanged. After the seven entries are generated, copyOf(8) adds a
    // slot, and index 7 is filled with onSurface blended 72% toward secondaryContainer.
    return IntArray(7) { i ->
        if (i == 0) accent else {
            val warm = i % 2 == 1
            // The hue turns 45 degrees per index. An accent hue of 200 gives 245, 290, 335, 20, 65
            // and 110 for indices 1 to 6.
            val hue = (hsl[0] + i * 45f) % 360f
            // Odd indices keep more of the accent's saturation than even ones; the result is then
            // clamped to 0.44..0.94.
            val saturation = if (warm) hsl[1] * 0.98f else hsl[1] * 0.88f
            // Lightness cycles with i % 3. For a dark accent, index 1 gets 0.585 and index 3 gets
            // 0.54. The values stay within 0.42..0.63, so the 0.34..0.72 clamp leaves them
            // unchanged.
            val lightness = if (dark) 0.54f + (i % 3) * 0.045f else 0.42f + (i % 3) * 0.045f
            ColorUtils.HSLToColor(floatArrayOf(hue, MathUtils.clamp(saturation, 0.44f, 0.94f), MathUtils.clamp(lightness, 0.34f, 0.72f)))
        }
    }.let { it.copyOf(8).also { colors -> colors[7] = ColorUtils.blendARGB(MaterialColors.getColor(view, R.attr.colorOnSurface), MaterialColors.getColor(view, R.attr.colorSecondaryContainer), 0.72f) } }
}

/**
 * Builds one row made of an accent strip, an icon, a label that fills the remaining width, and the
 * usage time. When tintIcon is set, the icon is recolored to the accent and padded by 6 dp.
 */
fun createAppCard(activity: OnboardingActivity, label: String, usageMs: Long, icon: Drawable?, accent: Int, tintIcon: Boolean): MaterialCardView {
    val density = activity.resources.displayMetrics.density
    // Resolved once from the window's decor view, so both text views share the theme's onSurface
    // color.
    val onSurface = MaterialColors.getColor(activity.window.decorView, R.attr.colorOnSurface)
    val card = MaterialCardView(activity).apply {
        // All sizes are dp times density, truncated to whole pixels.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = (8 * density).toInt() }
        // The radius is truncated to whole pixels before it becomes a float. At density 2.625, 17
        // dp gives 44.625, which becomes 44.
        radius = (17 * density).toInt().toFloat()
        cardElevation = 0f
        strokeWidth = (1 * density).toInt()
        strokeColor = activity.getColor(R.color.ob_card_stroke)
        setCardBackgroundColor(activity.getColor(R.color.ob_card_bg))
    }
    card.addView(LinearLayout(activity).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = (68 * density).toInt()
        setPadding((12 * density).toInt(), (9 * density).toInt(), (12 * density).toInt(), (9 * density).toInt())
        addView(View(activity).apply {
            layoutParams = LinearLayout.LayoutParams((5 * density).toInt(), (42 * density).toInt()).apply { marginEnd = (11 * density).toInt() }
            background = GradientDrawable().apply { cornerRadius = (4 * density).toInt().toFloat(); setColor(accent) }
        })
        addView(ImageView(activity).apply {
            layoutParams = LinearLayout.LayoutParams((43 * density).toInt(), (43 * density).toInt()).apply { marginEnd = (12 * density).toInt() }
            // The icon is copied through its constant state and mutated, so applying a tint
            // doesn't alter other users of the same drawable. Without a constant state the
            // original icon is used, and a null icon falls back to the default activity icon.
            setImageDrawable((icon?.constantState?.newDrawable(activity.resources)?.mutate() ?: icon) ?: activity.packageManager.defaultActivityIcon)
            if (tintIcon) {
                imageTintList = ColorStateList.valueOf(accent)
                setPadding((6 * density).toInt(), (6 * density).toInt(), (6 * density).toInt(), (6 * density).toInt())
            }
            scaleType = ImageView.ScaleType.FIT_CENTER
            contentDescription = null
        })
        addView(TextView(activity).apply {
            // Zero width with weight 1 lets the label take whatever space the strip, icon and
            // usage text leave, and it ellipsizes at the end.
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            text = label
            textSize = 15f
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(onSurface)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            includeFontPadding = false
        })
        addView(TextView(activity).apply {
            // Usage is truncated to whole seconds, then split into hours and minutes. 5,430,000 ms
            // is 5430 s, that is 1 h and 30 min, shown as 1h 30m. 59,999 ms shows 0m, and zero or
            // negative usage also shows 0m.
            text = if (usageMs <= 0L) "0m" else { val total = (usageMs / 1000L).toInt(); val hours = total / 3600; val minutes = total % 3600 / 60; if (hours > 0) String.format("%dh %02dm", hours, minutes) else String.format("%dm", minutes) }
            textSize = 14f
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.END
            setTextColor(onSurface)
            includeFontPadding = false
        })
    })
    return card
}
