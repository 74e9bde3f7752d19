package unnamed;

/**
 * Distances for movement and effects.
 */
public final class MathUtil2 {
    public static int distance(int x1, int y1, int x2, int y2) {
        return MathUtil.distance(x1, y1, x2, y2);
    }

    /** Distance between two entities' map positions (y, z). */
    public static int distance(Entity a, Entity b) {
        return MathUtil.distance(a.y, a.z, b.y, b.z);
    }
}
