package lottie

/** The style of an animated text layer, as read from its JSON. */
class TextStyle(
    @JvmField val text: String?,
    @JvmField val fontName: String?,
    @JvmField val size: Double,
    @JvmField val justification: Int,
    @JvmField val tracking: Int,
    @JvmField val lineHeight: Double,
    @JvmField val baselineShift: Double,
    @JvmField val color: Int,
    @JvmField val strokeColor: Int,
    @JvmField val strokeWidth: Double,
    @JvmField val strokeOverFill: Boolean,
)
