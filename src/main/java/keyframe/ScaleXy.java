/*
 * Mutable pair of x and y scale factors, defaulting to 1 (no scaling), printed as, for example,
 * 1.0x2.0.
 */
package keyframe;

public final class ScaleXy {

    public float scaleX;
    public float scaleY;

    public ScaleXy() {
        scaleX = 1f;
        scaleY = 1f;
    }

    public ScaleXy(float sx, float sy) {
        this.scaleX = sx;
        this.scaleY = sy;
    }

    @Override
    public final String toString() {
        return scaleX + "x" + scaleY;
    }

}
