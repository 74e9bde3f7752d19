/*
 * Draws a thick straight line with a white core between two points, in one of three ways chosen by
 * the constructor. The first links a source to a target, attaches the target and shrinks away. The
 * second is a vertical beam from the screen bottom up to an entity. The third is a pulsing line
 * that lasts 25 updates. The inherited lifetime field serves as the mode: 0 shrinks the thickness
 * by one per update until it reaches zero, and 1 counts life down while cycling the thickness.
 */
package unnamed;

public final class TradeCommand extends Actor2
{
    public TradeCommand(final int x1, final int y1, final int x2, final int y2, final Entity source, final Entity target) {
        this.colors = new int[] { -35398, -8388747, -9066753, -65536 };
        this.colorIndex = 0;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.dx = this.x2 - x1;
        this.dy = this.y2 - y1;
        // The angle, on the 0 to 360 scale that draw tests, decides whether the line is widened
        // horizontally or vertically.
        this.angle = MathUtil.angle(this.dx, this.dy);
        this.thickness = 4;
        this.source = source;
        super.target = target;
        Sprites.spawnEffect(this.x2, this.y2, 50);
        super.target.attachTo(source);
        super.lifetime = 0;
    }

    public TradeCommand(final Entity entity) {
        this.colors = new int[] { -35398, -8388747, -9066753, -65536 };
        this.colorIndex = 0;
        this.x1 = entity.y;
        // Starts 5 pixels above the screen bottom, directly below the entity, so the line is
        // vertical.
        this.y1 = BaseScreen.screenBottom - 5;
        this.x2 = entity.y;
        this.y2 = entity.z;
        this.dx = this.x2 - this.x1;
        this.dy = this.y2 - this.y1;
        this.angle = MathUtil.angle(this.dx, this.dy);
        this.thickness = 10;
        Sprites.spawnEffect(this.x2, this.y2, 50);
        entity.attachTo(this.source);
        super.lifetime = 0;
        // Colour 3 of the table with thickness 10; in mode 0 it fades out over ten updates.
        this.colorIndex = 3;
        Sprites.spawnEffect(entity.y, entity.z, 55);
    }

    public TradeCommand(final int x1, final int y1, final int x2, final int y2, final int thickness) {
        this.colors = new int[] { -35398, -8388747, -9066753, -65536 };
        this.colorIndex = 0;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.dx = this.x2 - this.x1;
        this.dy = this.y2 - this.y1;
        this.angle = MathUtil.angle(this.dx, this.dy);
        this.thickness = thickness;
        // maxThickness lets update restart the pulse from the full width.
        this.maxThickness = this.thickness;
        this.life = 25;
        super.lifetime = 1;
        this.colorIndex = 1;
    }

    public final void draw(final ScaledGraphics scaledGraphics) {
        // Mostly vertical lines are thickened sideways, the others up and down
        if ((this.angle > 60 && this.angle < 120) || (this.angle > 240 && this.angle < 300)) {
            scaledGraphics.setColor(this.colors[this.colorIndex]);
            // Each pass draws lines offset by +i and -i, so thickness t covers offsets -(t-1) to
            // t-1; a thickness of 4 gives a band 7 pixels wide.
            for (int i = 0; i < this.thickness; ++i) {
                scaledGraphics.drawScaledLine(this.x1 + i, this.y1, this.x1 + i + this.dx, this.y1 + this.dy);
                scaledGraphics.drawScaledLine(this.x1 - i, this.y1, this.x1 - i + this.dx, this.y1 + this.dy);
            }
            // Colour -1 sets all RGB bits (white); the core uses half the thickness, so 4 gives
            // offsets -1 to 1.
            scaledGraphics.setColor(-1);
            for (int j = 0; j < this.thickness / 2; ++j) {
                scaledGraphics.drawScaledLine(this.x1 + j, this.y1, this.x1 + j + this.dx, this.y1 + this.dy);
                scaledGraphics.drawScaledLine(this.x1 - j, this.y1, this.x1 - j + this.dx, this.y1 + this.dy);
            }
        }
        else {
            scaledGraphics.setColor(this.colors[this.colorIndex]);
            for (int k = 0; k < this.thickness; ++k) {
                scaledGraphics.drawScaledLine(this.x1, this.y1 + k, this.x1 + this.dx, this.y1 + this.dy + k);
                scaledGraphics.drawScaledLine(this.x1, this.y1 - k, this.x1 + this.dx, this.y1 + this.dy - k);
            }
            scaledGraphics.setColor(-1);
            for (int l = 0; l < this.thickness / 2; ++l) {
                scaledGraphics.drawScaledLine(this.x1, this.y1 + l, this.x1 + this.dx, this.y1 + this.dy + l);
                scaledGraphics.drawScaledLine(this.x1, this.y1 - l, this.x1 + this.dx, this.y1 + this.dy - l);
            }
        }
    }
    
    public final void update() {
        // Mode 0: a thickness of 4 reaches 0 after four updates, which finishes the line.
        if (super.lifetime == 0) {
            --this.thickness;
            if (this.thickness <= 0) {
                super.finished = true;
            }
        }
        // Mode 1: life 25 reaches 0 on the 25th update. Meanwhile the thickness counts down and
        // jumps back to maxThickness at 0, so the line pulses.
        if (super.lifetime == 1) {
            if (this.life >= 0) {
                --this.life;
            }
            if (this.life <= 0) {
                super.finished = true;
            }
            --this.thickness;
            if (this.thickness <= 0) {
                this.thickness = this.maxThickness;
            }
        }
    }
    
    private int dx;
    private int dy;
    private int x1;
    private int y1;
    private int x2;
    private int y2;
    private int life;
    private int maxThickness;
    private int angle;
    private int thickness;
    private int colorIndex;
    private Entity source;
    private int[] colors;
}
