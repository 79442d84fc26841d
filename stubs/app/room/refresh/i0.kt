// Stand-in for a kotlinx.coroutines internal (not public) whose bound (Throwable) -> Unit member app.changelog.DispatchFunction's last kind calls.
package app.room.refresh

fun interface i0 {
    fun k(cause: Throwable)
}
