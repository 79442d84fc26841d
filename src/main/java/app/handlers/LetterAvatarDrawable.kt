/*
 * Draws a filled circle with bold text centered on it, for use as a letter avatar. Alpha and the
 * color filter are applied to both paints.
 */
package app.handlers

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable

class LetterAvatarDrawable(
    val letter: String,
    circleColor: Int,
    textColor: Int,
) : Drawable() {
    val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = circleColor
    }
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = textColor
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val diameter = minOf(bounds.width(), bounds.height())
        val radius = diameter / 2f
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint)
        // The text size follows the height of the bounds, not the circle. A 100 px tall bound
        // gives 42 px for one or two characters and 28 px for three or more.
        textPaint.textSize = bounds.height() * if (letter.length > 2) 0.28f else 0.42f
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // to center the glyphs. With ascent -40 and descent 10, the baseline sits 15 px below
        // center.
        val baseline = bounds.exactCenterY() - ((textPaint.descent() + textPaint.ascent()) / 2f)
        canvas.drawText(letter, bounds.exactCenterX(), baseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        circlePaint.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        circlePaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
