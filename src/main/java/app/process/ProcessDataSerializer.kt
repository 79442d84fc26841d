/*
 * Encodes and decodes ProcessData for kotlinx.serialization as a two-field structure, with pid at
 * index 0 and uuid at index 1. The descriptor, childSerializers and both directions use these same
 * indexes, so changing the order in one place means changing it in all of them.
 */
package app.process

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element

@OptIn(InternalSerializationApi::class)
object ProcessDataSerializer : GeneratedSerializer<ProcessData> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.google.firebase.sessions.ProcessData") {
            element<Int>("pid")
            element<String>("uuid")
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(Int.serializer(), String.serializer())
    }

    override fun deserialize(decoder: Decoder): ProcessData {
        var pid = 0
        // Each decoded field sets a bit: 1 for pid and 2 for uuid.
        var bitField0 = 0
        var uuid: String? = null
        decoder.beginStructure(descriptor).run {
            var shouldDecode = true
            while (shouldDecode) {
                // Fields are read in whatever order the decoder yields indexes, until DECODE_DONE.
                // A repeated index overwrites the earlier value.
                when (val i = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> {
                        shouldDecode = false
                    }
                    0 -> {
                        pid = decodeIntElement(descriptor, i)
                        bitField0 = bitField0 or 1
                    }
                    1 -> {
                        uuid = decodeStringElement(descriptor, i)
                        bitField0 = bitField0 or 2
                    }

                    else -> throw SerializationException("An unknown field for index $i")
                }
            }
            endStructure(descriptor)
        }
        // A missing pid decodes as 0, while a missing uuid throws. So input with only pid fails,
        // and input with only uuid gives pid 0.
        return ProcessData(pid, uuid ?: throw SerializationException("Field 'uuid' is required, but it was missing"))
    }

    override fun serialize(encoder: Encoder, value: ProcessData) {
        val encoder = encoder.beginStructure(descriptor)
        encoder.encodeIntElement(descriptor, 0, value.pid)
        encoder.encodeStringElement(descriptor, 1, value.uuid)
        encoder.endStructure(descriptor)
    }
}
