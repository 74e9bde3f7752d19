/*
 * Plays one pass of sprite strip 115 on a target after a wait. update() counts delay down by one
 * per tick, and draw() shows nothing until it reaches zero. After that each tick copies the
 * target's position and advances the frame. The effect ends when the frame index reaches the
 * strip's frame count.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An impact that waits its delay, then plays its sprite strip once on the target, following it,
 * and ends.
 */
public final class ImpactEffect extends Actor2 {

    private static final int SPRITE = 115;
    private int delay;
    private int frame;

    public ImpactEffect(short x, short y, Entity target, int delay) {
        super.posX = x;
        super.posY = y;
        super.target = target;
        this.delay = delay;
    }

    public final void draw(ScaledGraphics g) {
        Image image;
        if (this.delay <= 0 && (image = Sprites.getImage(SPRITE)) != null) {
            g.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(SPRITE), Sprites.getFrameWidth(SPRITE),
                    Sprites.getFrameHeight(SPRITE), 0, super.posX, super.posY, 33);
        }
    }

    public final void update() {
        if (this.delay > 0) {
            --this.delay;
            return;
        }
        if (super.target != null) {
            super.posX = super.target.posX;
            super.posY = super.target.posY;
        }
        // The frame is incremented before the comparison. A 4-frame strip shows frame 0 first,
        // then 1, 2 and 3, and ends on the update that makes it 4.
        if (++this.frame >= Sprites.getFrameCount(SPRITE)) {
            super.finished = true;
        }
    }
}
