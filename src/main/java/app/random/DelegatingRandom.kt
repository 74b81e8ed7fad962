/*
 * Adapts java.util.Random to the Kotlin Random API; every override asks getRandom() for a
 * generator on each call, so subclasses choose which instance serves it.
 */
package app.random

import java.util.Random
import kotlin.random.Random as RandomBase

abstract class DelegatingRandom : RandomBase() {
    abstract fun getRandom(): Random

    override fun nextInt(): Int {
        return getRandom().nextInt()
    }

    override fun nextInt(i: Int): Int {
        return getRandom().nextInt(i)
    }

    // Keeps the top i bits of a random int; the mask makes the result 0 when i is 0.
    override fun nextBits(i: Int): Int {
        // Example: i = 8 shifts right by 24, giving 0..255; for i = 0 the shift count 32 wraps to
        // 0, which is why the mask is needed.
        return getRandom().nextInt() ushr (32 - i) and ((0 - i) shr 31)
    }

    override fun nextBoolean(): Boolean {
        return getRandom().nextBoolean()
    }

    override fun nextBytes(array: ByteArray): ByteArray {
        getRandom().nextBytes(array)
        return array
    }

    override fun nextDouble(): Double {
        return getRandom().nextDouble()
    }

    override fun nextFloat(): Float {
        return getRandom().nextFloat()
    }

    override fun nextLong(): Long {
        return getRandom().nextLong()
    }
}
