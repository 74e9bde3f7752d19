package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A device font in one colour. The screens keep their fonts as the statics below and draw,
 * measure and word-wrap text with them. Positions and sizes are in the logical units of
 * ScaledGraphics: drawing multiplies by its scale and measuring divides by it.
 */
public final class FontSet {
    private static final int WHITE = 0xFFFFFF;
    private static final int BLACK = 0x000000;
    private static final int YELLOW = 0xFFE34D;
    private static final int GREEN = 0x5EEB4A;
    private static final int BLUE = 0x4FB3FF;
    private static final int PURPLE = 0xD07BFF;
    private static final int ORANGE = 0xFF9A2E;
    private static final int RED = 0xFF4A3D;
    private static final int GREY = 0xB0A89A;

    /** Text rows take their colour from a style number; 0 is plain white and 6 is red. */
    private static final int[] STYLE_COLORS = {WHITE, GREEN, BLUE, PURPLE, ORANGE, YELLOW, RED, GREY};

    public static final FontSet regular = new FontSet(Font.STYLE_PLAIN, Font.SIZE_SMALL, WHITE);
    public static final FontSet bold = new FontSet(Font.STYLE_BOLD, Font.SIZE_SMALL, WHITE);
    /**
     * Aliases are the same object, so they share one titleWidth; setTitle on any alias changes it
     * for all of them.
     */
    public static final FontSet small = regular;
    public static final FontSet large = new FontSet(Font.STYLE_BOLD, Font.SIZE_MEDIUM, YELLOW);
    public static final FontSet shadow = new FontSet(Font.STYLE_PLAIN, Font.SIZE_SMALL, BLACK);
    public static final FontSet highlight = new FontSet(Font.STYLE_PLAIN, Font.SIZE_SMALL, YELLOW);
    public static final FontSet title = new FontSet(Font.STYLE_BOLD, Font.SIZE_SMALL, YELLOW);

    public static final FontSet normal = regular;
    public static final FontSet plain = regular;
    public static final FontSet body = regular;
    public static final FontSet bodyFont = regular;
    public static final FontSet textFont = regular;
    public static final FontSet regularFont = regular;
    public static final FontSet wrapFont = regular;
    public static final FontSet wrapper = regular;
    public static final FontSet plainFont = regular;
    public static final FontSet smallFont = regular;
    public static final FontSet defaultFont = regular;
    public static final FontSet normalFont = regular;
    public static final FontSet subtitleFont = regular;
    public static final FontSet fontSmall = regular;
    public static final FontSet fontMedium = new FontSet(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, WHITE);
    public static final FontSet fontLarge = large;
    public static final FontSet fontBold = bold;
    public static final FontSet boldFont = bold;
    public static final FontSet nameFont = bold;
    public static final FontSet labelFont = bold;
    public static final FontSet titleFont = title;
    public static final FontSet caption = title;
    public static final FontSet current = title;
    public static final FontSet highlightFont = highlight;
    public static final FontSet accentFont = new FontSet(Font.STYLE_PLAIN, Font.SIZE_SMALL, GREEN);
    public static final FontSet timerFont = new FontSet(Font.STYLE_BOLD, Font.SIZE_SMALL, RED);
    public static final FontSet bottomFont = regular;
    public static final FontSet shadowFont = shadow;
    public static final FontSet shadowText = shadow;
    public static final FontSet plainText = regular;

    // Item text rows: pieceSetN draws style N, altSetN the same colours in bold.
    public static final FontSet pieceSet0 = regular;
    public static final FontSet pieceSet1 = styled(Font.STYLE_PLAIN, 1);
    public static final FontSet pieceSet2 = styled(Font.STYLE_PLAIN, 2);
    public static final FontSet pieceSet3 = styled(Font.STYLE_PLAIN, 3);
    public static final FontSet pieceSet4 = styled(Font.STYLE_PLAIN, 4);
    public static final FontSet pieceSet5 = styled(Font.STYLE_PLAIN, 5);
    public static final FontSet pieceSet6 = styled(Font.STYLE_PLAIN, 6);
    public static final FontSet pieceSet7 = styled(Font.STYLE_PLAIN, 7);
    public static final FontSet altSet0 = bold;
    public static final FontSet altSet1 = styled(Font.STYLE_BOLD, 1);
    public static final FontSet altSet2 = styled(Font.STYLE_BOLD, 2);
    public static final FontSet altSet3 = styled(Font.STYLE_BOLD, 3);
    public static final FontSet altSet4 = styled(Font.STYLE_BOLD, 4);
    public static final FontSet altSet5 = styled(Font.STYLE_BOLD, 5);
    public static final FontSet altSet6 = styled(Font.STYLE_BOLD, 6);

