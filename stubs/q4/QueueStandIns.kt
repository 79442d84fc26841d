// Stand-ins for Firestore's async-queue helpers (Firestore is not served): a completion signal with
// its semaphore, a backoff with its last attempt time, and a rate limiter's permits.
package q4

import java.util.concurrent.Semaphore

open class i

class h_2(@JvmField val a: Semaphore) : i()

class p_2 {
    @JvmField var g = 0L
}

class s_2(@JvmField val b: Semaphore)
