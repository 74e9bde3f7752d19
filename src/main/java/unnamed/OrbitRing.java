/*
 * Animates one orb per target, spinning around a point 30 above (x, y) and then homing in on its
 * target. update fills the shared xs, ys and landed arrays and draw only reads them. Positions use
 * MathUtil's sin and cos results shifted right by 10 bits.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One orb per target circles the caster for ORBIT ticks, then each orb flies to its target. An
 * orb that lands shows its value (values[i]) and hands a target with no health left to
 * Unit.applyTo; the ring ends when every orb has landed.
 */
public final class OrbitRing extends Actor2 {

    private static final int SPRITE = 64;
    private static final int ORBIT = 10;
    private static final int SPEED = 14;
    private final ItemList targets;
    private final int[] xs;
    private final int[] ys;
    private final boolean[] landed;
    /**
     * Ring rotation in degrees, advanced 36 per orbiting tick, so the ORBIT ticks make exactly one
     * full turn.
     */
    private int angle;

    public OrbitRing(short x, short y, ItemList targets, int[] values) {
        this(x, y, targets);
        super.values = values;
    }

    public OrbitRing(short x, short y, ItemList targets) {
        super.posX = x;
        super.posY = y - 30;
        this.targets = targets;
        this.xs = new int[targets.size()];
        this.ys = new int[targets.size()];
        this.landed = new boolean[targets.size()];
    }

    public final void draw(ScaledGraphics g) {
        Image image;
        if ((image = Sprites.getImage(SPRITE)) == null) {
            return;
        }
        for (int i = 0; i < this.xs.length; ++i) {
            // The tick > 0 check hides the orbs until the first update has placed them, since xs
            // and ys start at 0.
            if (!this.landed[i] && super.tick > 0) {
                g.drawImageRegion(image, 0, 0, Sprites.getFrameWidth(SPRITE), Sprites.getFrameHeight(SPRITE), 0, this.xs[i],
                        this.ys[i], 3);
            }
        }
    }

    public final void update() {
        ++super.tick;
        if (super.tick <= ORBIT) {
            this.angle = (this.angle + 36) % 360;
            for (int i = 0; i < this.xs.length; ++i) {
                // This spaces the orbs evenly: with 3 targets the offsets are 0, 120 and 240. With
                // no targets the loop never runs, so there is no division by zero.
                int a = (this.angle + i * 360 / this.xs.length) % 360;
                // The ring is an ellipse with a horizontal radius of 30 and a vertical radius of
                // 15.
                this.xs[i] = super.posX + (30 * MathUtil.cos(a) >> 10);
                this.ys[i] = super.posY + (15 * MathUtil.sin(a) >> 10);
            }
            return;
        }
        boolean flying = false;
        for (int i = 0; i < this.xs.length; ++i) {
            Entity target = (Entity) this.targets.get(i);
            // A null target counts as landed with no effect, so it cannot keep the ring alive.
            if (this.landed[i] || target == null) {
                this.landed[i] = true;
                continue;
            }
            int dx = target.posX - this.xs[i];
            int dy = target.posY - 20 - this.ys[i];
            // Orbs more than SPEED away by Manhattan distance step 14 along the angle. Closer ones
            // land where they are.
            if (Math.abs(dx) + Math.abs(dy) > SPEED) {
                int a = MathUtil.angle(dx, dy);
                this.xs[i] += SPEED * MathUtil.cos(a) >> 10;
                this.ys[i] += SPEED * MathUtil.sin(a) >> 10;
                flying = true;
                continue;
            }
            this.landed[i] = true;
            Sprites.spawnEffect(target.posX, target.posY - 20, 24);
            int value = super.values != null && i < super.values.length ? super.values[i] : 0;
            // The number drifts to -1 when the source stands to the right of the target.
            Actor2.showDeduction(value, target.posX, target.posY, super.source != null && super.source.posX > target.posX ? -1 : 1);
            if (target.getTimer() <= 0) {
                Unit.applyTo(target, super.source != null ? super.source.ownerId : -1);
            } else {
                target.onHit();
            }
        }
        // The ring finishes after the first tick in which no orb moved, including the tick of the
        // last landings.
        if (!flying) {
            super.finished = true;
        }
    }
}
