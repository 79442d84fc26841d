// Stand-in for kotlinx.coroutines' internal CompletedExceptionally: a failure kept as a coroutine state.
package v5

class v_2(@JvmField val a: Throwable, handled: Boolean)
