// Stand-in for Firestore's AsyncQueue (Firestore is not served): its thread check.
package app.queue

class TaskQueue(private val thread: Thread = Thread.currentThread()) {
    fun checkThread() = check(Thread.currentThread() == thread) { "Not on the queue's thread" }
}
