// Stand-ins for androidx.credentials' Play-services bridge internals (restricted in the library)
// that SwitchableAction 3, 4 and 6 (its executor hand-offs, merged in by R8) pass on.
package app.tasks

fun interface ResultCallback {
    fun onResult()
}

class Result(@JvmField val value: Any?)
