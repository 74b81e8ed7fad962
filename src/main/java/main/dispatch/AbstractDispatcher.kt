/*
 * Base type for main-thread coroutine dispatchers that also support delays.
 */
package main.dispatch

import kotlinx.coroutines.Delay
import kotlinx.coroutines.MainCoroutineDispatcher

abstract class AbstractDispatcher : MainCoroutineDispatcher(), Delay
