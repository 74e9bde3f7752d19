/*
 * Holds a per-instance tint byte, starting at -1, and a base colour, plus a shared three-entry
 * colour table.
 */
package unnamed;

public final class ColorPalette {

    public byte tint;

    public int baseColor;

    public static int[] colors;

    public ColorPalette() {
        this.tint = -1;
        this.baseColor = Constants.colorOf(68);
    }

    static {
        colors = new int[]{-9109773, -13442560, -72192};
    }
}
