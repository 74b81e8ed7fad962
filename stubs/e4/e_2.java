// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. Parses one value of a keyframe, scaled by scale.
package e4;

import android.util.JsonReader;

import java.io.IOException;

public interface e_2 {
    Object i(JsonReader reader, float scale) throws IOException;
}
