// Stand-ins for the targets of DispatchTask ids 0-2 (library runnables merged in by R8, not
// identified among the served libraries): a presenter to refresh, a list to focus, a poller.
package app.cydevex.tasks

import android.widget.ListView

fun interface Presenter {
    fun refresh()
}

class ContainerHolder(@JvmField val container: ListView)

fun interface Pollable {
    fun poll()
}
