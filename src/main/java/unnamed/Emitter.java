package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A glowing orb that sets off beside the target and drifts onto it, leaving sparks behind. On
 * arrival it shows the value its skill gave it and hands a target with no health left to
 * Unit.applyTo.
 */
public final class Emitter extends Actor2 {

    private static final int SPRITE = 45;
    private static final int SPEED = 8;
    private int frame;

    public Emitter(short x, short y, Entity target) {
        super.posX = x;
        super.posY = y;
        super.target = target;
    }

    public final void draw(ScaledGraphics g) {
        Image image;
        if ((image = Sprites.getImage(SPRITE)) != null) {
            g.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(SPRITE), Sprites.getFrameWidth(SPRITE),
                    Sprites.getFrameHeight(SPRITE), 0, super.posX, super.posY, 3);
        }
    }

    public final void update() {
        int frames = Sprites.getFrameCount(SPRITE);
        // Wraps at the sprite's frame count, and stays at 0 when the count is 0.
        this.frame = frames > 0 ? (this.frame + 1) % frames : 0;
        int dx = super.target.posX - super.posX;
        int dy = super.target.posY - super.posY;
        // Stops when within 8 units by Manhattan distance, without snapping onto the target.
        if (Math.abs(dx) + Math.abs(dy) > SPEED) {
            int angle = MathUtil.angle(dx, dy);
            // cos and sin are scaled by 1024, so each step is about 8 units along the angle.
            super.posX += SPEED * MathUtil.cos(angle) >> 10;
            super.posY += SPEED * MathUtil.sin(angle) >> 10;
            // Sparks are left on every second moving update.
            if (++super.tick % 2 == 0) {
                Sprites.spawnEffect(super.posX, super.posY, 4);
            }
            return;
        }
        super.finished = true;
        // A reward of zero marks the actor killed as well as finished.
        if (super.reward == 0) {
            super.killed = true;
        }
        Sprites.spawnEffect(super.target.posX, super.target.posY, 3);
        Actor2.showDeduction(super.reward, super.target.posX, super.target.posY, 1);
        // A target with no timer left goes to Unit.applyTo; otherwise it only reacts to the hit.
        if (super.target.getTimer() <= 0) {
            Unit.applyTo(super.target, -1);
        } else {
            super.target.onHit();
        }
    }
}
