// Stand-in for the static one-element list helper that Firestore's filter matching calls (R8 static holder K1.C_2).
package K1

object C_2 {
    @JvmStatic
    fun s(element: Any?): List<Any?> = listOf(element)
}
