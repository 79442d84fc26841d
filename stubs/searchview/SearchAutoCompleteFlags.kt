// appcompat keeps SearchView.SearchAutoComplete's "show the soft input when possible" flag in a
// private field (mHasPendingShowSoftInputRequest); the shrunk code reads and clears it as `f`.
// This extension reaches that field, so the runnable does what appcompat's own one does.
package searchview

import androidx.appcompat.widget.SearchView

private val pendingFlag by lazy {
    SearchView.SearchAutoComplete::class.java
        .getDeclaredField("mHasPendingShowSoftInputRequest")
        .apply { isAccessible = true }
}

var SearchView.SearchAutoComplete.f: Boolean
    get() = pendingFlag.getBoolean(this)
    set(value) = pendingFlag.setBoolean(this, value)
