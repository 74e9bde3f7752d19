package unnamed;

/**
 * A spark that waits its delay, then plays its sprite strip once at (x, y) and ends.
 */
public final class SparkEffect extends Sprites {

    private static final int SPRITE = 21;

    public SparkEffect(short x, short y, int delay) {
        // The byte cast wraps delays above 127: 200 becomes -56, so the spark plays at once.
        super(x, y, SPRITE, (byte) delay);
    }
}
