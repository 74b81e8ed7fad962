package enums

/** An enum kept as ints: its values are 1..size, and a value's ordinal is value - 1. */
object Role {
    @JvmStatic
    fun ordinal(value: Int): Int = value - 1

    @JvmStatic
    fun values(size: Int): IntArray = IntArray(size) { it + 1 }

    /** Orders two values by their ordinals: negative, zero or positive. */
    @JvmStatic
    fun compare(value: Int, other: Int): Int = ordinal(value).compareTo(ordinal(other))

    @JvmStatic
    fun isSame(value: Int, other: Int): Boolean = value == other
}
