package random

import app.random.DelegatingRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Draws from the platform's java.util.concurrent.ThreadLocalRandom of the calling thread.
 */
class ModernRandom : DelegatingRandom() {
    override fun getRandom(): Random = ThreadLocalRandom.current()
}
