package main.dispatch

import e8.b0_2
import e8.y0_2

/**
 * Declares no members of its own and only joins the two supertypes.
 */
abstract class AbstractDispatcher : y0_2(), b0_2
