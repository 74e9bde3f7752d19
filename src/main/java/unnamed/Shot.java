package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A shot that flies onto its target, 14 pixels a tick after its delay: from above the target, or
 * from the caster when a skill fires it. On landing it plays its effect on the target, shows the
 * amount and hands a target with no health left to Unit.applyTo (otherwise the target jumps).
 */
public final class Shot extends Actor2 {

    private static final int SPRITE = 47;
    private static final int SPEED = 14;
    public int amount;
    public Entity source;
    private int effectId = -1;

    public Shot(Entity target, int effectId) {
        super.target = target;
        this.effectId = effectId;
        super.posX = target.posX;
        // Starts 120 px straight above the target, with no delay and no source.
        super.posY = target.posY - 120;
    }

    /**
     * Homes on target's position each tick, so it follows a moving target.
     */
    public Shot(short x, int y, short targetX, short targetY, int delay, Actor actor, Entity target) {
        super.posX = x;
        super.posY = y;
        super.delay = delay;
        this.source = actor;
        super.target = target;
    }

    public final void setParam(int value) {
        this.amount = value;
    }

    public final void draw(ScaledGraphics g) {
        Image image;
        if (super.delay <= 0 && (image = Sprites.getImage(SPRITE)) != null) {
            // Anchor 3 is HCENTER | VCENTER, so the first frame is centred on the position.
            g.drawImageRegion(image, 0, 0, Sprites.getFrameWidth(SPRITE), Sprites.getFrameHeight(SPRITE), 0, super.posX,
                    super.posY, 3);
        }
    }

    public final void update() {
        if (super.delay > 0) {
            --super.delay;
            return;
        }
        int dx = super.target.posX - super.posX;
        int dy = super.target.posY - super.posY;
        // Distance is |dx| + |dy|. Once within one step, the shot snaps onto the target rather
        // than overshooting.
        if (Math.abs(dx) + Math.abs(dy) > SPEED) {
            int angle = MathUtil.angle(dx, dy);
            // * binds tighter than >>, so the product is shifted: a MathUtil value of 1024 gives
            // the full 14 px step.
            super.posX += SPEED * MathUtil.cos(angle) >> 10;
            super.posY += SPEED * MathUtil.sin(angle) >> 10;
            return;
        }
        super.posX = super.target.posX;
        super.posY = super.target.posY;
        super.finished = true;
        if (this.effectId >= 0) {
            Effects.addEffectToUi(this.effectId, super.posX, super.posY);
        }
        // Shown 35 px above the landing point, moving away from the source's side; with no source
        // it takes direction 1, and applyTo below gets -1.
        Actor2.showDeduction(this.amount, super.posX, super.posY - 35,
                this.source != null && this.source.posX > super.posX ? -1 : 1);
        if (super.target.getTimer() <= 0) {
            Unit.applyTo(super.target, this.source != null ? this.source.x : -1);
        } else {
            super.target.startJump();
        }
    }
}
