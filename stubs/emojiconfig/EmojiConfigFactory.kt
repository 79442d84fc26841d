// Stand-in for emoji2's DefaultEmojiCompatConfig as the shrunk code reaches it, with the config's
// metadata loader (a package-private field in emoji2) exposed. Finding the font provider is the
// real library's DefaultEmojiCompatConfig.create.
package emojiconfig

import android.content.Context
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import emoji.FontMetadataLoader

class EmojiConfigLocator(@JvmField val config: FontRequestEmojiCompatConfig) {
    @JvmField val metadataLoader: Any = FontMetadataLoader(config)
}

object EmojiConfigFactory {
    @JvmStatic
    fun create(context: Context): EmojiConfigLocator? =
        DefaultEmojiCompatConfig.create(context)?.let { EmojiConfigLocator(it) }
}
