package app.applist

import android.graphics.drawable.Drawable
import android.util.LruCache

/** App icons of the picker rows, by package name, kept while the app runs. */
object AppIconCache {
    val cache = LruCache<String, Drawable>(200)
}
