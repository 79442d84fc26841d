// Stand-in for Firestore's local-store start-up steps (Firestore is not served): start the index
// manager (0) or the mutation queue (1).
package local

import core.LocalStore

class StartupTask(private val store: LocalStore, private val step: Int) : Runnable {
    override fun run() = store.start(step)
}
