package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A bolt that strikes the target from above: its strip plays at the target and, on the middle
 * frame, the damage is shown and a target with no health left goes to Unit.applyTo.
 */
public final class StrikeEffect extends Actor2 {

    private static final int SPRITE = 115;
    private final int damage;
    private int frame;

    public StrikeEffect(short x, short y, int damage, Actor actor, Entity target) {
        super.posX = x;
        super.posY = y;
        this.damage = damage;
        super.source = actor;
        super.target = target;
    }

    public final void draw(ScaledGraphics g) {
        Image image;
        // Anchor 33 is HCENTER | BOTTOM: the frame's bottom edge sits on (posX, posY), so the bolt
        // comes down onto that point.
        if ((image = Sprites.getImage(SPRITE)) != null) {
            g.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(SPRITE), Sprites.getFrameWidth(SPRITE),
                    Sprites.getFrameHeight(SPRITE), 0, super.posX, super.posY, 33);
        }
    }

    public final void update() {
        int frames = Sprites.getFrameCount(SPRITE);
        // The hit lands on frame frames / 2: with 6 frames on the fourth update, with one frame on
        // the first.
        if (this.frame == frames / 2) {
            // source must not be null; it is read here without a check.
            Actor2.showDeduction(this.damage, super.posX, super.posY, super.source.x > super.posX ? -1 : 1);
            if (super.target != null) {
                if (super.target.getTimer() <= 0) {
                    Unit.applyTo(super.target, super.source.ownerId);
                } else {
                    super.target.onHit();
                }
            }
        }
        // Counted up after the check, so the hit happens exactly once.
        if (++this.frame >= frames) {
            super.finished = true;
        }
    }
}
