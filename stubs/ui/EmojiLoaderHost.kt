// Stand-in for emoji2's package-private EmojiCompatInitializer.BackgroundDefaultLoader: it holds the
// application context that the background metadata load uses.
package ui

import android.content.Context

class EmojiLoaderHost(context: Context) {
    @JvmField val context: Context = context.applicationContext
}
