package unnamed;

import java.util.Vector;

/**
 * Integer maths and text formatting. Angles are degrees 0..359 measured from +x towards +y, and
 * as screen y grows downwards 90 points down; sines and cosines are scaled by 1024.
 */
public final class MathUtil {
    /** sin(0..90 degrees) * 1024. */
    private static final short[] SIN = {0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213,
            230, 248, 265, 282, 299, 316, 333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496,
            512, 527, 543, 558, 573, 587, 602, 616, 630, 644, 658, 672, 685, 698, 711, 724, 737,
            749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904, 912,
            920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005, 1008,
            1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024};

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static int normalizeAngle(int angle) {
        // Java's % keeps the dividend's sign, so -30 % 360 = -30, which becomes 330.
        angle %= 360;
        return angle < 0 ? angle + 360 : angle;
    }

    /** The angle brought into 0..359, the range dirX and dirY take. */
    public static int quantize(int angle) {
        return normalizeAngle(angle);
    }

    public static int sin(int angle) {
        angle = normalizeAngle(angle);
        // The other quadrants mirror the table, e.g. sin(200) = -SIN[20] and sin(300) = -SIN[60].
        if (angle <= 90) {
            return SIN[angle];
        } else if (angle <= 180) {
            return SIN[180 - angle];
        } else if (angle <= 270) {
            return -SIN[angle - 180];
        }
        return -SIN[360 - angle];
    }

    public static int cos(int angle) {
        // cos(0) = sin(90) = 1024.
        return sin(angle + 90);
    }

    /** Unit step along the angle, scaled by 1000. */
    public static int dirX(int angle) {
        // cos(0) gives 1024 * 1000 / 1024 = 1000.
        return cos(angle) * 1000 / 1024;
    }

    public static int dirY(int angle) {
        return sin(angle) * 1000 / 1024;
    }

    /** Direction of the vector (dx, dy) in whole degrees, rounded down; 0 for a zero vector. */
    public static int angle(int dx, int dy) {
        // Longs keep the products with table entries from overflowing int.
        long ax = abs(dx);
        long ay = abs(dy);
        int a;
        if (ay <= ax) {
            a = atanBelow45(ay, ax);
        } else {
            // In the steep octant the angle is measured from the y axis and mirrored.
            a = 90 - atanBelow45(ax, ay);
            // Rounding down in the mirrored octant rounds the angle up; step back when it overshot.
            if (a > 0 && ay * SIN[90 - a] < ax * SIN[a]) {
                a--;
            }
        }
        // Quadrant reflection, e.g. (-1, -1): 45 becomes 135, then 225.
        if (dx < 0) {
            a = 180 - a;
        }
        if (dy < 0) {
            a = 360 - a;
        }
        // Turns a 360 from the dy < 0 reflection into 0, e.g. (100, -1).
        return normalizeAngle(a);
    }

    /** Largest angle 0..45 whose tangent is at most near / far (near <= far). */
    private static int atanBelow45(long near, long far) {
        if (far == 0) {
            return 0;
        }
        int t = 0;
        // Compares tan(t + 1) with near / far by cross-multiplying, since SIN[89 - t] is cos(t +
        // 1). There are at most 45 steps.
        while (t < 45 && SIN[t + 1] * far <= near * SIN[89 - t]) {
            t++;
        }
        return t;
    }

    /** Angle from one entity's map position (y, z) to another's. */
    public static int aimAngle(Entity from, Entity to) {
        return angle(to.y - from.y, to.z - from.z);
    }

    /**
     * Facing code from one entity towards another along the longer axis: 0 down, 1 up, 2 left,
     * 3 right (map x is the entity's y, map y its z).
     */
    public static byte directionTo(Entity from, Entity to) {
        int dx = to.y - from.y;
        int dy = to.z - from.z;
        // Ties go to the horizontal axis, so a zero vector gives 3.
        if (abs(dx) >= abs(dy)) {
            return (byte) (dx < 0 ? 2 : 3);
        }
        return (byte) (dy < 0 ? 1 : 0);
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        return normalize(x2 - x1, y2 - y1);
    }

    /** Distance between two entities' map positions (y, z). */
    public static int distance(Entity a, Entity b) {
        return MathUtil.distance(a.y, a.z, b.y, b.z);
    }

    /** Length of the vector (dx, dy), rounded down. */
    public static int normalize(int dx, int dy) {
        // A long holds the sum of squares. Bitwise square root, e.g. (3, 4) gives 5.
        long square = (long) dx * dx + (long) dy * dy;
        long root = 0;
        long bit = 1L << 62;
        // Start from the largest power of four not above the square.
        while (bit > square) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (square >= root + bit) {
                square -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return (int) root;
    }

    /** Orders the entities by map depth (z) so that nearer ones are updated and drawn last. */
    public static void sortByPosition(ItemList list) {
        // Insertion sort is stable, so equal depths keep their order. Null entries sort first.
        for (int i = 1; i < list.size(); i++) {
            Object item = list.get(i);
            int j = i - 1;
            while (j >= 0 && depth(list.get(j)) > depth(item)) {
                list.set(list.get(j), j + 1);
                j--;
            }
            list.set(item, j + 1);
        }
    }

    private static int depth(Object item) {
        return item == null ? Integer.MIN_VALUE : ((Entity) item).z;
    }

    /** A value held in tenths, e.g. 457 gives "45.7". */
    public static String formatValue(int tenths) {
        // The sign is kept apart, because -5 / 10 is 0. This way -5 gives "-0.5".
        String sign = tenths < 0 ? "-" : "";
        tenths = abs(tenths);
        return new StringBuffer(sign).append(tenths / 10).append('.').append(tenths % 10).toString();
    }

    public static String formatNumber(int tenths) {
        return formatValue(tenths);
    }

    /** A percentage held in tenths, e.g. 457 gives "45.7%". */
    public static String formatPercent(int tenths) {
        return formatValue(tenths) + "%";
    }

    public static String formatRatio(int tenths) {
        return formatPercent(tenths);
    }

    /** Milliseconds as seconds with one decimal, e.g. 1500 gives "1.5". */
    public static String formatTime(int millis) {
        // Integer division drops the last 100 ms, so 1599 gives "1.5".
        return formatValue(millis / 100);
    }

    public static String toText(int value) {
        return String.valueOf(value);
    }

    /** Replaces the first placeholder only, so a text with two "#" is filled by two calls. */
    public static String replace(String text, String placeholder, String value) {
        int at = text.indexOf(placeholder);
        if (at < 0) {
            return text;
        }
        return text.substring(0, at) + value + text.substring(at + placeholder.length());
    }

    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        // Adjacent separators give empty parts: "a,,b" gives "a", "", "b". A text with no
        // separator gives one part.
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, at));
            start = at + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
