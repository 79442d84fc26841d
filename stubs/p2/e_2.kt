// Stand-in for kotlin.ResultKt.createFailure (internal to the Kotlin standard library): a failed Result for the throwable.
package p2

object e_2 {
    @JvmStatic
    fun n(error: Throwable): Any = Result.failure<Any?>(error)
}
