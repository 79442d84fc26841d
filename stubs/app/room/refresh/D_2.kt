// Stand-in for kotlinx.coroutines' internal job-state helpers that startUndispatchedOrReturn reads:
// the "completing, waiting for children" marker and the unboxing of a finished state.
package app.room.refresh

object D_2 {
    @JvmField
    val e: Any = Any()

    /** A finished state as its value: a boxed incomplete state is unwrapped, anything else is itself. */
    @JvmStatic
    fun y(state: Any?): Any? = state
}
