package unnamed;

/**
 * The burst left where a chaser lands: it plays its sprite strip once at (x, y) and ends.
 */
public final class LandingBurst extends Sprites {

    private static final int SPRITE = 120;

    public LandingBurst(short x, short y) {
        // No member is overridden, so Sprites alone drives position and playback.
        super(x, y, SPRITE, (byte) 0);
    }
}
