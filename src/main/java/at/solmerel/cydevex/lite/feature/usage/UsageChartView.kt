package at.solmerel.cydevex.lite.feature.usage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import theming.ThemeColors

/** Bar chart of the per-app detail: one bar per value, its label under it. */
class UsageChartView(context: Context) : View(context) {
    private var values: List<Long> = emptyList()
    private var labels: List<String> = emptyList()
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ThemeColors.primaryColor(context) }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF5F6368.toInt()
        textSize = 9f * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }

    fun setValues(values: List<Long>) {
        this.values = values
        invalidate()
    }

    fun setXAxisLabels(labels: List<String>) {
        this.labels = labels
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (values.isEmpty()) return
        val labelHeight = textPaint.textSize * 1.6f
        val chartHeight = height - labelHeight
        val slot = width.toFloat() / values.size
        val max = values.maxOrNull()?.coerceAtLeast(1L) ?: 1L
        values.forEachIndexed { i, value ->
            val barHeight = chartHeight * value / max
            val left = i * slot + slot * 0.2f
            canvas.drawRect(left, chartHeight - barHeight, left + slot * 0.6f, chartHeight, barPaint)
            // Every label fits a wide slot; in narrow ones every third is drawn.
            if (slot > textPaint.textSize * 2 || i % 3 == 0) {
                labels.getOrNull(i)?.let { canvas.drawText(it, i * slot + slot / 2, height - textPaint.textSize * 0.3f, textPaint) }
            }
        }
    }
}
