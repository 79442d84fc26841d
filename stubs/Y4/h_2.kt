// Stand-in for kotlin.Result.exceptionOrNull-impl (not callable from Kotlin source): the throwable of a failed Result, else null.
package Y4

object h_2 {
    @JvmStatic
    fun a(result: Any?): Throwable? = (result as? Result<*>)?.exceptionOrNull()
}
