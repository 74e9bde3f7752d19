package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A spark that waits its delay, then plays its sprite strip once at (x, y) and ends.
 */
public final class SparkEffect extends Actor2 {

    private static final int SPRITE = 21;
    private int delay;
    private int frame;

    public SparkEffect(short x, short y, int delay) {
        super.posX = x;
        super.posY = y;
        this.delay = delay;
    }

    public final void draw(ScaledGraphics g) {
        Image image;
        if (this.delay <= 0 && (image = Sprites.getImage(SPRITE)) != null) {
            g.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(SPRITE), Sprites.getFrameWidth(SPRITE),
                    Sprites.getFrameHeight(SPRITE), 0, super.posX, super.posY, 3);
        }
    }

    public final void update() {
        if (this.delay > 0) {
            --this.delay;
            return;
        }
        if (++this.frame >= Sprites.getFrameCount(SPRITE)) {
            super.finished = true;
        }
    }
}
