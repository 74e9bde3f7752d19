/*
 * Moves a bolt each tick toward a point that follows its target, then resolves the hit once.
 * update() steps SPEED pixels along the direction from MathUtil.angle. When the bolt is within
 * SPEED of the point it snaps there and sets finished. If a target is set it then shows the reward
 * and either calls Unit.applyTo or the target's onHit, depending on the target's timer. draw()
 * shows the current strip frame 30 pixels above the position.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A bolt that flies from its start toward the target (following it as it moves), 14 pixels a
 * tick. On arrival it shows the value its skill gave it and hands a target with no health left
 * to Unit.applyTo.
 */
public final class HomingBolt extends Actor2 {

    private static final int SPRITE = 96;
    private static final int SPEED = 14;
    private int targetX;
    private int targetY;
    private int frame;

    public HomingBolt(short x, short y, short targetX, short targetY) {
        super.posX = x;
        super.posY = y;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public final void draw(ScaledGraphics g) {
        Image image;
        if ((image = Sprites.getImage(SPRITE)) != null) {
            g.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(SPRITE), Sprites.getFrameWidth(SPRITE),
                    Sprites.getFrameHeight(SPRITE), 0, super.posX, super.posY - 30, 3);
        }
    }

    public final void update() {
        int frames = Sprites.getFrameCount(SPRITE);
        // The frame-count check avoids a modulo by zero when the sheet has no frames.
        this.frame = frames > 0 ? (this.frame + 1) % frames : 0;
        if (super.target != null) {
            this.targetX = super.target.posX;
            this.targetY = super.target.posY;
        }
        int dx = this.targetX - super.posX;
        int dy = this.targetY - super.posY;
        // The test uses |dx| + |dy|, not the true length, to decide whether another full step is
        // taken.
        if (Math.abs(dx) + Math.abs(dy) > SPEED) {
            int angle = MathUtil.angle(dx, dy);
            // Multiplication binds before the shift, so this is (14 * cos) >> 10. At 0 degrees: 14
            // * 1024 >> 10 = 14. At 45 degrees: 14 * 724 >> 10 = 9.
            super.posX += SPEED * MathUtil.cos(angle) >> 10;
            super.posY += SPEED * MathUtil.sin(angle) >> 10;
            return;
        }
        super.posX = this.targetX;
        super.posY = this.targetY;
        super.finished = true;
        // A zero reward also sets killed, on top of finished.
        if (super.reward == 0) {
            super.killed = true;
        }
        if (super.target != null) {
            Sprites.spawnEffect(this.targetX, this.targetY - 20, 24);
            Actor2.showDeduction(super.reward, this.targetX, this.targetY,
                    super.source != null && super.source.posX > this.targetX ? -1 : 1);
            if (super.target.getTimer() <= 0) {
                // With no source, -1 is passed as the owner id.
                Unit.applyTo(super.target, super.source != null ? super.source.ownerId : -1);
            } else {
                super.target.onHit();
            }
        }
    }
}
