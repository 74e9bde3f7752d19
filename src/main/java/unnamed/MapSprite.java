/*
 * A map decoration anchored to a 16-pixel grid cell. Its sprite id is remapped at construction
 * using the server's short list, and the static imageCache maps the string of id + idOffset to a
 * pixel offset. draw() renders the cached image only when such an offset entry exists, and only if
 * it is on screen, while widening the global maximum icon size. isVisible() does a horizontal
 * range test against a scroll value, and isOccupied() checks the per-cell maps.
 */
package unnamed;

import code.main.MainCanvas;

public final class MapSprite
{
    public byte col;
    public byte row;
    public static KeyValueStore imageCache;
    private short spriteId;
    
    public MapSprite(final int col, final int row, final int spriteId) {
        // The cast to byte makes cells above 127 wrap to negative values.
        this.col = (byte)col;
        this.row = (byte)row;
        int mappedId = spriteId;
        // ids listed by the server from index 2 on are replaced by the id at index 1
        if (PacketHandler.serverShorts != null) {
            for (int i = 2; i < PacketHandler.serverShorts.length; ++i) {
                if (spriteId == PacketHandler.serverShorts[i]) {
                    mappedId = PacketHandler.serverShorts[1];
                    break;
                }
            }
        }
        this.spriteId = (short)mappedId;
    }
    
    public MapSprite() {
    }
    
    private int getImageWidth() {
        return ImageCache.get((short)(this.spriteId + Constants.idOffset)).getWidth();
    }
    
    /**
     * Returns false whenever Flags.hideDecorations is false or layerType is not 1, 2 or 3. Otherwise
     * it looks up the cell key row * mapWidth + col as a string, e.g. row 3, col 5, width 40 gives
     * "125".
     */
    public final boolean isOccupied(final int layerType) {
        if (Flags.hideDecorations) {
            KeyValueStore keyValueStore = null;
            if (layerType == 1) {
                keyValueStore = MapManager.npcMap;
            }
            else if (layerType == 2) {
                keyValueStore = MapManager.itemMap;
            }
            else if (layerType == 3) {
                keyValueStore = MapManager.flagMap;
            }
            if (keyValueStore != null) {
                if (keyValueStore.get(String.valueOf(this.row * MapManager.mapWidth + this.col)) != null) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }
    
    public final void draw(final ScaledGraphics scaledGraphics) {
        final ShortPair obj = (ShortPair) MapSprite.imageCache.get(String.valueOf(this.spriteId + Constants.idOffset));
        // Converts the cell to pixels: << 4 multiplies by 16, so col 5 gives x 80 before the
        // offset.
        int x = this.col << 4;
        int y = this.row << 4;
        if (obj != null) {
            x += obj.first;
            y += obj.second;
        }
        // Sprites without an offset entry are never drawn.
        if (obj != null) {
            final ImageEntry value = ImageCache.get((short)(this.spriteId + Constants.idOffset));
            try {
                if (value == null || value.image == null) {
                    return;
                }
                if (GameScreen.isPointVisible(x, y, ScaledGraphics.getImageWidth(value.image), ScaledGraphics.getImageHeight(value.image))) {
                    scaledGraphics.drawScaledImage(value.image, x, y, 0);
                }
                // The maxima grow even when the image was not drawn because it lay off screen.
                Constants.maxIconHeight = ((value.image.getHeight() > Constants.maxIconHeight) ? value.image.getHeight() : Constants.maxIconHeight);
                Constants.maxIconWidth = ((value.image.getWidth() > Constants.maxIconWidth) ? value.image.getWidth() : Constants.maxIconWidth);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public final boolean isVisible(final int scrollX) {
        final ShortPair obj = (ShortPair) MapSprite.imageCache.get(String.valueOf(this.spriteId + Constants.idOffset));
        final int x = (this.col << 4) + ((obj != null) ? obj.first : 0);
        // Visible when x lies within one image width beyond either edge; for example, scrollX 100,
        // width 20 and screen 240 accept x from 80 to 360.
        return x >= scrollX - this.getImageWidth() && x - this.getImageWidth() <= scrollX + MainCanvas.screenWidth;
    }
    
    static {
        MapSprite.imageCache = new KeyValueStore();
    }
}
