// Stand-in for Firebase Sessions' session-configs value (the SDK is not served): only the default
// instance that AppViewHolder's DataStore corruption handler returns.
package E4

class k_2 {
    companion object {
        @JvmField
        val b = k_2()
    }
}
