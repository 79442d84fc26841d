// Stand-in for AppCompatDelegate.SerialExecutor (package-private in appcompat), whose runnables
// TaskDispatcher 10 and 27 (merged in by R8) run: tasks run one after another on the executor.
package app.cydevex.util

import java.util.ArrayDeque
import java.util.concurrent.Executor

class AppLocaleStore(private val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(command: Runnable) {
        tasks.add(Runnable {
            try {
                command.run()
            } finally {
                scheduleNext()
            }
        })
        if (active == null) scheduleNext()
    }

    @Synchronized
    fun scheduleNext() {
        active = tasks.poll()
        active?.let { executor.execute(it) }
    }
}
