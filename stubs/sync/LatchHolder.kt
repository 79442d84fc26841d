// Stand-in for a library object that holds a CountDownLatch; its library (merged in by R8 as
// app.process.DeferredAction 2, which waits on the latch) is not identified among the served ones.
package sync

import java.util.concurrent.CountDownLatch

class LatchHolder(@JvmField val latch: CountDownLatch = CountDownLatch(1))
