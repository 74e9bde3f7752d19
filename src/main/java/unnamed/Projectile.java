/*
 * Moves a projectile from a start point to a target and fires impact effects and damage when it
 * lands. Most types follow a straight path that computePath precomputes as points; each update
 * advances one point and draw renders the sprite there, and update clamps pathIndex back inside
 * the arrays. Type 100 instead homes on its target entity, stepping 12 units per call, and draws
 * nothing here. Each constructor with arguments ends with computePath, and finished is set on
 * landing or on any exception.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Projectile extends Actor2
{
    private int frameOffset;
    /**
     * Path points from computePath; index 0 is the start, and the last entry is overwritten with
     * the target on arrival.
     */
    public int[] pathX;
    public int[] pathY;
    /**
     * Animation row for the default draw case, cycled by update.
     */
    public byte frame;
    private byte frameIndex;
    public byte type;
    /**
     * Impact code: -1 hands off to a PathWalker, -2 and -3 add UI effects 133 and 134, and
     * positive values spawn that effect id, with 68 adding UI effect 136 instead.
     */
    private byte kind;
    private byte stepLength;
    private short dx;
    private short dy;
    private short angle;
    public short targetX;
    public short targetY;
    public short pathIndex;
    public Entity attacker;
    /**
     * Transform for the default draw case: 0, or -2 from the seven-argument entity constructor.
     */
    private short baseFrame;
    
    public Projectile() {
    }
    
    public Projectile(final short x, final short y, final Entity target, final byte type, final byte kind, final byte stepLength) {
        this.x = x;
        this.y = y;
        this.target = target;
        targetX = target.x;
        targetY = target.y;
        this.stepLength = stepLength;
        this.type = type;
        this.kind = kind;
        baseFrame = 0;
        if (type == 46) {
            frameOffset = 0;
        }
        computePath();
    }
    
    /**
     * Makes a type 71 projectile with kind -1 whose damage is kept in reward and passed, with
     * target and attacker, to a PathWalker on arrival.
     */
    public Projectile(final short x, final short y, final Entity target, final int damage, final Entity attacker) {
        this.x = x;
        this.y = y;
        this.target = target;
        targetX = target.x;
        targetY = target.y;
        stepLength = 24;
        type = 71;
        kind = -1;
        baseFrame = 0;
        computePath();
        this.reward = damage;
        this.attacker = attacker;
    }
    
    /**
     * Sets kind to 45 and baseFrame to -2, so the default draw case uses transform -2.
     */
    public Projectile(final short x, final short y, final Entity target, final byte type, final byte kind, final byte flag, final byte stepLength) {
        this.x = x;
        this.y = y;
        this.target = target;
        targetX = target.x;
        targetY = target.y;
        this.stepLength = stepLength;
        this.type = type;
        this.kind = 45;
        baseFrame = -2;
        if (type == 46) {
            frameOffset = -2;
        }
        computePath();
    }
    
    public Projectile(final short x, final short y, final short targetX, final short targetY, final byte type, final byte kind, final byte stepLength) {
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
        this.stepLength = stepLength;
        this.type = type;
        this.kind = kind;
        baseFrame = 0;
        if (type == 46) {
            frameOffset = 0;
        }
        computePath();
    }
    
    // precomputes the straight-line points from the start to the target
    public void computePath() {
        dx = (short)(targetX - x);
        dy = (short)(targetY - y);
        angle = (short)MathUtil.angle(dx, dy);
        int length;
        // Manhattan distance divided by stepLength, with a floor of 2, gives the point count.
        // Example: dx=100, dy=-50 and stepLength 24 give 150/24 = 6 points.
        if ((length = (Math.abs(dx) + Math.abs(dy)) / stepLength) < 2) {
            length = 2;
        }
        pathX = new int[length];
        pathY = new int[length];
        for (int i = 0; i < length; ++i) {
            // Point i lies i/length of the way, so the last point stops one step short of the
            // target; for the example the pathX offsets are 0, 16, 33, 50, 66, 83.
            pathX[i] = x + i * dx / length;
            pathY[i] = y + i * dy / length;
        }
        if (type == 2 || type == 71) {
            // dy is negated so the angle has y pointing up; the direction bucket picks the sprite
            // row and transform for types 2 and 71.
            final int direction = CombatCommand.stepBucket(MathUtil.angle(dx, -dy));
            frameIndex = CombatCommand.directionTable[direction];
            frameOffset = CombatCommand.spriteIndexes[direction];
        }
    }
    
    public final void draw(final ScaledGraphics scaledGraphics) {
        switch (type) {
            case 100: {
                break;
            }
            // Directional types use the row and transform fixed in computePath; anchor 3
            // (HCENTER|VCENTER) centres the frame on the current point.
            case 71:
            case 2: {
                final Image image;
                if ((image = Sprites.getImage( type)) != null) {
                    scaledGraphics.drawImageRegion(image, 0, frameIndex * Sprites.getFrameHeight( type), Sprites.getFrameWidth( type), Sprites.getFrameHeight( type), frameOffset, pathX[pathIndex], pathY[pathIndex], 3);
                    break;
                }
                break;
            }
            default: {
                final Image image;
                if ((image = Sprites.getImage( type)) != null) {
                    scaledGraphics.drawImageRegion(image, 0, frame * Sprites.getFrameHeight( type), Sprites.getFrameWidth( type), Sprites.getFrameHeight( type), baseFrame, pathX[pathIndex], pathY[pathIndex], 3);
                    break;
                }
                break;
            }
        }
    }
    
    public void update() {
        try {
            if (type == 100) {
                // homing projectile: steers toward the target each frame
                if (++frame >= 4) {
                    frame = 0;
                }
                if (target != null) {
                    targetX = target.x;
                    // The aim point is 20 units above the target's y.
                    targetY = (short)(target.y - 20);
                }
                else {
                    finished = true;
                }
                dx = (short)(targetX - x);
                dy = (short)(targetY - y);
                angle = (short)MathUtil.angle(dx, dy);
                // Shifting right by 10 divides the 12-unit product with cos or sin by 1024.
                final short stepX = (short)(12 * MathUtil.cos(angle) >> 10);
                final short stepY = (short)(12 * MathUtil.sin(angle) >> 10);
                x += stepX;
                y += stepY;
                final short distX = (short)Math.abs(x - targetX);
                final short distY = (short)Math.abs(y - targetY);
                boolean reachedX = false;
                boolean reachedY = false;
                // A category-1 target in state 1 or 5 counts as reached at once.
                if (target.category == 1 && (target.getState() == 1 || target.getState() == 5)) {
                    reachedX = true;
                    reachedY = true;
                }
                final int distance = MathUtil.distance(x, y, targetX, targetY);
                // Within one step on an axis the position snaps to the target there; a hit needs
                // both axes reached or a distance under 20.
                if (distX <= stepX) {
                    x = targetX;
                    reachedX = true;
                }
                if (distY <= stepY) {
                    y = targetY;
                    reachedY = true;
                }
                if ((reachedX && reachedY) || distance < 20) {
                    if (target.getHealth() <= 0L) {
                        Unit.applyTo(target, attacker.value);
                    }
                    finished = true;
                    if (target != null) {
                        Sprites.spawnEffect( x, y, 24);
                        target.onHit();
                    }
                }
                // The trail effect spawns every call, including the tick of impact, and the return
                // keeps homing projectiles out of the path logic.
                Sprites.spawnEffect( x, y, 0);
                return;
            }
            if (++frame >= Sprites.getFrameCount( type)) {
                frame = 0;
            }
            if (pathIndex < pathX.length) {
                ++pathIndex;
            }
            if (pathIndex < pathX.length) {
                return;
            }
            // Clamping to the last index keeps draw inside the arrays, and writing the target
            // there puts the final frame exactly on it.
            pathIndex = (short)(pathX.length - 1);
            pathX[pathIndex] = targetX;
            pathY[pathIndex] = targetY;
            finished = true;
            if (kind == -1) {
                Effects.addToUi(new PathWalker(targetX, targetY, target, attacker, reward));
                Sprites.spawnEffect(targetX, targetY, 42);
            }
            // finished was just set, so this runs on every arrival: a zero reward also marks the
            // projectile killed, and kinds other than -1 show the reward as text, on side -1 when
            // the attacker stands right of the target.
            if (finished) {
                if (type == 32) {
                    Effects.addSpriteEffect(targetX, targetY, 50);
                }
                if (reward == 0) {
                    killed = true;
                }
                if (kind != -1) {
                    Actor2.showDeduction(reward, targetX, targetY, (attacker.x > targetX) ? -1 : 1);
                }
            }
            // Type 53 spawns effect id kind and then effect 84 a third of the frame height lower.
            switch (type) {
                case 34: {
                    Sprites.spawnEffect(targetX, targetY, 27);
                    Sprites.spawnEffect(targetX, targetY, 115);
                    break;
                }
                case 53: {
                    Sprites.spawnEffect( targetX, targetY, kind);
                    Sprites.spawnEffect(targetX, targetY + Sprites.getFrameHeight( type) / 3, 84);
                    break;
                }
            }
            if (kind > 0) {
                if (kind == 68) {
                    Effects.addEffectToUi(136, targetX, targetY);
                }
                else {
                    Sprites.spawnEffect(targetX, targetY, kind);
                }
            }
            switch (kind) {
                case -3: {
                    Effects.addEffectToUi(134, targetX, targetY);
                    break;
                }
                case -2: {
                    Effects.addEffectToUi(133, targetX, targetY);
                    break;
                }
            }
            // This calls methods on target and attacker without checking for null. Any exception
            // that results is caught below and just marks the projectile finished.
            if (target.getHealth() <= 0L) {
                Unit.applyTo(target, attacker.value);
            }
            else {
                target.onAttackedBy( attacker);
            }
        }
        catch (Exception ex) {
            finished = true;
        }
    }
}
