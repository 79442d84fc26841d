package app.util2

import com.google.android.gms.common.api.internal.A_2

import java.util.Random

class RandomProvider : o5.a_2() {
    val randomHolder = A_2(9)
    /**
     * Casts whatever the holder returns, so a non-Random value throws ClassCastException.
     */
    override fun a(): Random = randomHolder.get() as Random
}
