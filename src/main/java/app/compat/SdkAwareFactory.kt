package app.compat

import kotlin.random.Random as RandomBase
import app.random.ThreadLocalRandom
import app.throwables.android.AndroidThrowableSuppressor
import random.ModernRandom

open class SdkAwareFactory : AndroidThrowableSuppressor() {
    override fun createReporter(): RandomBase {
        val sdkInt = SdkVersion.sdkInt
        // Levels below 34 get ThreadLocalRandom; a null level (unreadable) falls through to
        // ModernRandom, as do levels 34 and up.
        return if (sdkInt != null && sdkInt < 34) ThreadLocalRandom() else ModernRandom()
    }

    // SDK level read by reflection; null when it cannot be read or is not positive
    object SdkVersion {
        val sdkInt: Int? = runCatching {
            val clsVer = Class.forName("android.os.Build\$VERSION")
            val fld = clsVer.getField("SDK_INT")
            fld.get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
    }
}
