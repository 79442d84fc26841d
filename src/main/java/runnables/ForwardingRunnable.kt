package runnables

/**
 * Runs a function as a Runnable, so it can be posted to a Handler. kind names the call site.
 */
class ForwardingRunnable(private val action: () -> Any?, private val kind: Int) : Runnable {
    override fun run() {
        action()
    }
}
