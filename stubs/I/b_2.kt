// Stand-in for a library callback of unknown origin that app.support.ActionRunnable (kind 1) calls with an int.
package I

fun interface b_2 {
    fun h(value: Int)
}
