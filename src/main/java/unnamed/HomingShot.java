/*
 * Moves a shot toward its target entity by about speed2 pixels per update. It re-aims each tick at
 * the target's current y/z and leaves a trail while both coordinates still differ. On reaching
 * both axes it snaps to the target, spawns an impact once and counts arrival updates; draw() shows
 * a four-sprite ring only after arrival. The fifth arrival update finishes the shot, shows the
 * reward deduction and either applies Unit to the target or attaches it to the owner.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class HomingShot extends Actor2
{
    private int deltaX;
    private int deltaY;
    private int angle;
    private int frame;
    private int targetX;
    private int targetY;
    private int spriteId;
    private int hitCount;
    private boolean arrived;
    private short speed2;
    private short stepX;
    private short stepY;
    private boolean reachedX;
    private boolean reachedY;
    private int distX;
    private int distY;
    
    public HomingShot(final short posX, final short posY, final Entity target) {
        this.frame = 3;
        this.posX = posX;
        this.posY = posY;
        this.target = target;
        this.targetX = target.y;
        this.targetY = target.z;
        this.spriteId = 16;
        this.speed2 = 15;
        // The extra 5 only holds until the first update, which re-reads the target's y/z whenever
        // target is set.
        this.targetY += 5;
    }
    
    private static void spawnEffect(final int x, final int y, final int effectId) {
        Effects.addToWorld(new Sprites(x, y, effectId));
    }
    
    @Override
    public final void draw(final ScaledGraphics scaledGraphics) {
        // Only after arrival: four copies of the frame row selected by frame (3 from the
        // constructor) of sprite 16 ring a point 5 px above the target, 15 px to either side and
        // 10 px above and below it.
        if (this.arrived) {
            final Image image = Sprites.getImage(this.spriteId);
            if (image != null) {
                try {
                    scaledGraphics.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(this.spriteId), Sprites.getFrameWidth(this.spriteId), Sprites.getFrameHeight(this.spriteId), 0, this.targetX + 15, this.targetY - 5, 3);
                    scaledGraphics.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(this.spriteId), Sprites.getFrameWidth(this.spriteId), Sprites.getFrameHeight(this.spriteId), 0, this.targetX - 15, this.targetY - 5, 3);
                    scaledGraphics.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(this.spriteId), Sprites.getFrameWidth(this.spriteId), Sprites.getFrameHeight(this.spriteId), 0, this.targetX, this.targetY + 10 - 5, 3);
                    scaledGraphics.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(this.spriteId), Sprites.getFrameWidth(this.spriteId), Sprites.getFrameHeight(this.spriteId), 0, this.targetX, this.targetY - 10 - 5, 3);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    @Override
    public final void update() {
        if (this.target != null) {
            this.targetX = this.target.y;
            this.targetY = this.target.z;
        }
        // The direction is recomputed every tick from the current position, so the shot follows a
        // moving target.
        this.deltaX = (short)(this.targetX - this.posX);
        this.deltaY = (short)(this.targetY - this.posY);
        this.angle = MathUtil.angle(this.deltaX, this.deltaY);
        // The >> 10 removes a 1024 scale from the cos/sin product, leaving a per-axis step of at
        // most about speed2 pixels.
        this.stepX = (short)(this.speed2 * MathUtil.cos(this.angle) >> 10);
        this.stepY = (short)(this.speed2 * MathUtil.sin(this.angle) >> 10);
        this.posX += this.stepX;
        this.posY += this.stepY;
        this.distX = Math.abs(this.posX - this.targetX);
        this.distY = Math.abs(this.posY - this.targetY);
        // Snaps onto the target axis once the remaining gap is no larger than this tick's step.
        if (this.distX <= this.stepX) {
            this.posX = (short)this.targetX;
            this.reachedX = true;
        }
        if (this.distY <= this.stepY) {
            this.posY = (short)this.targetY;
            this.reachedY = true;
        }
        // A target on layer 1 at level 1 or 5 counts as reached at once, so the shot lands on its
        // first update.
        if (this.target.layer == 1 && (this.target.getLevel() == 1 || this.target.getLevel() == 5)) {
            this.reachedX = true;
            this.reachedY = true;
        }
        if (this.reachedX && this.reachedY) {
            this.posX = this.targetX;
            this.posY = this.targetY;
            // Impact effect 54 is spawned only on the first arrival update; hitCount then rises
            // once per update while arrived.
            if (this.hitCount <= 0) {
                spawnEffect(this.posX, this.posY, 54);
            }
            ++this.hitCount;
            this.arrived = true;
        }
        // After five arrival updates the shot finishes; with no reward it is also marked killed.
        if (this.hitCount == 5) {
            super.finished = true;
            if (this.reward == 0) {
                super.killed = true;
            }
            // The sign passed is -1 when the owner's y is larger than the target's, otherwise 1.
            Actor2.showDeduction(this.reward, this.target.y, this.target.z, (this.owner.y > this.target.y) ? -1 : 1);
            // A target with no remaining expiry gets Unit.applyTo with the owner's x; otherwise it
            // is attached to the owner.
            if (this.target.getExpiry() <= 0L) {
                Unit.applyTo(this.target, this.owner.x);
            }
            else {
                this.target.attachTo(this.owner);
            }
        }
        // leave a trail while still travelling diagonally
        if (this.posX != this.targetX && this.posY != this.targetY) {
            spawnEffect(this.posX, this.posY, 19);
            spawnEffect(this.posX, this.posY, 16);
        }
    }
}
