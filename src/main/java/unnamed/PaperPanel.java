/*
 * Draws a framed paper-style panel at any size from nine images loaded once when the class loads.
 * drawPanel lays down a white fill and repeats 30-pixel edge tiles outward from the horizontal
 * centre, finishing each side with a partial strip. It then adds side borders, outer rails with
 * end caps, and four corner ornaments. There is no per-instance state, since drawing uses only the
 * static image array.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import code.main.MainCanvas;

public final class PaperPanel {
    private static Image[] paperImages;

    static {
        // drawPanel uses indices 0 to 8 directly, so all nine images must load.
        PaperPanel.paperImages = new Image[9];
        for(int i = 0; i < PaperPanel.paperImages.length; ++i) {
            PaperPanel.paperImages[i] = MainCanvas.loadImage("/interface/paper" + i + ".png");
        }
    }

    public PaperPanel() {
        super();
        int[] colors = new int[]{15970400, -844109861, 2250052, 16374659, 15906669, 12931125, 3108954};
    }

    public static void drawPanel(ScaledGraphics g, int x, int y, int w, int h) {
        // An even height is raised by one, so 100 becomes 101.
        if(h % 2 == 0) {
            ++h;
        }

        g.setColor(0xFFFFFF);
        // The fill leaves 5 pixels at top and bottom where the edge tiles go.
        g.fillRect(x, y + 5, w, h - 10);
        int edgeOffset = 15;
        int halfSpan = w / 2 - 15;
        if(halfSpan < 0) {
            halfSpan = 0;
        }

        int offset;
        // For w = 160, halfSpan is 65, so tiles go at offsets 0 and ±30 and ±60 from centre - 15,
        // and edgeOffset ends at 75.
        for(offset = 0; offset <= halfSpan; offset += 30) {
            g.drawScaledImage(PaperPanel.paperImages[5], x + w / 2 + offset - 15, y + 5, 0);
            g.drawScaledImage(PaperPanel.paperImages[6], x + w / 2 + offset - 15, y + h - 5 - 8, 0);
            if(offset != 0) {
                g.drawScaledImage(PaperPanel.paperImages[5], x + w / 2 - offset - 15, y + 5, 0);
                g.drawScaledImage(PaperPanel.paperImages[6], x + w / 2 - offset - 15, y + h - 5 - 8, 0);
            }

            edgeOffset = offset + 15;
        }

        // For w = 160 the remainder is 65 % 30 = 5, so 5-pixel strips cover centre + 75 and centre
        // - 80, reaching both panel edges.
        int remainder = (w / 2 - 15) % 30;
        if(remainder != 0 && remainder > 0) {
            g.drawImageRegion(PaperPanel.paperImages[5], 0, 0, remainder, 8, 0, x + w / 2 + edgeOffset, y + 5, 0);
            g.drawImageRegion(PaperPanel.paperImages[6], 0, 0, remainder, 8, 0, x + w / 2 + edgeOffset, y + h - 5 - 8, 0);
            g.drawImageRegion(PaperPanel.paperImages[5], 0, 0, remainder, 8, 0, x + w / 2 - edgeOffset - remainder, y + 5, 0);
            g.drawImageRegion(PaperPanel.paperImages[6], 0, 0, remainder, 8, 0, x + w / 2 - edgeOffset - remainder, y + h - 5 - 8, 0);
        }

        // The right-side pieces are drawn with transform 2 and anchor 24 against x + w; the
        // left-side copies are drawn plainly at x.
        if(w >= 20) {
            for(offset = 0; offset < h - 38; offset += 10) {
                g.drawImageRegion(PaperPanel.paperImages[7], 0, 0, 8, 10, 2, x + w, y + 19 + offset, 24);
            }

            g.drawImageRegion(PaperPanel.paperImages[3], 0, 0, 8, 16, 2, x + w, y + 5, 24);
            g.drawImageRegion(PaperPanel.paperImages[4], 0, 0, 8, 17, 2, x + w, y + h - 6 - 16, 24);
        }

        if(w >= 20) {
            for(offset = 0; offset < h - 37; offset += 10) {
                g.drawScaledImage(PaperPanel.paperImages[7], x, y + 19 + offset, 0);
            }

            g.drawScaledImage(PaperPanel.paperImages[3], x, y + 5, 0);
            g.drawScaledImage(PaperPanel.paperImages[4], x, y + h - 6 - 16, 0);
        }

        // Outer rails are 14 pixels wide, 14 pixels outside each side, with 19-pixel caps at top
        // and bottom.
        for(offset = 0; offset < h - 37; offset += 10) {
            g.drawImageRegion(PaperPanel.paperImages[1], 0, 0, 14, 10, 2, x + w + 14, y + 19 + offset, 24);
        }

        g.drawImageRegion(PaperPanel.paperImages[0], 0, 0, 14, 19, 2, x + w + 14, y, 24);
        g.drawImageRegion(PaperPanel.paperImages[2], 0, 0, 14, 19, 2, x + w + 14, y + h - 19, 24);
        for(offset = 0; offset < h - 38; offset += 10) {
            g.drawScaledImage(PaperPanel.paperImages[1], x - 14, y + 19 + offset, 0);
        }

        g.drawScaledImage(PaperPanel.paperImages[0], x - 14, y, 0);
        g.drawScaledImage(PaperPanel.paperImages[2], x - 14, y + h - 19, 0);
        // Ornaments go at y + 9 and y + h - 25 on both sides, using different transforms per
        // corner.
        g.drawImageRegion(PaperPanel.paperImages[8], 0, 0, 16, 16, 2, x + w, y + 9, 24);
        g.drawScaledImage(PaperPanel.paperImages[8], x, y + 9, 0);
        g.drawImageRegion(PaperPanel.paperImages[8], 0, 0, 16, 16, 7, x + w, y + h - 25, 24);
        g.drawImageRegion(PaperPanel.paperImages[8], 0, 0, 16, 16, 1, x, y + h - 25, 20);

    }
}
