package unnamed;

/**
 * The burst left where a chaser lands: it plays its sprite strip once at (x, y) and ends.
 */
public final class Vector2 extends Sprites {

    private static final int SPRITE = 120;

    public Vector2(short x, short y) {
        super(x, y, SPRITE, (byte) 0);
    }
}
