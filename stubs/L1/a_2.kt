// Stand-in for Firestore's Assert (Firestore is not served).
package L1

object a_2 {
    @JvmStatic
    fun v(condition: Boolean, message: String, vararg args: Any?) = check(condition) { if (args.isEmpty()) message else message.format(*args) }
}
