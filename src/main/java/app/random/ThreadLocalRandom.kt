/*
 * Serves each call from whatever generator its RandomStorage returns.
 */
package app.random

import java.util.Random

class ThreadLocalRandom : DelegatingRandom() {
    val storage: RandomStorage = RandomStorage()

    override fun getRandom(): Random {
        return storage.get()
    }
}
