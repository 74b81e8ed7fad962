/*
 * A singleton of loosely related helpers: caller-tagged logging, system property readers with
 * range checks, collection-to-array copying, coroutine launching and result wrapping, JSON
 * text-style parsing and display-scale snapping. Every typed property reader funnels through
 * getSystemPropertyLongInRange, which reads through getSystemProperty, so parse and range errors
 * all surface as IllegalStateException from one place. The log methods all prepend the caller
 * string from location and prefix the tag with "ONet:". transformResult and toResult form a pair:
 * a failure is stored as a TopologyBase and turned back into Result.failure from its cause. The
 * only shared state is instance, EMPTY_ARRAY and the SCALE_STEPS table used by snapScale.
 */
package app.debug

import android.graphics.Paint
import android.graphics.Typeface
import android.util.JsonReader
import android.util.Log
import android.view.View
import com.google.gson.internal.ObjectConstructor
import coroutines.ActiveCoroutine
import kotlinx.coroutines.CompletableJob
import coroutines.ContextCopier
import coroutines.ContextFolder
import coroutines.ContextRemover
import coroutines.CoroutineDefaults
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.Job as JobImpl
import coroutines.LazyCoroutine
import coroutines.PlatformUtils
import coroutines.ResultState
import coroutines.ThreadContextState
import coroutines.TopologyBase
import coroutines.TransformedResult
import dispatch.DispatchedContinuation
import dispatch.ScopeContext
import dispatch.SystemProps
import dispatch.ThreadContextUtils
import enums.Role
import functions.CoroutineBlock
import functions.Handler2
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.TreeMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import lottie.TextStyle
import parser.DbrDevice
import parser.JsonColorParser
import runtime.RuntimeSupport
import runtime.TextContext
import widget.ViewLifecycle

object AppUtils : ObjectConstructor<Any>, DbrDevice, ViewLifecycle {
    override fun onAttach(view: View?) {
    }

    override fun onDetach() {
    }


    /**
     * Each call returns a fresh, empty TreeMap, so constructed maps keep their keys sorted by
     * natural order.
     */
    override fun construct(): Any = TreeMap<Any, Any>()

    @JvmStatic
    fun getSystemProperty(key: String?): String? {
        val propsState = SystemProps.state
        // A SecurityException from the property lookup is swallowed, so a denied read looks the
        // same as an absent property.
        try {
            return System.getProperty(key)
        } catch (ignored: SecurityException) {
        }
        return null
    }

