/*
 * Parses animation JSON into animatable values. Three private value parsers turn the token at the
 * reader into a colour int, a rounded number or a PointF. The public methods pass one of them,
 * with a scale, to CommonUtils.parseKeyframeList and wrap the keyframe list in the matching a4
 * holder. parsePosition and parseTransform read whole objects key by key and skip unknown keys so
 * the reader stays in step; parseTransform hands each known property to the other parsers.
 */
package app.util3;

import android.graphics.Color;
import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The animation library's value parsers that CommonUtils.parseShapeContent calls: each reads one animatable
 * property of a shape item as keyframes (through CommonUtils.parseKeyframeList where the property is a "k" object).
 */
public final class AnimatableValueParser {
    /** [r, g, b(, a)], parts 0..1 or 0..255. */
    private static final e4.e_2 COLOR = (reader, scale) -> {
        // A colour may be an array or bare numbers in the enclosing structure. Only an array
        // opened here is closed here, which keeps the caller's nesting balanced.
        boolean isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (isArray) {
            reader.beginArray();
        }
        double r = reader.nextDouble();
        double g = reader.nextDouble();
        double b = reader.nextDouble();
        double a = reader.hasNext() ? reader.nextDouble() : 1.0d;
        if (isArray) {
            // Components beyond the fourth are skipped so that endArray finds the end of the
            // array.
            while (reader.hasNext()) {
                reader.skipValue();
            }
            reader.endArray();
        }
        // Components are taken as 0..1 only when all of r, g and b are at most 1, and are then
        // scaled by 255. For example, [1, 0.5, 0] gives 255, 127.5 and 0, which the int casts
        // truncate to 255, 127 and 0. Alpha is scaled only inside this branch, and only if it too
        // is at most 1.
        if (r <= 1.0d && g <= 1.0d && b <= 1.0d) {
            r *= 255.0d;
            g *= 255.0d;
            b *= 255.0d;
            if (a <= 1.0d) {
                a *= 255.0d;
            }
        }
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    };

    private static final e4.e_2 INTEGER = (reader, scale) -> Math.round(e4.b_2.d(reader) * scale);

