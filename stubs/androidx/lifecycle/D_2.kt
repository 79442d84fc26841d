// Stand-in for LiveData's post-value state (package-private in androidx.lifecycle), which
// DispatchTask id 23 (LiveData's post runnable, merged in by R8) swaps: the lock, the pending value
// and the "not set" marker, then the value is set.
package androidx.lifecycle

class D_2(private val onValue: (Any?) -> Unit) {
    @JvmField val a = Any()
    @JvmField var f: Any? = k

    fun i(value: Any?) = onValue(value)

    companion object {
        @JvmField val k = Any()
    }
}
