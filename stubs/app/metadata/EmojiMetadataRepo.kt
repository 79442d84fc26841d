// Stand-in for emoji2's MetadataRepo (its constructor is private in the library).
package app.metadata

import android.graphics.Typeface

class EmojiMetadataRepo(@JvmField val typeface: Typeface, @JvmField val metadata: Any?)
