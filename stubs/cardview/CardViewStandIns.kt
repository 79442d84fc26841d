// Stand-ins for androidx.cardview's package-private RoundRectDrawable (as a Drawable) and RoundRectDrawableWithShadow's padding math, reached by reflection on the real classes.
package cardview

import android.graphics.drawable.Drawable

typealias CardBackground = Drawable

object CardShadow {
    private val shadow = Class.forName("androidx.cardview.widget.RoundRectDrawableWithShadow")

    private fun padding(name: String, elevation: Float, radius: Float, preventCornerOverlap: Boolean): Float =
        shadow.getDeclaredMethod(name, Float::class.javaPrimitiveType, Float::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }
            .invoke(null, elevation, radius, preventCornerOverlap) as Float

    fun horizontalPadding(elevation: Float, radius: Float, preventCornerOverlap: Boolean): Float =
        padding("calculateHorizontalPadding", elevation, radius, preventCornerOverlap)

    fun verticalPadding(elevation: Float, radius: Float, preventCornerOverlap: Boolean): Float =
        padding("calculateVerticalPadding", elevation, radius, preventCornerOverlap)
}
