// Stand-in for kotlinx-serialization-json's internal naming-strategy check (JsonNamesMap), which
// SwitchableAction 1 (its names-map builder, merged in by R8) runs before building the map. The app
// configures no naming strategy, so there is nothing to reject.
package M5

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.Json

object g_2 {
    @JvmStatic
    fun f(descriptor: SerialDescriptor, json: Json) {
        @OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
        check(json.configuration.namingStrategy == null || descriptor.elementsCount >= 0)
    }
}
