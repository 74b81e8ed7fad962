// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. A star or polygon shape.
package b4;

public class h_2 implements b4.b_2 {
    public final String name;
    public final a_2 type;
    public final a4.b_2 points;
    public final a4.f_2 position;
    public final a4.b_2 rotation;
    public final a4.b_2 innerRadius;
    public final a4.b_2 outerRadius;
    public final a4.b_2 innerRoundedness;
    public final a4.b_2 outerRoundedness;
    public final boolean hidden;

    public h_2(String name, a_2 type, a4.b_2 points, a4.f_2 position, a4.b_2 rotation, a4.b_2 innerRadius, a4.b_2 outerRadius, a4.b_2 innerRoundedness, a4.b_2 outerRoundedness, boolean hidden) {
        this.name = name;
        this.type = type;
        this.points = points;
        this.position = position;
        this.rotation = rotation;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.innerRoundedness = innerRoundedness;
        this.outerRoundedness = outerRoundedness;
        this.hidden = hidden;
    }

    /** Star (1) or polygon (2). */
    public enum a_2 {
        STAR(1), POLYGON(2);

        public final int value;

        a_2(int value) {
            this.value = value;
        }

        /** Null for an unknown value. */
        public static a_2 forValue(int value) {
            for (a_2 type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
