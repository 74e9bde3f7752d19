package unnamed;

/**
 * An explosion that waits its delay, then plays its sprite strip once at (x, y) and ends.
 */
public final class ExplosionEffect extends Sprites {

    private static final int SPRITE = 27;

    public ExplosionEffect(int x, int y, int delay) {
        // The delay is narrowed to a byte, so values above 127 wrap.
        super(x, y, SPRITE, (byte) delay);
    }
}
