// Stand-in for an R8 outline that compares a value with a constant (used by TaskRunner kind 3).
package w

object e_2 {
    @JvmStatic
    fun a(value: Any?, constant: Int): Boolean = value == constant
}
