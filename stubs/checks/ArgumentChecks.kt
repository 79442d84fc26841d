// Stand-in for Play services' Preconditions.checkNotNull as helpers.CydevexHelpers.createClient calls it.
package checks

object ArgumentChecks {
    @JvmStatic
    fun verify(value: Any?) {
        if (value == null) throw NullPointerException("null reference")
    }
}
