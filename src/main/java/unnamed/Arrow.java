/*
 * Moves one arrow per target each update until it lands, then shows a hit effect, any damage
 * number and a jump on that target. The positions are built from owner on the first update, so
 * targets and owner must be set before then.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A volley from owner: one arrow flies to each target, 16 pixels a tick. Each arrow that lands
 * shows its damage over its target; the volley ends when every arrow has landed.
 */
public final class Arrow extends Actor2 {

    private static final int SPEED = 16;
    public int type;
    public int[] damages;
    public ItemList targets;
    public BuffEffect owner;
    private int[] xs;
    private int[] ys;
    private boolean[] landed;

    public final void draw(ScaledGraphics g) {
        Image image;
        if (this.xs == null || (image = Sprites.getImage(this.type)) == null) {
            return;
        }
        for (int i = 0; i < this.xs.length; ++i) {
            if (!this.landed[i]) {
                g.drawImageRegion(image, 0, 0, Sprites.getFrameWidth(this.type), Sprites.getFrameHeight(this.type), 0,
                        this.xs[i], this.ys[i], 3);
            }
        }
    }

    public final void update() {
        // The arrows all start 30 pixels above the owner's position.
        if (this.xs == null) {
            int count = this.targets.size();
            this.xs = new int[count];
            this.ys = new int[count];
            this.landed = new boolean[count];
            for (int i = 0; i < count; ++i) {
                this.xs[i] = this.owner.posX;
                this.ys[i] = this.owner.posY - 30;
            }
        }
        boolean flying = false;
        for (int i = 0; i < this.xs.length; ++i) {
            Entity target = (Entity) this.targets.get(i);
            if (this.landed[i]) {
                continue;
            }
            // A missing target counts as landed, so it shows no hit and does not keep the volley
            // alive.
            if (target == null) {
                this.landed[i] = true;
                continue;
            }
            int dx = target.posX - this.xs[i];
            int dy = target.posY - 20 - this.ys[i];
            // The test uses the sum of |dx| and |dy|. For example, dx 10 and dy 5 give 15, which
            // is within 16, so the arrow lands this tick.
            if (Math.abs(dx) + Math.abs(dy) > SPEED) {
                int angle = MathUtil.angle(dx, dy);
                // The product is shifted right by 10 (divided by 1024). A factor of 512 gives 16 *
                // 512 >> 10 = 8 pixels.
                this.xs[i] += SPEED * MathUtil.cos(angle) >> 10;
                this.ys[i] += SPEED * MathUtil.sin(angle) >> 10;
                flying = true;
            } else {
                this.landed[i] = true;
                Sprites.spawnEffect(target.posX, target.posY - 20, 30);
                if (this.damages != null && i < this.damages.length) {
                    // The last argument is -1 when the owner stands to the right of the target,
                    // and 1 otherwise.
                    Actor2.showDeduction(this.damages[i], target.posX, target.posY - 35, this.owner.posX > target.posX ? -1 : 1);
                }
                target.startJump();
            }
        }
        // The volley ends on the first update in which no arrow moved, which includes the tick on
        // which the last arrow lands.
        if (!flying) {
            super.finished = true;
        }
    }
}
