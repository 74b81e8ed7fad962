// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. The keyframe parser; it builds the app's
// keyframe.Keyframe.
package e4;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.oplus.anim.LottieComposition;

import java.io.IOException;

import keyframe.Keyframe;

public final class c_2 {
    /**
     * One keyframe. Not animated: the value itself. Animated: an object with t (start frame), s (start value),
     * e (end value), o and i (the easing curve's control points) and h (1 = hold the start value, which the
     * keyframe marks by having no interpolator); other keys are skipped.
     */
    public static Keyframe a(JsonReader reader, LottieComposition composition, float scale, e_2 valueParser,
                             boolean animated) throws IOException {
        if (!animated) {
            return new Keyframe(valueParser.i(reader, scale));
        }
        float startFrame = 0.0f;
        Object startValue = null;
        Object endValue = null;
        PointF out = null;
        PointF in = null;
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
                case "o":
                    out = controlPoint(reader);
                    break;
                case "i":
                    in = controlPoint(reader);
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
        Interpolator interpolator = null;
        if (hold) {
            endValue = startValue;
        } else if (out != null && in != null) {
            interpolator = new PathInterpolator(clamp(out.x), out.y, clamp(in.x), in.y);
        } else {
            interpolator = new LinearInterpolator();
        }
        return new Keyframe(composition, startValue, endValue, interpolator, startFrame, null);
    }

    /** {"x": n or [n, ...], "y": n or [n, ...]}: the first number of each. */
    private static PointF controlPoint(JsonReader reader) throws IOException {
        float x = 0.0f;
        float y = 0.0f;
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals("x")) {
                x = b_2.d(reader);
            } else if (key.equals("y")) {
                y = b_2.d(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return new PointF(x, y);
    }

    /** An easing curve's x must stay within 0..1. */
    private static float clamp(float x) {
        return Math.max(0.0f, Math.min(1.0f, x));
    }
}
