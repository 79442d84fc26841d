// Stand-in for the R8-merged kotlinx flow collector that CydevexAdapter kinds 0 and 5 wrap around their downstream (its operator, kind 1 or 2, is not known): it passes each value on.
package app.cydevex.mode

import kotlinx.coroutines.flow.FlowCollector

internal class ForwardingCollector(private val downstream: FlowCollector<Any?>, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = downstream.emit(value)
}
