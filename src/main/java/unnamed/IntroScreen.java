/*
 * Static initialization creates one IntroScreen instance, and each constructor call builds an
 * ItemList without keeping a reference to it.
 */
package unnamed;

public final class IntroScreen extends Screen {

    static {
        byte[] xOffsets = {-2, 2, -14, 14};
        byte[] yOffsets = {-2, -28, -10, -10};
        new IntroScreen();
    }

    public IntroScreen() {
        new ItemList();
    }
}
