package app.usage2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View

/** One share of the donut: its fraction of the whole, colour, and the label shown for it. */
data class Segment(
    val fraction: Float,
    val color: Int,
    val icon: Drawable? = null,
    val label: String? = null,
    val percentageLabel: String,
)

/** The most-used-apps donut: one arc per segment, clockwise from the top. */
class DonutChartView(context: Context) : View(context) {
    private var segments: List<Segment> = emptyList()
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val oval = RectF()

    fun setSegments(segments: List<Segment>) {
        this.segments = segments
        contentDescription = segments.joinToString { "${it.label ?: ""} ${it.percentageLabel}".trim() }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = minOf(width, height) * 0.18f
        arcPaint.strokeWidth = stroke
        oval.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        var start = -90f
        for (segment in segments) {
            val sweep = segment.fraction.coerceIn(0f, 1f) * 360f
            arcPaint.color = segment.color
            canvas.drawArc(oval, start, sweep, false, arcPaint)
            start += sweep
        }
    }
}
