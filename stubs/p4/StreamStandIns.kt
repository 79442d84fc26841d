// Stand-ins for Firestore's remote stream and store internals (Firestore is not served) that
// app.runner.TaskRunner (kinds 1-3, 6) logs and drives.
package p4

import M4.l0

object g_2 {
    /** Header names worth logging. */
    @JvmField val d: Set<String> = setOf("date", "x-google-backends", "x-google-netmon-label", "x-google-service", "x-google-gfe-request-trace")
}

enum class s_2 { Initial, Starting, Open, Healthy, Error, Backoff }

abstract class b_2 {
    abstract fun d(): Boolean
    abstract fun a(state: s_2, status: l0)
}

enum class f_2 { REACHABLE, UNREACHABLE }

abstract class r_2(@JvmField val e: Access, @JvmField val f: Boolean) {
    class Access(@JvmField val a: Int?)
    abstract fun d()
}

abstract class a_2 : Runnable
