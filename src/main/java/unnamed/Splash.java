package unnamed;

/**
 * A splash left along a flight path: it plays its sprite strip once at (x, y) and ends.
 */
public final class Splash extends Sprites {

    private static final int SPRITE = 13;

    public Splash(int x, int y) {
        // No delay: the first frame plays on the first update.
        super(x, y, SPRITE, (byte) 0);
    }
}