    @JvmStatic
    fun toArray(collection: MutableCollection<*>): Array<Any?> {
        val size = collection.size

        // The empty case returns the shared EMPTY_ARRAY instead of allocating; callers must not
        // expect a distinct array per call.
        if (size == 0) return EMPTY_ARRAY
        val iterator = collection.iterator()
        // The iterator is trusted over size: it may yield fewer or more elements than size
        // reported, so the loop below grows or trims the array to fit.
        if (!iterator.hasNext()) return EMPTY_ARRAY
        var result = arrayOfNulls<Any>(size)
        var i = 0
        while (true) {
            result[i++] = iterator.next()
            if (i >= result.size) {
                if (!iterator.hasNext()) {
                    return result
                }
                // Growth is about 1.5 times: at i = 4 the new size is (13 >>> 1) = 6. When i * 3 +
                // 1 overflows, the shift can give a value not above i, and the size is then pinned
                // near Int.MAX_VALUE, or OutOfMemoryError is thrown once i is already there.
                var newSize = (i * 3 + 1).ushr(1)
                if (newSize <= i) {
                    if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                result = result.copyOf(newSize)
            } else if (!iterator.hasNext()) {
                // The iterator ended early, so the array is trimmed to exactly the i elements
                // written.
                result = result.copyOf(i)
                return result
            }
        }
    }

    @JvmStatic
    fun copyToArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        var result = array

        val size = collection.size


        // For an empty collection the caller's array is returned, with slot 0 set to null when it
        // has one, marking where the contents end.
        if (size == 0) {
            if (array.size > 0) array[0] = null

            return array
        }

        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            if (array.size > 0) array[0] = null
            return array
        }
        // Only when the collection is larger than the given array is a new array made, with the
        // same component type so callers can cast it back to their element type.
        if (size > array.size) {
            @Suppress("UNCHECKED_CAST")
            result = java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
        }
        var i = 0
        while (true) {
            result[i++] = iterator.next()
            if (i >= result.size) {
                if (!iterator.hasNext())
                    return result

                var newSize = (i * 3 + 1).ushr(1)

                if (newSize <= i) {
                    if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }

                result = result.copyOf(newSize)
            } else if (!iterator.hasNext()) {
                // When the caller's array had spare room, the slot after the last element is
                // nulled and that same array is returned. Example: two elements into a size-5
                // array leave [a, b, null, old, old].
                if (result === array) {
                    array[i] = null
                    return array
                }

                // A newly allocated array that ended early is trimmed, so it is never returned
                // with trailing nulls.
                result = result.copyOf(i)

                return result
            }
        }
    }

    @JvmStatic
    @JvmName("transformResult")
    fun transformResult(state: Result<Any?>, onCancellation: Handler2?): Any? {
        // A success with no handler yields the bare value; with a handler the value is wrapped in
        // TransformedResult; a failure becomes TopologyBase holding the throwable, which toResult
        // later unwraps.
        val m: Throwable? = state.exceptionOrNull()

        return if (m == null) {
            if (onCancellation == null) {
                state.getOrNull()
            } else {
                TransformedResult(state.getOrNull(), onCancellation)
            }
        } else
            TopologyBase(m)
    }

    @JvmStatic
    fun logVerbose(
        tag: String?,
        msg: String?,
    ): Int {
        val caller = location
        // When location is null, string concatenation prepends the text "null" to the message.
        return Log.v("ONet:$tag", caller + msg)
    }

    @JvmStatic
    fun logWarn(tag: String?, msg: String?): Int {
        val caller = location
        return Log.w("ONet:$tag", caller + msg)
    }

    @JvmStatic
    fun logWarnThrowable(tag: String?, msg: String?, tr: Throwable?): Int {
        val caller = location
        return Log.w("ONet:$tag", caller + msg, tr)
    }


    @JvmStatic
    fun applyBoldTypeface(out: Paint?) {
        if (out == null) return
        // From SDK level 12 the medium sans-serif family with style 0 is set; below it, fake bold
        // rendering is used instead.
        if (PlatformUtils.sdkVersion() >= 12) {
            val tf: Typeface = Typeface.create("sans-serif-medium", 0)
            out.setTypeface(tf)
        } else {
            out.setFakeBoldText(true)
        }
    }

    @JvmStatic
    fun logDebug(tag: String?, msg: String?): Int {
        val caller = location
        return Log.d("ONet:$tag", caller + msg)
    }

    @JvmStatic
    fun logDebugTagged(tag: String?, id: String?, msg: String?): Int {
        val caller = location
        return Log.d("ONet:$tag", "[$id] $caller$msg")
    }

    @JvmStatic
    fun logDebugThrowable(msg: String?, tr: Throwable?): Int {
        val caller = location
        // The tag is fixed rather than taken from a parameter.
        return Log.d("ONet:a", caller + msg, tr)
    }

    @JvmStatic
    fun logDebugList(tag: String?, msg: List<*>?): Int {
        // A null list returns -1 and logs nothing; otherwise each element is logged as its own
        // line and 1 is returned. A null element throws through the non-null assertion.
        if (msg == null) return -1
        val caller = location
        for (i in msg.indices) {
            Log.d("ONet:$tag", caller + msg[i]!!.toString())
        }
        return 1
    }

    @JvmStatic
    fun logError(tag: String?, msg: String?): Int {
        val caller = location
        return Log.e("ONet:$tag", caller + msg)
    }

    @JvmStatic
    fun logErrorTagged(tag: String?, id: String?, msg: String?): Int {
        val caller = location
        return Log.e("ONet:$tag", "[$id] $caller$msg")
    }

    @JvmStatic
    fun logErrorThrowable(tag: String?, msg: String?, tr: Throwable?): Int {
        val caller = location
        // Unlike the other log methods, a "-" separates the caller location from the message.
        return Log.e("ONet:$tag", "$caller-$msg", tr)
    }

    @JvmStatic
    val location: String?
        get() {
            val stack = Thread.currentThread().stackTrace
            if (stack == null) return null
            // The range holds one value, so only the frame at index 5 is examined; if it is native
            // or belongs to Thread or AppUtils, the loop ends and null is returned instead of a
            // deeper frame.
            for (callStackIndex in 0..0) {
                val element = stack[callStackIndex + 5]
                if (element.isNativeMethod
                    || element.className == Thread::class.java.name
                    || element.className == AppUtils::class.java.name
                ) {
                    continue
                }
                // Formats as "(File.kt:123)", which the log methods place directly before the
                // message text.
                return """(${element.fileName}:${element.lineNumber})"""
            }
            return null
        }

    @JvmStatic
    fun logInfo(tag: String?, msg: String?): Int {
        val caller = location
        return Log.i("ONet:$tag", caller + msg)
    }

    @JvmStatic
    fun hasMainLooper(): Boolean {
        var available = false
        try {
            // The Looper class is looked up reflectively, so the result is false rather than an
            // error wherever that class or method is absent or the call fails.
            if (Class.forName("android.os.Looper").getDeclaredMethod("getMainLooper").invoke(null) != null) {
                available = true
            }
        } catch (ignored: ClassNotFoundException) {
        } catch (ignored: NoSuchMethodException) {
        } catch (ignored: IllegalAccessException) {
        } catch (ignored: InvocationTargetException) {
        }
        return available
    }

    fun applyTransform(textContext: TextContext, width: Float, rotation: Float) {
        throw NullPointerException()
    }

    @JvmStatic
    fun getSystemPropertyLongInRange(key: String, defaultValue: Long, min: Long, max: Long): Long {
        // An absent property returns defaultValue without any range check; only a present value
        // must parse and lie within min..max.
        var value = defaultValue

        val property = getSystemProperty(key)
        if (property != null) {
            // The radix is the constant 10, so this check always passes.
            if (10 !in IntRange(2, 36)) {
                throw IllegalArgumentException("radix " + 10 + " was not in valid range " + IntRange(2, 36))
            }
            // Decimal parse with overflow detection; null when the text is not a valid long
            val parsed: Long? = run parse@{
                val length = property.length
                if (length == 0) return@parse null
                val firstChar = property[0]
                var start = 1
                val isNegative: Boolean
                var limit = -Long.MAX_VALUE
                // A leading character below '0' can only be a sign; a lone sign or any other such
                // character makes the text invalid.
                if (firstChar < '0') {
                    if (length == 1) return@parse null
                    when (firstChar) {
                        '-' -> {
                            isNegative = true
                            limit = Long.MIN_VALUE
                        }
                        '+' -> isNegative = false
                        else -> return@parse null
                    }
                } else {
                    start = 0
                    isNegative = false
                }
                val limitForMaxRadix = -256204778801521550L
                var limitBeforeMul = limitForMaxRadix
                // Digits accumulate as a negative number so Long.MIN_VALUE, whose magnitude
                // exceeds Long.MAX_VALUE, can be parsed. Example: "-12" gives result -1, then -12,
                // kept negative; "+7" gives -7 and is negated to 7.
                var result = 0L
                for (i in start until length) {
                    val digit = Character.digit(property[i], 10)
                    if (digit < 0) return@parse null
                    // Before multiplying by 10 the running value is checked against a pre-multiply
                    // bound; the first time it is crossed the bound is tightened to limit / 10 and
                    // rechecked, and crossing it again means overflow.
                    if (result < limitBeforeMul) {
                        if (limitBeforeMul != limitForMaxRadix) return@parse null
                        limitBeforeMul = limit / 10
                        if (result < limitBeforeMul) return@parse null
                    }
                    result *= 10
                    // After the multiply, subtracting the digit must not pass limit, which is
                    // -Long.MAX_VALUE for unsigned or '+' input and Long.MIN_VALUE for '-' input.
                    if (result < limit + digit) return@parse null
                    result -= digit
                }
                if (isNegative) result else -result
            }
            if (parsed == null) {
                throw IllegalStateException(
                    "System property '" + key + "' has unrecognized value '" + property + "'"
                )
            }
            value = parsed

            // Both bounds are inclusive.
            if (value < min || value > max) {
                throw IllegalStateException(
                    "System property '" + key + "' should be in range "
                            + min + ".." + max + ", but is '" + value + "'"
                )
            }
        }
        return value
    }

    @Throws(IOException::class)
    override fun readTextStyle(reader: JsonReader, f: Float): TextStyle {
        reader.beginObject();
        var name: String? = null
        var name2: String? = null
        var size = 0.0
        // Defaults apply for any key missing from the object: justification 3, zero sizes and
        // colors, and "of" true.
        var justificationType = 3
        var numLines = 0
        var spacing = 0.0
        var lineHeight = 0.0
        var fillColor = 0;
        var strokeColor = 0
        var ofa = true
        var strokeWidth = 0.0
        while (reader.hasNext()) {
            val string = reader.nextName()
            when (string) {
                "s" -> size = reader.nextDouble()
                "f" -> name = reader.nextString()
                "t" -> name2 = reader.nextString()
                "j" -> {
                    val justifyCode: Int = reader.nextInt()
                    // A code outside 0 up to Role.ordinal(3) falls back to the default
                    // justification 3 instead of failing.
                    justificationType =
                        if (justifyCode <= Role.ordinal(3)
                            && justifyCode >= 0
                        ) Role.values(3)[justifyCode] else 3
                }

                "tr" -> numLines = reader.nextInt()
                "lh" -> lineHeight = reader.nextDouble()
                "ls" -> spacing = reader.nextDouble()
                "fc" -> fillColor = JsonColorParser.readColor(reader)
                "sc" -> strokeColor = JsonColorParser.readColor(reader)
                "sw" -> strokeWidth = reader.nextDouble()
                "of" -> ofa = reader.nextBoolean()
                else -> reader.skipValue()
            }
        }
        reader.endObject();
        // The "t" value is passed before the "f" value, and lineHeight before spacing, matching
        // the constructor's argument order rather than the parse order.
        return TextStyle(
            name2,
            name,
            size,
            justificationType,
            numLines,
            lineHeight,
            spacing,
            fillColor,
            strokeColor,
            strokeWidth,
            ofa
        )
    }

    @JvmStatic
    fun getSystemPropertyBoolean(key: String?, defaultValue: Boolean): Boolean {
        val property = getSystemProperty(key)
        // String.toBoolean is true only for "true" in any letter case; any other present value
        // yields false, not the default.
        return property?.toBoolean() ?: defaultValue
    }

    @JvmStatic
    fun getSystemPropertyInt(
        key: String,
        defaultValue: Int,
        min: Int,
        max: Int,
        constraints: Int
    ): Int {
        // Bit 4 of constraints raises the lower bound to 1 and bit 8 lifts the upper bound to
        // Int.MAX_VALUE. Example: constraints 12 checks the range 1..Int.MAX_VALUE whatever min
        // and max were; with bit 8 clear the bound is max, so a checked value fits an Int.
        return getSystemPropertyLongInRange(
            key, defaultValue.toLong(),
            if (constraints and 4 != 0) 1L else min.toLong(),
            if (constraints and 8 != 0) Int.MAX_VALUE.toLong() else max.toLong()
        ).toInt()
    }

    @JvmStatic
    fun getPositiveSystemPropertyLong(key: String, defaultValue: Long): Long {
        return getSystemPropertyLongInRange(key, defaultValue, 1L, Long.MAX_VALUE)
    }



    /**
     * A Job is added only when the context has none, so a caller's own Job keeps its parent link
     * and cancellation.
     */
    @JvmStatic
    fun createScope(context: CoroutineContext): CoroutineScope = ScopeContext(
        if (context[Job.Key] != null) context else context + RuntimeSupport.newJob()
    )

    @JvmStatic
    fun createRootScope(): CompletableJob {
        // A Job created with no parent, so it is cancelled only through itself.
        return JobImpl(null)
    }

    // Bit 0 of defaults replaces the context with an empty one; the start is always the default one
    @JvmStatic
    fun launchCoroutine(
        coroutineScope: CoroutineScope,
        context: CoroutineContext?,
        callable: CoroutineBlock,
        defaults: Int,
    ): Job {
        // Java callers pass a null context with bit 0 set.
        var newContext = context ?: EmptyCoroutineContext
        if (defaults and 1 != 0) {
            newContext = EmptyCoroutineContext
        }
        val coroutineStart = CoroutineStart.DEFAULT
        val oldContext = coroutineScope.coroutineContext
        // Each context is folded with ContextFolder into one flag; when both flags are false the
        // contexts are simply added, with the new context's elements replacing same-keyed old
        // ones.
        val oldHasCopyable: Boolean = oldContext.fold(false, ContextFolder)
        val newHasCopyable: Boolean = newContext.fold(false, ContextFolder)

        var combined: CoroutineContext
        if (!oldHasCopyable && !newHasCopyable) {
            combined = oldContext + newContext
        } else {
            val leftover = Ref.ObjectRef<CoroutineContext>()
            leftover.element = newContext
            // Otherwise the old context is folded through ContextRemover, which can take matching
            // elements out of leftover, and the new context's remaining elements are folded
            // through ContextCopier only when its own flag was set.
            val folded = oldContext.fold(EmptyCoroutineContext as CoroutineContext, ContextRemover(leftover, true))
            if (newHasCopyable) {
                leftover.element = leftover.element.fold(EmptyCoroutineContext as CoroutineContext, ContextCopier)
            }
            combined = folded + leftover.element
        }
        val defaultDispatcher = CoroutineDefaults.DefaultDispatcher
        // A dispatcher is appended only when the merged context has no ContinuationInterceptor, so
        // an explicit dispatcher from either context wins.
        if (combined !== defaultDispatcher && combined[ContinuationInterceptor] == null) {
            combined = combined + defaultDispatcher
        }

        // The start mode is fixed at DEFAULT, which is not lazy, so an ActiveCoroutine is always
        // built here and started at once by the invoke below.
        val coroutine: ActiveCoroutine = if (coroutineStart.isLazy)
            LazyCoroutine(combined, callable)
        else
            ActiveCoroutine(combined, true)
        coroutineStart.invoke(callable, coroutine, coroutine)
        return coroutine

    }

    @JvmStatic
    @JvmName("toResult")
    fun toResult(state: Any?): Result<Any?> =
        if (state is TopologyBase) Result.failure(state.cause) else Result.success(state)

    @JvmStatic
    fun dispatchResume(dispatch: ResultState, actionTarget: Continuation<Any?>, canRetry: Boolean) {
        val state = dispatch.state()
        val exception = dispatch.exceptionOf(state)
        val result: Result<Any?> =
            if (exception != null) Result.failure(exception) else Result.success(dispatch.valueOf(state))
        // With canRetry the target must be a DispatchedContinuation; its inner continuation is
        // resumed under its own thread context instead of being dispatched again.
        if (canRetry) {
            @Suppress("UNCHECKED_CAST")
            val dispatcher = actionTarget as DispatchedContinuation<Any?>
            val continuation = dispatcher.continuation
            val countOrElement = dispatcher.countOrElement
            val context = continuation.context
            val oldValue = ThreadContextUtils.updateThreadContext(context, countOrElement)
            val undispatchedCompletion: ThreadContextState? =
                if (oldValue !== ThreadContextUtils.UNDEFINED) PlatformUtils.updatePerThread(continuation, context, oldValue) else null
            try {
                dispatcher.continuation.resumeWith(result)
            } finally {
                // Restoring in finally keeps the thread's context correct even when the resumed
                // code throws.
                ThreadContextUtils.restoreThreadContext(context, oldValue)
            }
        } else {
            actionTarget.resumeWith(result)
        }
    }

    @JvmStatic
    fun snapScaleCoarse(value: Float, scale: Float): Float {
        // A scale at or below 1 returns the value unchanged; above it, the value divided by scale
        // is rounded and multiplied by 1.15. Example: value 10, scale 2 gives round(5) = 5, so
        // 5.75.
        val snapFactor = Math.round(value / scale).toFloat()
        if (scale <= 1.0f) {
            return value
        }
        if (scale < 1.65f) {
            return snapFactor * 1.15f
        }
        return snapFactor * 1.15f
    }

    @JvmStatic
    fun isModeOneOrTwo(tunerClutterBitmask: Int): Boolean =
        tunerClutterBitmask == 1 || tunerClutterBitmask == 2


    @JvmField
    var instance: AppUtils? = null
    const val NO_FLAGS = 0
    @JvmField
    val SCALE_STEPS = floatArrayOf(0.9f, 1.0f, 1.1f, 1.25f, 1.45f, 1.65f)
    @JvmField
    val EMPTY_ARRAY = arrayOf<Any?>()
    @JvmStatic
    fun snapScale(united: Float, scalePart: Float, roundMode: Int): Float {
        // Modes below 2 leave the value untouched and modes above 6 act as 6. Modes 2 and 3 pick a
        // step from fixed thresholds; modes 4, 5 and 6 cap scalePart at 1.25, 1.45 and 1.65.
        if (roundMode < 2)
            return united
        val mode = if (roundMode > 6) 6 else roundMode
        val coarse = when (mode){
            3 -> when {
                scalePart < 1.1f ->
                    1f
                scalePart < 1.45f ->
                    1.1f
                else ->
                    1.25f
            }

            2 -> when {
                scalePart < 1.1f ->
                    1f
                else -> 1.1f
            }
            else -> {
                val index: Int = mode - 1
                if (scalePart > SCALE_STEPS[index])
                    SCALE_STEPS[index]
                else scalePart
            }
        }
        // The step is scaled by the rounded ratio. Example: united 30, scalePart 1.5, mode 3 gives
        // step 1.25 times round(20), so 25; mode 5 caps the step at 1.45, giving 29.
        val snapFactor = Math.round(united / scalePart).toFloat()
        return coarse * snapFactor
    }
}
