// Stand-ins for emoji2's non-public loader internals (EmojiCompatInitializer.BackgroundDefaultLoader,
// FontRequestEmojiCompatConfig.FontRequestMetadataLoader and the callback that forwards its result),
// which app/dispatch/BackgroundTask's last branch reaches. The public parts are the real library:
// EmojiCompat.MetadataRepoLoader / MetadataRepoLoaderCallback and DefaultEmojiCompatConfig.
package emoji

import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import androidx.emoji2.text.MetadataRepo
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

typealias MetadataLoader = EmojiCompat.MetadataRepoLoader

class FontMetadataLoader(@JvmField val config: FontRequestEmojiCompatConfig) : EmojiCompat.MetadataRepoLoader {
    @JvmField val lock = Any()
    @JvmField var executor: Executor? = null

    /** The font fetch itself is internal to emoji2 and can't be started from outside it. */
    override fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {
        throw UnsupportedOperationException("emoji2 font metadata loading is not reachable from the app")
    }
}

class LoadCallbackForwarder(
    private val callback: EmojiCompat.MetadataRepoLoaderCallback,
    private val executor: ThreadPoolExecutor,
) : EmojiCompat.MetadataRepoLoaderCallback() {
    override fun onLoaded(metadataRepo: MetadataRepo) {
        try {
            callback.onLoaded(metadataRepo)
        } finally {
            executor.shutdown()
        }
    }

    override fun onFailed(throwable: Throwable?) {
        try {
            callback.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}
