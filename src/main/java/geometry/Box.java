package geometry;

/**
 * One corner of an axis-aligned bounding box (OobkRouterEvent's AABB kind holds two).
 */
public final class Box {
    public float x;
    public float y;

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
