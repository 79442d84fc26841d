// The shrunk name of emoji2's public EmojiCompat.MetadataRepoLoaderCallback.
package loading

typealias LoaderCallback = androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback
