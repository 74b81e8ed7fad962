package app.debug

// Top-level forms of the AppUtils loggers, imported by Kotlin files as app.debug.logDebug and so on.

fun logDebug(tag: String?, msg: String?): Int = AppUtils.logDebug(tag, msg)

fun logError(tag: String?, msg: String?): Int = AppUtils.logError(tag, msg)

fun logErrorThrowable(tag: String?, msg: String?, tr: Throwable?): Int = AppUtils.logErrorThrowable(tag, msg, tr)

fun logWarning(tag: String?, msg: String?): Int = AppUtils.logWarn(tag, msg)
