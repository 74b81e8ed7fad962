package runtime

/** The text being laid out by a transform. */
class TextContext
