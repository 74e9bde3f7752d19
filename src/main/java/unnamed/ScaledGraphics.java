/*
 * Lets callers draw in logical units: drawing, clipping and translation calls multiply positions
 * and sizes by the static scale, and the size and translation getters divide by it, while colour,
 * font, transform and anchor pass through. The graphics field must be assigned before any call.
 */
package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wraps a Graphics context and multiplies all coordinates by a global scale factor.
 */
public final class ScaledGraphics
{
    public Graphics graphics;
    /**
     * Shared by all instances; the getters divide by it with integer division, dropping any
     * remainder.
     */
    public static int scale;
    private int tileWidth;
    private int tileHeight;
    
    
    static
    {
        ScaledGraphics.scale = 1;
    }
    
    /**
     * Only the position is scaled; the fourth argument reaches Graphics.drawImage as its anchor.
     */
    public final void drawScaledImage(final Image image, final int srcX, final int srcY, final int srcWidth) {
        graphics.drawImage(image, srcX * ScaledGraphics.scale, srcY * ScaledGraphics.scale, srcWidth);
    }
    
    public final void drawScaledLine(final int dstX, final int dstY, final int dstWidth, final int dstHeight) {
        graphics.drawLine(dstX * ScaledGraphics.scale, dstY * ScaledGraphics.scale, dstWidth * ScaledGraphics.scale, dstHeight * ScaledGraphics.scale);
    }
    
    public final void drawRect(final int x, final int y, final int width, final int height) {
        // Filled strips one logical unit thick make the outline grow with scale. The bottom strip
        // is width+1 long to fill the corner: at x=0, y=0, width 10, height 5 the right strip
        // covers column 10, rows 0-4, and the bottom strip row 5, columns 0-10.
        fillRect(x, y, 1, height);
        fillRect(x + width, y, 1, height);
        fillRect(x, y, width, 1);
        fillRect(x, y + height, width + 1, 1);
    }
    
    public final void drawImageRegion(final Image image, final int srcImgX, final int srcImgY, final int srcWidth, final int scaledSrcHeight, final int transform, final int destImgX, final int destImgY, final int anchor) {
        // Source region and destination are both scaled, so the image must be stored at the
        // current scale.
        graphics.drawRegion(image, srcImgX * ScaledGraphics.scale, srcImgY * ScaledGraphics.scale, srcWidth * ScaledGraphics.scale, scaledSrcHeight * ScaledGraphics.scale, transform, destImgX * ScaledGraphics.scale, destImgY * ScaledGraphics.scale, anchor);
    }
    
    public final void fillRect(final int x, final int y, final int width, final int height) {
        graphics.fillRect(x * ScaledGraphics.scale, y * ScaledGraphics.scale, width * ScaledGraphics.scale, height * ScaledGraphics.scale);
    }
    
    public final int getOffsetX() {
        return graphics.getTranslateX() / ScaledGraphics.scale;
    }
    
    public final int getOffsetY() {
        return graphics.getTranslateY() / ScaledGraphics.scale;
    }

    public final void setClip(final int x, final int y, final int width, final int height) {
        graphics.setClip(x * ScaledGraphics.scale, y * ScaledGraphics.scale, width * ScaledGraphics.scale, height * ScaledGraphics.scale);
    }

    public final void setColor( final int color )
    {
        graphics.setColor( color );
    }    

    /**
     * Selects the small system font in the given style bits (Font.STYLE_BOLD, _ITALIC,
     * _UNDERLINED); other bits are ignored.
     */
    public final void setFont(final int style) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, style & 7, Font.SIZE_SMALL));
    }
    
    public final void translate(final int dx, final int dy) {
        graphics.translate(dx * ScaledGraphics.scale, dy * ScaledGraphics.scale);
    }
    
    public static int getImageWidth(final Image image) {
        return image.getWidth() / ScaledGraphics.scale;
    }
    
    public static int getImageHeight(final Image image) {
        return image.getHeight() / ScaledGraphics.scale;
    }
    
    public final void drawTiledBackground(final int width, final int height) {
        final int originX = 0;
        final int originY = 0;
        final int scaledWidth = width;
        final int scaledHeight = height;
        // Tile size is cached in logical units and refreshed if the button image changes size.
        if (tileWidth != getImageWidth(GameScreen.buttonImage)) {
            tileWidth = getImageWidth(GameScreen.buttonImage);
        }
        if (tileHeight != getImageHeight(GameScreen.buttonImage)) {
            tileHeight = getImageHeight(GameScreen.buttonImage);
        }
        // These values are in logical units; setClip multiplies them by scale.
        setClip(originX, originY, scaledWidth, scaledHeight);
        // Tiles run backwards from the right and bottom edges, one past each edge so the clip is
        // covered. Example: width 100 and tile width 30 give tileX 0, 30, 60, 90, 120, drawn at x
        // 100, 70, 40, 10, -20.
        for (int tileX = originX % tileWidth; tileX < scaledWidth + tileWidth; tileX += tileWidth) {
            for (int tileY = originY % tileHeight; tileY < scaledHeight + tileHeight; tileY += tileHeight) {
                // drawScaledImage scales these positions. Anchor 20 places each
                // image by its top-left corner.
                drawScaledImage(GameScreen.buttonImage, originX + scaledWidth - tileX, originY + scaledHeight - tileY, 20);
            }
        }
        // restore the clip to the whole screen
        setClip(-getOffsetX(), -getOffsetY(), MainCanvas.screenWidth, MainCanvas.screenHeight);
    }
}
