/*
 * Plays sprite SPRITE once, one frame per update, at the position of every non-null target in the
 * shared list. Update advances the frame that draw reads, so draw shows each frame until finished
 * is set.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A ground burst that plays its sprite strip once under every target and ends.
 */
public final class AreaEffect extends Actor2 {

    private static final int SPRITE = 56;
    private final ItemList targets;
    private int frame;

    public AreaEffect(ItemList targets) {
        this.targets = targets;
    }

    public final void draw(ScaledGraphics g) {
        Image image;
        if ((image = Sprites.getImage(SPRITE)) == null) {
            return;
        }
        for (int i = 0; i < this.targets.size(); ++i) {
            Entity target = (Entity) this.targets.get(i);
            if (target != null) {
                // Frames are stacked vertically in the sheet, so frame 2 of a 20-pixel-high strip
                // starts at row 40.
                g.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(SPRITE), Sprites.getFrameWidth(SPRITE),
                        Sprites.getFrameHeight(SPRITE), 0, target.posX, target.posY, 3);
            }
        }
    }

    public final void update() {
        if (++this.frame >= Sprites.getFrameCount(SPRITE)) {
            super.finished = true;
        }
    }
}
