// Stand-in for emoji2's FontRequestMetadataLoader internals (private in the library) whose
// load body R8 merged into app.task2.TaskRunnable (kind 4).
package app.emoji

import android.content.Context
import android.net.Uri

class FontInfo(@JvmField val uri: Uri, @JvmField val resultCode: Int)

abstract class FontMetadataLoader(@JvmField val context: Context) {
    interface Callback {
        fun onLoaded(repo: Any?)
        fun onFailed(error: Throwable)
    }

    @JvmField val lock = Any()
    @JvmField var callback: Callback? = null

    abstract fun fetchFontInfo(): FontInfo
    fun cleanUp() { callback = null }
}