    /** A number (both coordinates), [x, y] or {"x", "y"}, scaled. */
    private static final e4.e_2 POINT = (reader, scale) -> {
        JsonToken token = reader.peek();
        // A bare number gives a point. If another number follows in the enclosing array it becomes
        // y; otherwise both coordinates take the first value, so 2 with scale 3 gives (6, 6).
        if (token == JsonToken.NUMBER) {
            float value = (float) reader.nextDouble() * scale;
            float second = reader.hasNext() && reader.peek() == JsonToken.NUMBER ? (float) reader.nextDouble() * scale : value;
            return new PointF(value, second);
        }
        float x = 0.0f;
        float y = 0.0f;
        if (token == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            x = (float) reader.nextDouble();
            y = (float) reader.nextDouble();
            while (reader.hasNext()) {
                reader.skipValue();
            }
            reader.endArray();
        } else {
            // Any token other than a number or an array is read as an object. Only the x and y
            // keys count, others are skipped, and a missing coordinate stays 0.
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key.equals("x")) {
                    x = e4.b_2.d(reader);
                } else if (key.equals("y")) {
                    y = e4.b_2.d(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        // The array and object forms are scaled here, once, whereas the bare-number form was
        // scaled as it was read.
        return new PointF(x * scale, y * scale);
    };

    public static a4.a_2 parseColor(JsonReader reader, com.oplus.anim.LottieComposition composition) throws IOException {
        return new a4.a_2(CommonUtils.parseKeyframeList(reader, composition, 1.0f, COLOR), 0);
    }

    public static a4.a_2 parseInteger(JsonReader reader, com.oplus.anim.LottieComposition composition) throws IOException {
        return new a4.a_2(CommonUtils.parseKeyframeList(reader, composition, 1.0f, INTEGER), 1);
    }

    /** isDp: the value is a length in dp, scaled to pixels. */
    public static a4.b_2 parseFloat(JsonReader reader, com.oplus.anim.LottieComposition composition, boolean isDp) throws IOException {
        // The dp case scales by f4.f_2.c(), the same factor that parsePoint and the "k" form of
        // parsePosition use.
        return new a4.b_2(CommonUtils.parseKeyframeList(reader, composition, isDp ? f4.f_2.c() : 1.0f, CommonUtils.INSTANCE));
    }

    public static a4.a_2 parsePoint(JsonReader reader, com.oplus.anim.LottieComposition composition) throws IOException {
        return new a4.a_2(CommonUtils.parseKeyframeList(reader, composition, f4.f_2.c(), POINT), 2);
    }

    /** A position: {"k": keyframes} or x and y apart ({"s": true, "x": ..., "y": ...}). */
    public static a4.f_2 parsePosition(JsonReader reader, com.oplus.anim.LottieComposition composition) throws IOException {
        List keyframes = null;
        a4.b_2 x = null;
        a4.b_2 y = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "k":
                    keyframes = keyframesOf(reader, composition, f4.f_2.c(), POINT);
                    break;
                case "x":
                    x = parseFloat(reader, composition, true);
                    break;
                case "y":
                    y = parseFloat(reader, composition, true);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // If both forms appear, the "k" keyframes are used and any separate x and y are dropped.
        return keyframes != null ? new a4.f_2(keyframes) : new a4.f_2(x, y);
    }

    public static List parseKeyframes(JsonReader reader, com.oplus.anim.LottieComposition composition, e4.e_2 valueParser) throws IOException {
        return CommonUtils.parseKeyframeList(reader, composition, 1.0f, valueParser);
    }

    /**
     * A transform: read from the object at the reader, or from the rest of the object the reader is in (a shape
     * group's "tr" item).
     */
    public static a4.e_2 parseTransform(JsonReader reader, com.oplus.anim.LottieComposition composition) throws IOException {
        // endObject runs only when beginObject ran here, which leaves the outer object of a
        // group's "tr" item for its caller to close.
        boolean isObject = reader.peek() == JsonToken.BEGIN_OBJECT;
        if (isObject) {
            reader.beginObject();
        }
        a4.f_2 anchorPoint = null;
        a4.f_2 position = null;
        a4.a_2 scale = null;
        a4.b_2 rotation = null;
        a4.a_2 opacity = null;
        a4.b_2 startOpacity = null;
        a4.b_2 endOpacity = null;
        a4.b_2 skew = null;
        a4.b_2 skewAngle = null;
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "a":
                    anchorPoint = parsePosition(reader, composition);
                    break;
                case "p":
                    position = parsePosition(reader, composition);
                    break;
                case "s":
                    // Scale is read as points with factor 1, unlike the scaled factor of
                    // parsePoint, so its values keep their raw numbers.
                    scale = new a4.a_2(CommonUtils.parseKeyframeList(reader, composition, 1.0f, POINT), 2);
                    break;
                // Both "r" and "rz" fill rotation; if both occur, the later key wins.
                case "r":
                case "rz":
                    rotation = parseFloat(reader, composition, false);
                    break;
                case "o":
                    opacity = parseInteger(reader, composition);
                    break;
                case "so":
                    startOpacity = parseFloat(reader, composition, false);
                    break;
                case "eo":
                    endOpacity = parseFloat(reader, composition, false);
                    break;
                case "sk":
                    skew = parseFloat(reader, composition, false);
                    break;
                case "sa":
                    skewAngle = parseFloat(reader, composition, false);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        if (isObject) {
            reader.endObject();
        }
        return new a4.e_2(anchorPoint, position, scale, rotation, opacity, startOpacity, endOpacity, skew, skewAngle);
    }

    /** The value of a "k" key: one static value, or an array of keyframes. */
    private static List keyframesOf(JsonReader reader, com.oplus.anim.LottieComposition composition, float scale, e4.e_2 valueParser)
            throws IOException {
        ArrayList list = new ArrayList<>();
        // An array whose first element is a number is one static value: [10, 20] gives a single
        // keyframe holding the point (10, 20) times the scale, and any values the parser leaves
        // are skipped. An array of anything else is a list of keyframes.
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            if (reader.peek() == JsonToken.NUMBER) {
                list.add(new keyframe.Keyframe(valueParser.i(reader, scale)));
                while (reader.hasNext()) {
                    reader.skipValue();
                }
            } else {
                while (reader.hasNext()) {
                    list.add(e4.c_2.a(reader, composition, scale, valueParser, true));
                }
            }
            reader.endArray();
        } else {
            // A value that is not an array is read as a single keyframe, passing false where the
            // array case passes true.
            list.add(e4.c_2.a(reader, composition, scale, valueParser, false));
        }
        // Both the static form and the keyframe form reach this line, so every list goes through
        // CommonUtils.linkKeyframes, even when it holds a single keyframe.
        CommonUtils.linkKeyframes(list);
        return list;
    }
}
