/*
 * Steers a point toward a target entity, turning up to 15 degrees and speeding up each tick, until
 * it is within 16 units of the target's vertical middle on both axes. start sets position, heading
 * and speed before update runs; update sets arrived and a direction bucket giving the sprite row
 * (frame) and transform (frameOffset).
 */
package unnamed;

public final class SteeringMover
{
    private int angle;
    private int velocityX;
    private int velocityY;
    private short speed;
    public int x;
    public int y;
    private int angleIndex;
    public Entity target;
    private int tick;
    public int frame;
    public int frameOffset;
    private static short[] speedTable;
    public boolean arrived;
    
    static {
        speedTable = new short[] { 1, 60, 60, 10, 1, 16, 60, 18, 60, 3, 3, 3, 3, 3, 60, 60, 60, 70, 70, 70 };
    }

    public SteeringMover() {
        angleIndex = 0;
        arrived = false;
    }

    public final void setAngle(final int angle) {
        this.angle = angle;
        velocityX = speed * MathUtil.cos(angle) >> 10;
        velocityY = speed * MathUtil.sin(angle) >> 10;
    }

    public final void start(int type, final int x, final int y, final int direction, final Entity target) {
        this.x = x;
        this.y = y;
        this.target = target;
        arrived = false;
        // Directions 0-3 map to 90, 270, 180 and 0 degrees; other values keep the previous angle.
        switch (direction) {
            case 0: {
                angle = 90;
                break;
            }
            case 1: {
                angle = 270;
                break;
            }
            case 2: {
                angle = 180;
                break;
            }
            case 3: {
                angle = 0;
                break;
            }
        }
        if (type == 20) {
            type = 2;
        }
        // Type 20 became 2 above, so types 0-19 index the 20-entry table and higher ones get 100;
        // type 1 gives 60*256 = 15360.
        if (type > SteeringMover.speedTable.length) {
            speed = 100;
        }
        else {
            speed = (short)(256 * SteeringMover.speedTable[type]);
        }
        tick = 0;
        velocityX = speed * MathUtil.cos(angle) >> 10;
        velocityY = speed * MathUtil.sin(angle) >> 10;
    }
    
    public final void update() {
        if (target == null) {
            arrived = true;
            return;
        }
        final int dx = target.x - x;
        final int dy = target.y - (target.getHeight() >> 1) - y;
        ++tick;
        if (MathUtil.abs(dx) < 16 && MathUtil.abs(dy) < 16) {
            arrived = true;
            return;
        }
        final int targetAngle = MathUtil.angle(dx, dy);
        // turn toward the target by at most 15 degrees per tick
        if (Math.abs(targetAngle - angle) < 90 || dx * dx + dy * dy > 4096) {
            if (Math.abs(targetAngle - angle) < 15) {
                angle = targetAngle;
            }
            else if ((targetAngle - angle >= 0 && targetAngle - angle < 180) || targetAngle - angle < -180) {
                angle = MathUtil.normalizeAngle(angle + 15);
            }
            else {
                angle = MathUtil.normalizeAngle(angle - 15);
            }
        }
        // Adds 1024 per tick until 8192 is reached; type 0 starts at 256 and passes it after 8
        // ticks at 8448.
        if (speed < 8192) {
            speed += (short)1024;
        }
        velocityX = speed * MathUtil.cos(angle) >> 10;
        velocityY = speed * MathUtil.sin(angle) >> 10;
        // The raw offset is added to the velocity before the shift right by 10.
        final int stepX = dx + velocityX >> 10;
        x += stepX;
        final int stepY = dy + velocityY >> 10;
        y += stepY;
        angleIndex = CombatCommand.stepBucket(MathUtil.angle(stepX, -stepY));
        frame = CombatCommand.directionTable[angleIndex];
        frameOffset = CombatCommand.spriteIndexes[angleIndex];
    }
}
