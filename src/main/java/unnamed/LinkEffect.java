/*
 * Draws a line two pixels thick from 30 above the source to 20 above the target. update() counts
 * tick up and ends the effect once tick reaches LIFE.
 */
package unnamed;

/**
 * A beam between the actor and its target that flickers for LIFE ticks and then ends.
 */
public final class LinkEffect extends Actor2 {

    private static final int LIFE = 10;
    private static final int[] COLORS = { 0xFFFFFF, 0x80E0FF, 0x3090FF };

    public LinkEffect(Actor actor, Entity target) {
        super.source = actor;
        super.target = target;
    }

    public final void draw(ScaledGraphics g) {
        // Only a missing target skips drawing. The source is read without a check.
        if (super.target == null) {
            return;
        }
        int x1 = super.source.posX;
        int y1 = super.source.posY - 30;
        int x2 = super.target.posX;
        int y2 = super.target.posY - 20;
        // The colour cycles by tick: tick 4 gives 4 % 3 = 1, the second colour.
        g.setColor(COLORS[super.tick % COLORS.length]);
        g.drawScaledLine(x1, y1, x2, y2);
        g.drawScaledLine(x1, y1 + 1, x2, y2 + 1);
    }

    public final void update() {
        if (++super.tick >= LIFE) {
            super.finished = true;
        }
    }
}
