// Stand-in for a Firestore write stream's holder (Firestore is not served): its queue with the
// last stream token and the send step, as app.runner.TaskRunner (kind 0) drives them.
package app.runner

class f_2(@JvmField val c: Queue) {
    abstract class Queue {
        @JvmField var f: com.google.protobuf.k_2? = null
        abstract fun P()
    }
}
