package runtime

/**
 * Renders lambdas for toString (Lambda and app.coroutine.LambdaSuspendFunction).
 */
object Reflection {
    @JvmField
    val factory = Factory()

    class Factory {
        /**
         * The lambda's first generic interface, e.g. "Function1<String, Unit>", without the
         * kotlin.jvm.functions. prefix.
         */
        fun renderLambdaToString(lambda: FunctionBase<*>): String {
            val result = lambda.javaClass.genericInterfaces[0].toString()
            return if (result.startsWith(KOTLIN_JVM_FUNCTIONS)) result.substring(KOTLIN_JVM_FUNCTIONS.length) else result
        }
    }

    private const val KOTLIN_JVM_FUNCTIONS = "kotlin.jvm.functions."
}
