// Stand-in for androidx.core's TypefaceCompat implementation holder (private there).
package app.typeface

import android.content.Context
import android.graphics.Typeface
import app.emoji.FontInfo

object TypefaceLoader {
    @JvmField val impl = Impl()

    class Impl {
        fun createFromFontInfo(context: Context, fonts: Array<FontInfo>, style: Int): Typeface? {
            // Ignores style and uses only the first font, unlike TypefaceCompat, which weighs
            // every font against the requested style.
            val descriptor = context.contentResolver.openFileDescriptor(fonts.first().uri, "r") ?: return null
            return descriptor.use { Typeface.Builder(it.fileDescriptor).build() }
        }
    }
}
