package unnamed;

/**
 * The burst that skill type 31 shows at its user: sheet SHEET played once.
 */
public final class Sprites2 extends Sprites {
    private static final int SHEET = 30;

    public Sprites2(short x, short y) {
        super(x, y, SHEET);
    }
}
