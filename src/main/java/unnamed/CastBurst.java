package unnamed;

/**
 * The burst that skill type 31 shows at its user: sheet SHEET played once.
 */
public final class CastBurst extends Sprites {
    private static final int SHEET = 30;

    public CastBurst(short x, short y) {
        // Every burst uses sheet 30; callers pass only the position.
        super(x, y, SHEET);
    }
}
