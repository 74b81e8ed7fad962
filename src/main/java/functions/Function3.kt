package functions

/**
 * A function that takes three arguments.
 *
 * @param P1 type of the first argument
 * @param P2 type of the second argument
 * @param P3 type of the third argument
 * @param R type of the return value
 */
interface Function3<in P1, in P2, in P3, out R> : Function<R>
