package unnamed;

import java.util.Random;

/**
 * Distances and random numbers for movement and effects.
 */
public final class MathUtil2 {
    private static final Random random = new Random();

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /** Size of a drift or step, whatever its sign. */
    public static int noise(int value) {
        return abs(value);
    }

    public static int distanceFor(short step) {
        return abs(step);
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        return MathUtil.distance(x1, y1, x2, y2);
    }

    /** Distance between two entities' map positions (y, z). */
    public static int distance(Entity a, Entity b) {
        return MathUtil.distance(a.y, a.z, b.y, b.z);
    }

    /** A value from a to b, both included, in either order. */
    public static int randomBetween(int a, int b) {
        int low = a < b ? a : b;
        int high = a < b ? b : a;
        return low + random.nextInt(high - low + 1);
    }

    public static int randomRange(int low, int high) {
        return randomBetween(low, high);
    }

    /** A value from 0 to max, both included. */
    public static int randomIndex(int max) {
        return randomBetween(0, max);
    }

    public static int randomUpTo(int max) {
        return randomBetween(0, max);
    }

    /** A value from 0 to bound - 1; 0 when bound is not positive. */
    public static int randomBelow(int bound) {
        return bound <= 0 ? 0 : random.nextInt(bound);
    }

    /** 0 with a chance of one in n. */
    public static int randomOneIn(int n) {
        return randomBelow(n);
    }
}
