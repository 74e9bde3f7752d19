/*
 * Plays a charge-up at the caster, then steps a sprite down a precomputed diagonal path onto the
 * target and applies the hit on arrival. The constructor builds the path points. Update runs a
 * three-frame animation counter and, from the ninth update on, advances one path point per call.
 * Draw shows the charge sprites until then and the moving sprite afterwards. On the last point it
 * spawns impact effects, shows the damage and passes a defeated target to Unit.applyTo.
 */
package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

public final class DiveStrike extends Actor2
{

    public DiveStrike(final short sourceX, final short sourceY, final short targetX, final short targetY, final Entity owner, final Entity target) {
        this.jitter = new int[] { 50, 80, 100, 70, 40, 60 };
        this.offsetX = new short[] { -20, 0, 20 };
        this.offsetY = new short[] { 0, 20, 0 };
        super.lifetime = 8;
        this.targetX = targetX;
        this.targetY = targetY;
        // The charge-up is drawn 25 pixels above the source point.
        this.x3 = sourceX;
        this.y3 = (short)(sourceY - 25);
        super.posX = this.targetX - 60;
        // The path starts 60 left of the target and 140 to 200 above it; the extra height is
        // picked at random from jitter.
        super.posY = this.targetY - 100 - this.jitter[Math.abs(MainCanvas.random.nextInt() % this.jitter.length)];
        this.dx = this.targetX - super.posX;
        this.dy = this.targetY - super.posY;
        MathUtil.angle(this.dx, this.dy);
        int segments;
        // About one point per 30 pixels of path, with at least two: dx 60 and dy 150 give 210/30 =
        // 7 points.
        if ((segments = (Math.abs(this.dx) + Math.abs(this.dy)) / 30) < 2) {
            segments = 2;
        }
        this.xs = new int[segments];
        this.ys = new int[segments];
        for (int j = 0; j < segments; ++j) {
            // The points run from the start toward the target but stop one step short; update
            // overwrites the last slot with the target itself.
            this.xs[j] = super.posX + j * this.dx / segments;
            this.ys[j] = super.posY + j * this.dy / segments;
        }
        Sprites.spawnEffect(targetX, targetY, 45);
        this.spriteId = 35;
        super.owner = owner;
        super.target = target;
    }
    
    public final void draw(final ScaledGraphics scaledGraphics) {
        if (!this.arrived) {
            final Image image;
            if ((image = Sprites.getImage(45)) != null) {
                // Before arrival, draws the charge sprite at the source, with its row chosen by
                // frame, plus three copies of effect 64 to the left of it, below it and to its
                // right.
                scaledGraphics.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(45), Sprites.getFrameWidth(45), Sprites.getFrameHeight(45), 0, this.x3, this.y3, 3);
            }
            for (int i = 0; i < 3; ++i) {
                final Image image2;
                if ((image2 = Sprites.getImage(64)) != null) {
                    scaledGraphics.drawImageRegion(image2, 0, this.frame * Sprites.getFrameHeight(64), Sprites.getFrameWidth(64), Sprites.getFrameHeight(64), 0, this.x3 + this.offsetX[i], this.y3 + this.offsetY[i], 3);
                }
            }
            return;
        }
        final Image image3;
        if ((image3 = Sprites.getImage(this.spriteId)) != null) {
            scaledGraphics.drawScaledImage(image3, this.xs[this.pathIndex], this.ys[this.pathIndex], 3);
        }
    }
    
    public final void update() {
        ++this.frame;
        if (this.frame >= 3) {
            this.frame = 0;
            ++this.animTimer;
        }
        // animTimer counts completed three-frame cycles, so this starts on the ninth update and
        // then runs on every update, moving one path point per call.
        if (this.animTimer >= 3) {
            this.arrived = true;
            if (this.pathIndex < this.xs.length) {
                ++this.pathIndex;
                // The first step (index 1) gets no trail puff, and neither does the step past the
                // end.
                if (this.pathIndex < this.xs.length && this.pathIndex > 1) {
                    Sprites.spawnEffect(this.xs[this.pathIndex], this.ys[this.pathIndex], 64);
                }
            }
            // Past the end, the sprite is pinned to the exact target, marked finished, and the
            // impact and damage are resolved.
            if (this.pathIndex >= this.xs.length) {
                this.pathIndex = this.xs.length - 1;
                this.xs[this.pathIndex] = this.targetX;
                this.ys[this.pathIndex] = this.targetY;
                super.finished = true;
                for (int i = 0; i < 5; ++i) {
                    Effects.addToUi(new Particle(this.targetX, this.targetY, 23));
                }
                Sprites.spawnEffect(this.xs[this.pathIndex] + 7, this.ys[this.pathIndex] + 10, 4);
                Sprites.spawnEffect(this.xs[this.pathIndex], this.ys[this.pathIndex], 3);
                Effects.addToWorld(new Bubble(this.xs[this.pathIndex], this.ys[this.pathIndex], 6, 50));
                if (super.reward > 0) {
                    // The direction is -1 when the owner's y exceeds the target's, otherwise 1.
                    Actor2.showDeduction(super.reward, super.target.y, super.target.z, (super.owner.y > super.target.y) ? -1 : 1);
                }
                if (super.target.getHealth() <= 0L) {
                    Unit.applyTo(super.target, super.owner.x);
                }
            }
        }
    }
    
    private int dx;
    private int dy;
    private int pathIndex;
    private int targetX;
    private int targetY;
    private int spriteId;
    private int[] jitter;
    private short animTimer;
    private byte frame;
    private int[] xs;
    private int[] ys;
    private short[] offsetX;
    private short[] offsetY;
    private boolean arrived;
    private short x3;
    private short y3;
}
