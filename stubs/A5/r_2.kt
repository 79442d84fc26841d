// Stand-in for kotlinx.coroutines' ScopeCoroutine, whose completion entry (makeCompletingOnce) the
// library keeps internal; util.CydevexHelpers.startUndispatchedOrReturn (coroutines code merged in by
// R8) hands a block's result to it.
package A5

abstract class r_2<T> {
    /** Completes the coroutine with [state]; returns the final state, or D_2.e while children run. */
    abstract fun C(state: Any?): Any?
}
