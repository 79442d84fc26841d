// Stand-in for Play services' dynamite loader thread (internal to play-services-basement), which
// support.CydevexHelpers (Dynamite loader code merged in by R8) starts to hold a class loader: a
// thread that waits until it is interrupted.
package app.cydevex.support

class DynamiteLoaderThread(group: ThreadGroup, name: String) : Thread(group, name) {
    override fun run() {
        val lock = Object()
        synchronized(lock) {
            try {
                while (true) lock.wait()
            } catch (_: InterruptedException) {
            }
        }
    }
}
