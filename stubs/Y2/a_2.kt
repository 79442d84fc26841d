// Stand-in for the single-method library callback (b) that R8 merged into app.account.CallbackDispatcher with Material's end-icon refresh.
package Y2

fun interface a_2 {
    fun b()
}
