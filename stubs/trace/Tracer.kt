// Stand-ins for library internals that DispatchTask's library branches (ids 0-28, merged in by R8)
// reach and that no served library makes public; plain types with the members those branches use.
package trace

class TraceState

object Tracer {
    @JvmStatic val state: TraceState = TraceState()
    @JvmStatic fun start() = Unit
}
