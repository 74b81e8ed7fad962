package parser

import android.util.JsonReader
import lottie.TextStyle

/** Reads a text style out of JSON at a scale. */
interface DbrDevice {
    fun readTextStyle(reader: JsonReader, f: Float): TextStyle
}
