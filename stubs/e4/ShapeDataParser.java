// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. The parser of a shape path value: c (closed),
// v (vertices), i and o (in and out tangents, relative to their vertex), each point [x, y] scaled.
package e4;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ShapeDataParser implements e_2 {
    public static final ShapeDataParser INSTANCE = new ShapeDataParser();

    @Override
    public Object i(JsonReader reader, float scale) throws IOException {
        boolean wrapped = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (wrapped) {
            reader.beginArray();
        }
        boolean closed = false;
        List<PointF> vertices = new ArrayList<>();
        List<PointF> inTangents = new ArrayList<>();
        List<PointF> outTangents = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "c":
                    closed = reader.nextBoolean();
                    break;
                case "v":
                    readPoints(reader, scale, vertices);
                    break;
                case "i":
                    readPoints(reader, scale, inTangents);
                    break;
                case "o":
                    readPoints(reader, scale, outTangents);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        if (wrapped) {
            reader.endArray();
        }
        return new ShapeData(closed, vertices, inTangents, outTangents);
    }

    private static void readPoints(JsonReader reader, float scale, List<PointF> out) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginArray();
            float x = (float) reader.nextDouble();
            float y = (float) reader.nextDouble();
            while (reader.hasNext()) {
                reader.skipValue();
            }
            reader.endArray();
            out.add(new PointF(x * scale, y * scale));
        }
        reader.endArray();
    }

    /** One shape path: its vertices and the tangents at each. */
    public static final class ShapeData {
        public final boolean closed;
        public final List<PointF> vertices;
        public final List<PointF> inTangents;
        public final List<PointF> outTangents;

        public ShapeData(boolean closed, List<PointF> vertices, List<PointF> inTangents, List<PointF> outTangents) {
            this.closed = closed;
            this.vertices = vertices;
            this.inTangents = inTangents;
            this.outTangents = outTangents;
        }
    }
}
