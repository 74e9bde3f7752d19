/*
 * Reveals wrapped text line by line: start wraps the text and resets the reveal, and draw shows
 * every finished line plus the current line cut at visibleChars.
 */
package unnamed;

import code.main.MainCanvas;

public final class ScrollingText {
    public boolean active;

    public String[] lines;

    private int x;

    private int y;

    public int visibleChars;

    public int lineIndex;

    private int maxWidth;

    private int lineX;

    private FontSet font;

    public ScrollingText() {
        this.active = false;
    }

    public final void start(String text, int x, int y, int maxWidth, FontSet font) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.maxWidth = maxWidth;
        // The wrap width is capped at screenWidth - 10, whatever maxWidth is passed in.
        if (this.maxWidth > MainCanvas.screenWidth - 10) {
            this.maxWidth = MainCanvas.screenWidth - 10;
        }
        lines = font.wrap(text, this.maxWidth);
        lineX = this.x;
        active = true;
        visibleChars = 0;
        lineIndex = 0;
    }

    public final void draw(ScaledGraphics graphics) {
        int drawY = y;
        for (int i = 0; i < lineIndex; i++) {
            // Lines are drawn MainCanvas.itemWidth - 5 apart; nothing here advances lineIndex or
            // visibleChars after start.
            font.drawText(graphics, lines[i], lineX, drawY + i * (MainCanvas.itemWidth - 5), 0);
        }
        // The current line is only shown up to the characters revealed so far
        if (lineIndex < lines.length) {
            // visibleChars must not exceed the current line's length, or substring throws.
            font.drawText(graphics, lines[lineIndex].substring(0, visibleChars), lineX, drawY + lineIndex * (MainCanvas.itemWidth - 5), 0);
        }
    }
}
