package app.cydevex.util

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.content.res.AppCompatResources
import kotlin.math.roundToInt

/** A white glyph on a square bitmap, for shortcut and tile icons. */
object TintedIcons {
    @JvmStatic
    fun createTintedBitmap(context: Context, drawableRes: Int, tint: Int, sizeDp: Int, iconSizeDp: Int): Bitmap {
        // The themed context is tried first, then the plain context. If both fail, the method
        // throws instead of returning a blank bitmap.
        val drawable: Drawable = AppCompatResources.getDrawable(ContextThemeWrapper(context, 2132018054), drawableRes)
            ?: AppCompatResources.getDrawable(context, drawableRes)
            ?: throw IllegalStateException("Drawable $drawableRes could not be loaded")
        // mutate() keeps the tint from leaking into other users of the same drawable state.
        // SRC_IN keeps the shape's alpha and replaces its color.
        val wrapped = drawable.mutate()
        wrapped.setTint(tint)
        wrapped.setTintMode(PorterDuff.Mode.SRC_IN)
        wrapped.alpha = 255
        var bitmapSize = (sizeDp * context.resources.displayMetrics.density).roundToInt()
        var iconSize = 1
        if (bitmapSize < 1) {
            bitmapSize = 1
        }
        val scaledIconSize = (iconSizeDp * context.resources.displayMetrics.density).roundToInt()
        if (scaledIconSize >= 1) {
            iconSize = scaledIconSize
        }
        val bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Centers the icon. For example, at density 2.625, 40dp is 105 px and 24dp is 63 px,
        // so the inset is 21 and the bounds are 21..84. Both sizes are at least 1 px. An icon
        // larger than the bitmap gets inset 0 and is clipped.
        var inset = (bitmapSize - iconSize) / 2
        if (inset < 0) {
            inset = 0
        }
        val end = iconSize + inset
        wrapped.setBounds(inset, inset, end, end)
        wrapped.draw(canvas)
        return bitmap
    }

    @JvmStatic
    fun createTintedIcon(wrapper: ContextWrapper, drawableRes: Int): Icon {
        // Tint -1 is opaque white as an ARGB int. The icon is 24dp inside a 40dp square.
        return Icon.createWithBitmap(createTintedBitmap(wrapper, drawableRes, -1, 40, 24))
    }
}
