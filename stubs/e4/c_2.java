// Stand-in for the vendor animation library (com.oplus.anim, "EffectiveAnimation", a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. The keyframe parser.
package e4;

import android.util.JsonReader;

import java.io.IOException;

public final class c_2 {
    /**
     * One keyframe. Not animated: the value itself. Animated: an object with t (start frame), s (start
     * value), e (end value) and h (1 = hold the start value); other keys are skipped.
     */
    public static g4.a_2 a(JsonReader reader, com.oplus.anim.a_2 composition, float scale, e_2 valueParser,
                           boolean animated) throws IOException {
        if (!animated) {
            return new g4.a_2(valueParser.i(reader, scale));
        }
        Float startFrame = null;
        Object startValue = null;
        Object endValue = null;
        boolean hold = false;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "t":
                    startFrame = (float) reader.nextDouble();
                    break;
                case "s":
                    startValue = valueParser.i(reader, scale);
                    break;
                case "e":
                    endValue = valueParser.i(reader, scale);
                    break;
                case "h":
                    hold = reader.nextInt() == 1;
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        if (hold) {
            endValue = startValue;
        }
        return new g4.a_2(composition, startValue, endValue, startFrame, null);
    }
}
