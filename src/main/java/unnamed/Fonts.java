/*
 * Provides the game's shared label fonts. Each one wraps a FontSet face built from a MIDP style, a
 * size and an RGB colour. The alias fields and the arrays point at those same few objects and
 * never create new ones. Drawing, measuring and wrapping all forward to the face. drawOutlined
 * paints eight black copies straight through the MIDP Graphics before drawing the coloured text on
 * top.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The label fonts: a FontSet face, outlined in black where asked. Their draw calls take a last flag
 * that draws the text in bold, by drawing it a second time one unit to the right. Measuring and
 * wrapping follow the face.
 */
public final class Fonts {
    /**
     * The colours are 0xRRGGBB values handed to each FontSet; BLACK also serves as the outline
     * ring colour in drawOutlined.
     */
    private static final int WHITE = 0xFFFFFF;
    private static final int BLACK = 0x000000;
    private static final int YELLOW = 0xFFE34D;
    private static final int GREEN = 0x5EEB4A;
    private static final int RED = 0xFF4A3D;
    private static final int GREY = 0xB0A89A;

    public static final Fonts instance = new Fonts(Font.STYLE_PLAIN, Font.SIZE_SMALL, WHITE);
    public static final Fonts title = new Fonts(Font.STYLE_BOLD, Font.SIZE_MEDIUM, YELLOW);
    public static final Fonts medium = new Fonts(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, WHITE);
    public static final Fonts bigFont = new Fonts(Font.STYLE_BOLD, Font.SIZE_MEDIUM, WHITE);
    public static final Fonts largeText = new Fonts(Font.STYLE_BOLD, Font.SIZE_LARGE, WHITE);
    public static final Fonts bright = new Fonts(Font.STYLE_PLAIN, Font.SIZE_SMALL, YELLOW);
    public static final Fonts dim = new Fonts(Font.STYLE_PLAIN, Font.SIZE_SMALL, GREY);
    public static final Fonts valueFont = new Fonts(Font.STYLE_PLAIN, Font.SIZE_SMALL, GREEN);
    public static final Fonts warnFont = new Fonts(Font.STYLE_PLAIN, Font.SIZE_SMALL, RED);

    /**
     * These aliases are the very same object as instance, so every name here draws, measures and
     * wraps identically.
     */
    public static final Fonts font = instance;
    public static final Fonts small = instance;
    public static final Fonts smallFont = instance;
    public static final Fonts smallText = instance;
    public static final Fonts numeric = instance;
    public static final Fonts textFont = instance;
    public static final Fonts bodyFont = instance;
    public static final Fonts menuFont = instance;
    /** Text on the white paper panel (the guide's question). */
    public static final Fonts panelFont = new Fonts(Font.STYLE_PLAIN, Font.SIZE_SMALL, BLACK);
    public static final Fonts primary = instance;
    public static final Fonts labelFont = instance;
    public static final Fonts versionFont = dim;
    public static final Fonts heading = title;
    public static final Fonts titleFont = title;
    public static final Fonts outlineLarge = bigFont;
    public static final Fonts outlineSmall = instance;

    /**
     * Each array holds references to the shared fonts above, so an index picks an existing font;
     * fontList, for example, runs plain white, yellow, green, red.
     */
    public static final Fonts[] fonts = {instance, bright};
    public static final Fonts[] labelFonts = {instance, bright};
    public static final Fonts[] fontList = {instance, bright, valueFont, warnFont};
    public static final Fonts[] sizes = {instance, medium, largeText};
    public static final Fonts[] altFonts = {bright, valueFont};
    public static final Fonts[] titleFonts = {instance};

    public final FontSet face;

    public Fonts(int style, int size, int color) {
        // Each Fonts owns one face, fixed at construction, so a font's colour and size cannot
        // change later.
        this.face = new FontSet(style, size, color);
    }

    public void drawText(ScaledGraphics g, String text, int x, int y, int anchor, boolean bold) {
        this.face.drawText(g, text, x, y, anchor);
        if (bold) {
            // The extra pass shifts by one unit in the same coordinates as x, thickening the
            // strokes without moving the text's anchor point.
            this.face.drawText(g, text, x + 1, y, anchor);
        }
    }

    public void drawTextOpt(ScaledGraphics g, String text, int x, int y, int anchor, boolean bold) {
        // This and the following draw methods all funnel into drawText, so they share its bold
        // handling.
        drawText(g, text, x, y, anchor, bold);
    }

    public void draw(ScaledGraphics g, String text, int x, int y, int anchor, boolean bold) {
        drawText(g, text, x, y, anchor, bold);
    }

    public void drawCentered(ScaledGraphics g, String text, int x, int y, int anchor, boolean bold) {
        drawText(g, text, x, y, anchor, bold);
    }

    public void drawString(ScaledGraphics g, String text, int x, int y, int anchor, boolean bold) {
        drawText(g, text, x, y, anchor, bold);
    }

    /** Draws the text over a one-unit ring of the outline colour. */
    public void drawOutlined(ScaledGraphics g, String text, int x, int y, int anchor, boolean bold) {
        Graphics graphics = g.graphics;
        // The raw Graphics expects MIDP anchor flags, so the game's anchor is converted here, as
        // the face would convert it for its own calls.
        int midpAnchor = FontSet.toMidpAnchor(anchor);
        // The raw Graphics works in device pixels, so positions are multiplied by scale. With
        // scale 2, x 10 and dx -1, the copy lands at 18.
        int scale = ScaledGraphics.scale;
        // The raw drawString uses whatever font is set on the Graphics, so the face's font is set
        // first to match the final pass.
        graphics.setFont(this.face.font);
        graphics.setColor(BLACK);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                // Only the eight neighbours are drawn; the centre is covered by the final text
                // anyway.
                if (dx != 0 || dy != 0) {
                    graphics.drawString(text, (x + dx) * scale, (y + dy) * scale, midpAnchor);
                }
            }
        }
        // The coloured text is drawn last so it sits on top of the black ring; bold thickens only
        // this pass, not the outline.
        drawText(g, text, x, y, anchor, bold);
    }

    public int getWidth(String text) {
        // Every width alias below ends here, so all of them report the face's width for the same
        // string.
        return this.face.getWidth(text);
    }

    public int measureText(String text) {
        return getWidth(text);
    }

    public int stringWidth(String text) {
        return getWidth(text);
    }

    public int width(String text) {
        return getWidth(text);
    }

    public int getTextWidth(String text) {
        return getWidth(text);
    }

    public int measure(String text) {
        return getWidth(text);
    }

    public int getHeight() {
        return this.face.getHeight();
    }

    public int lineHeight() {
        return getHeight();
    }

    public String[] wrap(String text, int maxWidth) {
        // The line splitting belongs to the face; wrapLines and splitLines return exactly this
        // result.
        return this.face.wrap(text, maxWidth);
    }

    public String[] wrapLines(String text, int maxWidth) {
        return wrap(text, maxWidth);
    }

    public String[] splitLines(String text, int maxWidth) {
        return wrap(text, maxWidth);
    }
}
