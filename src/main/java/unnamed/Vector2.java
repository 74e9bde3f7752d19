package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The burst left where a chaser lands: it plays its sprite strip once at (x, y) and ends.
 */
public final class Vector2 extends Actor2 {

    private static final int SPRITE = 120;
    private int frame;

    public Vector2(short x, short y) {
        super.posX = x;
        super.posY = y;
    }

    public final void draw(ScaledGraphics g) {
        Image image;
        if ((image = Sprites.getImage(SPRITE)) != null) {
            g.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(SPRITE), Sprites.getFrameWidth(SPRITE),
                    Sprites.getFrameHeight(SPRITE), 0, super.posX, super.posY, 3);
        }
    }

    public final void update() {
        if (++this.frame >= Sprites.getFrameCount(SPRITE)) {
            super.finished = true;
        }
    }
}
