// Stand-in for emoji2's MetadataListReader (package-private in the library).
package app.fontmeta

import java.nio.ByteBuffer

object MetadataParser {
    @JvmStatic fun parse(buffer: ByteBuffer): Any = buffer.duplicate()
}