    // Menu item styles 0 to 5: a dark shadow copy, then the label in its colour.
    public static final FontSet shadow0 = shadow;
    public static final FontSet shadow1 = shadow;
    public static final FontSet shadow2 = shadow;
    public static final FontSet shadow3 = shadow;
    public static final FontSet shadow4 = shadow;
    public static final FontSet shadow5 = shadow;
    public static final FontSet plain0 = regular;
    public static final FontSet plain1 = highlight;
    /**
     * Label styles 2 to 5 reuse the item row fonts in green, blue, red and grey.
     */
    public static final FontSet plain2 = pieceSet1;
    public static final FontSet plain3 = pieceSet2;
    public static final FontSet plain4 = pieceSet6;
    public static final FontSet plain5 = pieceSet7;

    public final Font font;
    public final int color;
    /** Width of the last title handed to setTitle, for the title bar drawn with this font. */
    public int titleWidth;

    public FontSet(int style, int size, int color) {
        // Font.getFont may give the closest font the device has, so sizes differ between devices.
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
        this.color = color;
    }

    private static FontSet styled(int style, int colorIndex) {
        return new FontSet(style, Font.SIZE_SMALL, STYLE_COLORS[colorIndex]);
    }

    /**
     * Draws one line with its top at y. Anchor 0 starts the text at x, 1 ends it at x and 2
     * centres it on x.
     */
    public void drawText(ScaledGraphics g, String text, int x, int y, int anchor) {
        Graphics graphics = g.graphics;
        graphics.setFont(this.font);
        graphics.setColor(this.color);
        // Only the position is scaled; the glyphs keep their device pixel size, which is why
        // measuring divides by the scale.
        graphics.drawString(text, x * ScaledGraphics.scale, y * ScaledGraphics.scale, toMidpAnchor(anchor));
    }

    public void drawString(ScaledGraphics g, String text, int x, int y, int anchor) {
        drawText(g, text, x, y, anchor);
    }

    public void draw(ScaledGraphics g, String text, int x, int y, int anchor) {
        drawText(g, text, x, y, anchor);
    }

    /**
     * Any anchor other than 1 or 2 draws from the left.
     */
    static int toMidpAnchor(int anchor) {
        if (anchor == 1) {
            return Graphics.TOP | Graphics.RIGHT;
        }
        if (anchor == 2) {
            return Graphics.TOP | Graphics.HCENTER;
        }
        return Graphics.TOP | Graphics.LEFT;
    }

    public int getWidth(String text) {
        // Integer division truncates, so at scale 2 a width of 25 pixels measures 12. Measured
        // text can be up to one unit wider than reported.
        return this.font.stringWidth(text) / ScaledGraphics.scale;
    }

    public int stringWidth(String text) {
        return getWidth(text);
    }

    public int width(String text) {
        return getWidth(text);
    }

    public int measure(String text) {
        return getWidth(text);
    }

    public int measureText(String text) {
        return getWidth(text);
    }

    public int getHeight() {
        // Truncated in the same way as getWidth.
        return this.font.getHeight() / ScaledGraphics.scale;
    }

    public int getLineHeight() {
        return getHeight();
    }

    public void setTitle(String title) {
        // Stored on this object, so every alias of it sees the same value.
        this.titleWidth = getWidth(title);
    }

    /**
     * Breaks text into lines no wider than maxWidth. Lines break at spaces; the spaces at a break
     * are dropped, and a word wider than maxWidth on its own is cut between characters. Text
     * with no words gives one empty line.
     */
    public String[] wrap(String text, int maxWidth) {
        java.util.Vector lines = new java.util.Vector();
        StringBuffer line = new StringBuffer();
        // text must not be null.
        int length = text.length();
        int i = 0;
        while (i < length) {
            // Leading spaces and runs of spaces are skipped, so words are later joined by exactly
            // one space.
            if (text.charAt(i) == ' ') {
                i++;
                continue;
            }
            int end = text.indexOf(' ', i);
            if (end < 0) {
                end = length;
            }
            String word = text.substring(i, end);
            i = end;
            String joined = line.length() == 0 ? word : line.toString() + " " + word;
            if (getWidth(joined) <= maxWidth) {
                line.setLength(0);
                line.append(joined);
                continue;
            }
            // The current line is finished before a word that does not fit on it.
            if (line.length() > 0) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            // A word that fits no line alone is cut into pieces that each fill a line.
            while (getWidth(word) > maxWidth && word.length() > 1) {
                // Each piece takes at least one character. At 5 units a character and maxWidth 20,
                // "abcdefghij" gives "abcd", "efgh" and then "ij".
                int cut = 1;
                while (cut < word.length() && getWidth(word.substring(0, cut + 1)) <= maxWidth) {
                    cut++;
                }
                lines.addElement(word.substring(0, cut));
                word = word.substring(cut);
            }
            // The last piece starts the new line, so later words can join it.
            line.append(word);
        }
        // Empty text or text of only spaces still returns one empty line.
        if (line.length() > 0 || lines.size() == 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public String[] wrapText(String text, int maxWidth) {
        return wrap(text, maxWidth);
    }
}
