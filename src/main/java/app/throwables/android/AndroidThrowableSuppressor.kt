/*
 * Chooses how to attach a suppressed exception from the Android SDK level, which it reads
 * reflectively from Build.VERSION.SDK_INT. Level 19 and up, or an unknown level, call
 * Throwable.addSuppressed directly.
 */
package app.throwables.android

import app.throwables.ThrowableSuppressor

open class AndroidThrowableSuppressor : ThrowableSuppressor() {

    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        val sdkInt = AndroidSdkVersion.sdkInt
        // For example, sdkInt 18 falls back to the reflective lookup in super, while null from a
        // failed lookup calls directly.
        if (sdkInt == null || sdkInt >= 19) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    object AndroidSdkVersion {
        /**
         * The Android SDK level, or `null` if the Android SDK level is unknown.
         */
        @JvmField
        val sdkInt: Int?

        init {
            val version = try {
                Class.forName("android.os.Build${'$'}VERSION")
                        .getField("SDK_INT")
                        .get(null) as? Int
            } catch (e: Throwable) {
                null
            }
            // A zero or negative reading counts as unknown, the same as a failed lookup.
            sdkInt = if (version != null && version > 0) version else null
        }
    }

}
