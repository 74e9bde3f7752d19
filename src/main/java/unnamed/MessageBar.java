/*
 * Draws up to three text strips over tiles of the 140-px-wide info background: a title strip along
 * the bottom, a subtitle strip along the top, and a third text strip. Callers set the public text
 * and offset fields, then call draw. A null text skips its strip. The layout differs depending on
 * whether the device has a pointer.
 */
package unnamed;

import code.main.MainCanvas;

public final class MessageBar
{
    public int baseX;
    public int baseY;
    public int shiftX;
    public int shiftY;
    public String titleText;
    public int titleOffsetX;
    public String subtitleText;
    public int subtitleOffsetX;
    public String bottomText;
    public int topY;
    public int bottomY;
    public int padding = 4;
    private int panelWidth;
    private int leftMargin;

    public MessageBar()
    {
        // panelWidth is two thirds of the screen width. leftMargin is computed from that value
        // before the pointer override replaces panelWidth. On a 240-wide screen, panelWidth is 160
        // and leftMargin is 240 - 40 - 160 = 40. With a pointer, panelWidth then becomes 58.
        panelWidth = (MainCanvas.screenWidth << 1) / 3;
        baseY = 0;
        leftMargin = MainCanvas.screenWidth - (MainCanvas.screenWidth / 2 - panelWidth / 2) - panelWidth;
        if (MainCanvas.pointerEnabled)
        {
            panelWidth = MainCanvas.screenWidth - 122 - 60;
        }
    }

    public void draw(ScaledGraphics g)
    {
        MainCanvas.resetViewport(g);
        if (titleText != null)
        {
            int y = MainCanvas.screenHeight - 20;
            // Draws width / 140 + 1 tiles, so a 240-wide screen gets 2 tiles covering 280 px.
            for (int i = 0; i < MainCanvas.screenWidth / 140 + 1; i++)
            {
                g.drawScaledImage(GameScreen.backInfoImage, i * 140, y + 1, 0);
            }
            FontSet.titleFont.drawText(g, titleText, MainCanvas.centerX + panelWidth / 2 - titleOffsetX + leftMargin, y + 4, 0);
        }
        if (subtitleText != null)
        {
            // With a pointer, the top strip leaves the left 117 px uncovered. Without one, tiles
            // start at 0, but the clip below still starts at 117.
            int offX = 117;
            if (!MainCanvas.pointerEnabled)
            {
                offX = 0;
            }
            for (int i = 0; i < (MainCanvas.screenWidth - offX) / 140 + 1; i++)
            {
                g.drawScaledImage(GameScreen.backInfoImage, offX + i * 140, 0, 0);
            }
            g.setClip(117, 0, MainCanvas.screenWidth - offX, 20);
            FontSet.subtitleFont.drawText(g, subtitleText, MainCanvas.centerX + panelWidth / 2 - subtitleOffsetX + leftMargin, 4, 0);
            MainCanvas.resetViewport(g);
        }
        if (bottomText != null)
        {
            // Without a pointer, one tile sits at the right edge with the text at its midpoint.
            // With a pointer, a 170-wide strip is centred 40 px below bottomY, and the second tile
            // is clipped to that width.
            if (!MainCanvas.pointerEnabled)
            {
                MainCanvas.resetViewport(g);
                g.drawScaledImage(GameScreen.backInfoImage, MainCanvas.screenWidth - 140, 0 + bottomY, 0);
                FontSet.bottomFont.drawText(g, bottomText, MainCanvas.screenWidth - 70, 4 + bottomY, 2);
            }
            else
            {
                int cx = MainCanvas.screenWidth / 2;
                MainCanvas.resetViewport(g);
                g.setClip(cx - 85, 0 + bottomY + 40, 170, 20);
                g.drawScaledImage(GameScreen.backInfoImage, cx - 85, 0 + bottomY + 40, 0);
                g.drawScaledImage(GameScreen.backInfoImage, cx - 85 + 140, 0 + bottomY + 40, 0);
                FontSet.bottomFont.drawText(g, bottomText, cx, 4 + bottomY + 40, 2);
            }
        }
        MainCanvas.resetViewport(g);
    }
}
