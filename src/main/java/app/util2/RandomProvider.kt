/*
 * Supplies a per-thread Random, created lazily on each thread's first call.
 */
package app.util2

import java.util.Random

class RandomProvider : o5.a_2() {
    val randomHolder = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
    override fun a(): Random = randomHolder.get() as Random
}
