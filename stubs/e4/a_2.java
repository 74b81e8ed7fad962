// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. The gradient parser: a flat array of
// (position, red, green, blue) for each colour stop, colour parts 0..1.
package e4;

import android.graphics.Color;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class a_2 implements e_2 {
    private final int points;

    public a_2(int points) {
        this.points = points;
    }

    @Override
    public Object i(JsonReader reader, float scale) throws IOException {
        List<Float> values = new ArrayList<>();
        boolean wrapped = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (wrapped) {
            reader.beginArray();
        }
        while (reader.hasNext()) {
            values.add((float) reader.nextDouble());
        }
        if (wrapped) {
            reader.endArray();
        }
        int stops = points >= 0 ? Math.min(points, values.size() / 4) : values.size() / 4;
        float[] positions = new float[stops];
        int[] colors = new int[stops];
        for (int stop = 0; stop < stops; stop++) {
            positions[stop] = values.get(stop * 4);
            colors[stop] = Color.argb(255, Math.round(values.get(stop * 4 + 1) * 255),
                    Math.round(values.get(stop * 4 + 2) * 255), Math.round(values.get(stop * 4 + 3) * 255));
        }
        return new Gradient(positions, colors);
    }

    /** Colour stops: positions 0..1 and their colours. */
    public static final class Gradient {
        public final float[] positions;
        public final int[] colors;

        public Gradient(float[] positions, int[] colors) {
            this.positions = positions;
            this.colors = colors;
        }
    }
}
