// Stand-in for kotlin.random's AbstractPlatformRandom (internal to the standard library): a Kotlin
// Random whose numbers come from the java.util.Random that a() gives (app.util2.RandomProvider, the
// stdlib's FallbackThreadLocalRandom merged in by R8).
package o5

abstract class a_2 : kotlin.random.Random() {
    abstract fun a(): java.util.Random

    override fun nextBits(bitCount: Int): Int = a().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
    override fun nextInt(): Int = a().nextInt()
    override fun nextInt(until: Int): Int = a().nextInt(until)
    override fun nextLong(): Long = a().nextLong()
    override fun nextBoolean(): Boolean = a().nextBoolean()
    override fun nextDouble(): Double = a().nextDouble()
    override fun nextFloat(): Float = a().nextFloat()
    override fun nextBytes(array: ByteArray): ByteArray = array.also { a().nextBytes(it) }
}
