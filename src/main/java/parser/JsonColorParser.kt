package parser

import android.graphics.Color
import android.util.JsonReader

object JsonColorParser {
    /** Reads an [r, g, b(, a)] array of 0..1 values as an opaque colour. */
    @JvmStatic
    fun readColor(reader: JsonReader): Int {
        reader.beginArray()
        val r = (reader.nextDouble() * 255).toInt()
        val g = (reader.nextDouble() * 255).toInt()
        val b = (reader.nextDouble() * 255).toInt()
        while (reader.hasNext()) reader.skipValue()
        reader.endArray()
        return Color.argb(255, r, g, b)
    }
}
