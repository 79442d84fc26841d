// Stand-in for the host of ComponentActivity's back-press fallback (private in androidx.activity),
// which DispatchTask id 24 runs: pending back presses are handed on.
package fragment

class FragmentHelper(private val onFlush: Runnable) {
    companion object {
        @JvmStatic
        fun flushPending(helper: FragmentHelper) = helper.onFlush.run()
    }
}
